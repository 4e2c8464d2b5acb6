package ciss.phase_viewer.atomcoord;

/**
 * what happened to one atom between AtomCoords.saveState and finalizeState.
 */
public class AtomState {
    public static final int UNCHANGED = 0, MODIFIED = 1, REMOVED = 2, ADDED = 3;
    /**
     * the atom's index when the state was saved; -1 for an added atom.
     */
    public int origIndex;
    /**
     * the atom's index now; -1 for a removed atom.
     */
    public int index;
    public int mode;

    AtomState(int origIndex, int mode) {
        this.origIndex = origIndex;
        this.index = origIndex;
        this.mode = mode;
    }
}
