package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.atomcoord.AtomCoords;

/**
 * The one who handed data to a viewer (see ACVData) and can save a frame of it.
 */
public interface ACVCaller {

    public void save(AtomCoords coords);
}
