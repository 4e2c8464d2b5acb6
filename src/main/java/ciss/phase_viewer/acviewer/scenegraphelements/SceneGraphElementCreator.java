package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.J3DDataManager;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObjectBG;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondObject;

import javax.media.j3d.BranchGroup;

import org.apache.log4j.Logger;

/**
 * Makes the pieces of TGAtom's scene from the shown frame and the drawing data.
 */
public class SceneGraphElementCreator {
    private static Logger logger = Logger.getLogger(SceneGraphElementCreator.class.getName());

    /**
     * The kind of getSceneGraphElementBG(int) that draws the cell.
     */
    public static final int CELL = 2;

    private ConfigDataManager cd;
    private J3DDataManager jd;

    public SceneGraphElementCreator(ConfigDataManager cd, J3DDataManager jd) {
        this.cd = cd;
        this.jd = jd;
    }

    public ConfigDataManager getConfigData() {
        return cd;
    }

    public J3DDataManager getACVData() {
        return jd;
    }

    /**
     * An atom at pos (scene units). Force, mobile and weight are not drawn.
     */
    public BranchGroup getSceneGraphElement(String id, int atomicNumber, double[] pos,
                                            double[] force, int mobile, int weight) {
        return new AtomObjectBG(new AtomObject(id, atomicNumber, pos, cd, jd));
    }

    /**
     * A bond of the given type from {x1,y1,z1} to {x2,y2,z2} (scene units).
     */
    public SceneGraphElementBG getSceneGraphElement(double[] coords, int type) {
        return new BondObject(coords, type, cd.getLenMax());
    }

    public SceneGraphElementBG getSceneGraphElement(double[] coords) {
        return getSceneGraphElement(coords, BondObject.BOND);
    }

    /**
     * Only CELL is made: the frame's cell in scene units, at its corner.
     */
    public SceneGraphElementBG getSceneGraphElementBG(int type) {
        if (type != CELL) {
            logger.error("no scene graph element of type " + type);
            return null;
        }
        double lenmax = cd.getLenMax();
        double[][] cell = cd.getCell();
        double[] origin = cd.getCellOriginVector();
        for (int i = 0; i < 3; i++) {
            origin[i] /= lenmax;
            for (int j = 0; cell != null && j < 3; j++) {
                cell[i][j] /= lenmax;
            }
        }
        return new CellObject(cell, origin);
    }
}
