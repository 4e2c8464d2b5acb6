package ciss.phase_viewer.acviewer.scenegraphelements.atom;

/**
 * Told when an atom is selected or deselected.
 */
public interface AtomSelectionCanvas {
    public void selected(AtomObject obj);

    public void deselected(AtomObject obj);
}
