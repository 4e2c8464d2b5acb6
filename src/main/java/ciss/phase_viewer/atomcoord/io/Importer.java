package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

/**
 * Reads AtomCoords from a file.
 */
public interface Importer extends AtomCoordsIO {
    /**
     * returns the frames read from the file, or null on failure.
     */
    public AtomCoords[] getAtomCoordsFrom(String fileName);

    /**
     * returns true if this importer can read the file.
     */
    public boolean isImportable(String fileName);
}
