package ciss.phase_viewer.acviewer.measure;

/**
 * A scene whose picked atoms a Measure measures.
 */
public interface Measurable {
}
