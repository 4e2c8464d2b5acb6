package ciss.phase_viewer.acviewer;

/**
 * A listener of a ConfigDataManager, told when the shown frame changed.
 */
public interface ConfigData {
    public void configDataUpdate();
}
