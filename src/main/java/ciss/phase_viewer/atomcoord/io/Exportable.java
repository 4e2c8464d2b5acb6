package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;

/**
 * The side that asks for an export: it gives the coordinates and is told when they are written.
 */
public interface Exportable {
    /**
     * returns the frames to write.
     */
    public AtomCoords[] getCoordsToExport();

    /**
     * called after the frames were written with the exporter's type to the file.
     */
    public void coordsExported(AtomCoords[] coords, String type, String fileName);
}
