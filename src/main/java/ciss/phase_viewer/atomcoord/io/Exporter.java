package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

/**
 * Writes AtomCoords to a file.
 */
public interface Exporter extends AtomCoordsIO {
    /**
     * writes the frames to the file; returns false on failure.
     */
    public boolean writeAtomCoordsTo(AtomCoords[] coords, String fileName);
}
