package ciss.phase_viewer.inputinterface;

/**
 * something that mirrors entries of an input interface.
 */
public interface InputInterfaceEntryChangeListener {
    public void inputInterfaceInitializing();

    public void inputInterfaceInitialized();

    public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent e);
}
