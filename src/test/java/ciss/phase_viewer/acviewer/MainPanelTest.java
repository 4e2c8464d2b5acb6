/*
 * Tests of MainPanel's lifecycle: a closed viewer stops being valid, and showing new data swaps
 * the live scene root.
 */
package ciss.phase_viewer.acviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;

import java.util.Vector;

import javax.media.j3d.BranchGroup;

import org.junit.jupiter.api.Test;

class MainPanelTest {

    /**
     * One frame of numAt Si atoms at x = 0, 2, 4 and so on, in a cubic 8 angstrom cell, with a
     * null caller, input interface and tag.
     */
    private static ACVData data(int numAt) {
        AtomCoords coords = new AtomCoords();
        coords.isCart(true);
        coords.setUnit(AtomCoords.ANGSTROM);
        coords.setCell(new Cell(new double[]{8, 0, 0}, new double[]{0, 8, 0}, new double[]{0, 0, 8}));
        for (int i = 0; i < numAt; i++) {
            coords.getAtomList().addAtom(new Atom("Si", new double[]{2 * i, 1, 1}));
        }
        Vector frames = new Vector();
        frames.add(coords);
        return new ACVData(null, frames, "", null, null);
    }

    @Test
    void closingTheViewerMakesItInvalid() throws Exception {
        MainPanel viewer = new MainPanel();
        viewer.setData(data(2));
        viewer.display3D();
        assertTrue(viewer.stillValid());
        viewer.setClosed(true);
        assertFalse(viewer.stillValid());
    }

    @Test
    void newDataReplacesTheShownScene() {
        MainPanel viewer = new MainPanel();
        viewer.setData(data(3));
        viewer.display3D();
        BranchGroup first = viewer.getRootBranch();
        viewer.setData(data(2));
        viewer.display3D();
        // The second display3D detaches the first root branch and makes a new live one that holds
        // only the two atoms of the new data.
        assertFalse(first.isLive());
        assertTrue(viewer.getRootBranch().isLive());
        assertEquals(2, viewer.getTGAtom().getAtomObjects().length);
        // Disposed here by hand because the class has no teardown.
        viewer.dispose();
    }
}
