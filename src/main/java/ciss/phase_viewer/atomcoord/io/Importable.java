package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

/**
 * The side that asks for an import and receives the coordinates read.
 */
public interface Importable {
    /**
     * called with the frames read, the importer's type and the name of the file read.
     */
    public void coordsImported(AtomCoords[] coords, String type, String fileName);
}
