package ciss.phase_viewer.acviewer;

/**
 * What changed in a ConfigDataManager's frame.
 */
public interface ConfigDataUpdateEvent {
}
