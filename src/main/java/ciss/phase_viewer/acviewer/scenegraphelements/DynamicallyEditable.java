package ciss.phase_viewer.acviewer.scenegraphelements;

/**
 * A piece of the scene that follows changes of the shown frame.
 */
public interface DynamicallyEditable {
}
