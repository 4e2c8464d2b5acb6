package ciss.phase_viewer.acviewer;

import java.util.Vector;

/**
 * A viewer of atomic coordinates: it takes data, draws its shown frame and gives the frames back.
 */
public interface CoordsViewerInterface {

    public void setData(ACVData data);

    public void display3D();

    /**
     * The shown frame as the scene reads it; null before display3D.
     */
    public ConfigDataManager getCD();

    public Vector getFramesAC();
}
