package ciss.phase_viewer.acviewer.operations;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;

import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * Operations on the structure shown in a viewer.
 */
public class BasicOperations {
    private static Logger logger = Logger.getLogger(BasicOperations.class.getName());

    private MainPanel mp;

    public BasicOperations(MainPanel mp) {
        this.mp = mp;
    }

    /**
     * Moves the atoms by a fraction of each cell vector and wraps them into the cell; the bonds
     * follow. TGAtom ignores offsets beyond half a cell.
     */
    public void shiftAtoms(double[] fractionalOffset) {
        TGAtom tg = mp.getTGAtom();
        tg.setAtomOffset(new Vector3d(fractionalOffset));
        tg.atomUpdate();
        tg.configDataUpdate();
    }
}
