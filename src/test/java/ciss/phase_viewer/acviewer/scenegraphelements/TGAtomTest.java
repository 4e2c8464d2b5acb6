/*
 * Tests the TGAtom of a MainPanel viewer on scenes built from one frame through setData and
 * display3D. They cover distance measuring from two picked atoms and its updates, shifting atoms
 * with wrapping and rebuilt bonds, detaching an atom's drawing on removal, and hydrogen bonds
 * under a setting. Each test stores its viewer in the field so that close can dispose of it
 * afterwards.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import ciss.phase_viewer.acviewer.ACVData;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.measure.DistanceMeasure;
import ciss.phase_viewer.acviewer.measure.Measure;
import ciss.phase_viewer.acviewer.measure.MeasureListener;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObjectBG;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondObject;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.util.Collections;
import java.util.Vector;

import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TGAtomTest {
    private MainPanel viewer;

    /**
     * The viewer's scene of one frame in a cubic 10 angstrom cell, built as the program builds it.
     */
    private TGAtom show(Atom... atoms) {
        AtomCoords frame = new AtomCoords(atoms);
        frame.isCart(true);
        frame.setUnit(AtomCoords.ANGSTROM);
        frame.setCell(new Cell(new double[] {10, 0, 0}, new double[] {0, 10, 0}, new double[] {0, 0, 10}));
        Vector frames = new Vector();
        frames.add(frame);
        // Kept in the field so that close disposes of it after each test.
        viewer = new MainPanel();
        viewer.setData(new ACVData(null, frames, "", null, null));
        viewer.display3D();
        return viewer.getTGAtom();
    }

    /**
     * Places the atom on the line y = z = 2, so distances along x can be read straight off.
     */
    private static Atom atom(String element, double x) {
        return new Atom(element, new double[] {x, 2, 2});
    }

    @AfterEach
    void close() {
        viewer.dispose();
    }

    @Test
    void pickingTwoAtomsReportsTheirDistanceAndTheMeasureFollowsTheAtoms() {
        // The pair differs by (8, 2, 0), so the distance is sqrt(68) = 8.2462 angstrom.
        TGAtom tg = show(atom("Si", 1), new Atom("Si", new double[] {9, 4, 2}));
        Vector measured = new Vector();
        Vector updated = new Vector();
        tg.addMeasureListener(new MeasureListener() {
            public void measured(Measure measure) {
                measured.add(measure.toString());
            }

            public void measureUpdated(Measure measure) {
                updated.add(measure.toString());
            }
        });
        DistanceMeasure distance = new DistanceMeasure(tg);
        tg.registerMeasure(distance);
        AtomObject[] atoms = tg.getAtomObjects();
        for (int i = 0; i < 2; i++) {
            // as AtomPicker does for a click on an unselected atom
            atoms[i].setSelected();
            tg.selected(atoms[i]);
        }
        // Only one measured event fires, after the second pick.
        assertEquals(Collections.singletonList("d(1-2) = 8.2462"), measured);
        assertEquals(Math.sqrt(8 * 8 + 2 * 2), distance.getValue(), 1e-9);
        assertEquals(1, tg.getExistingMeasures().length);
        // Completing the measure clears the selection, and the measure stays registered.
        assertNull(tg.getSelectedAtoms());
        // wrapped into the cell, atom 2 comes to (-1,4,2)
        tg.getBasicOperations().shiftAtoms(new double[] {0.2, 0, 0});
        // The shift is 2 angstrom. Atom 1 keeps its stored (1, 2, 2), so the pair now differs by
        // (2, 2, 0), a distance of sqrt(8) = 2.8284.
        assertEquals("d(1-2) = 2.8284", updated.lastElement());
        AtomCoords frame = tg.getConfigData().getAtomCoords();
        // Removing an atom goes through saveState, atomUpdate and finalizeState, then
        // configDataUpdate. Losing one of its two atoms removes the measure, and
        // getExistingMeasures then gives null.
        frame.saveState();
        frame.getAtomList().removeAtomAt(1);
        tg.atomUpdate();
        frame.finalizeState();
        tg.configDataUpdate();
        assertNull(tg.getExistingMeasures());
    }

    @Test
    void shiftingAtomsWrapsThemIntoTheCellAndTheBondsFollow() {
        TGAtom tg = show(atom("Si", 0.5), atom("O", 9), atom("Si", 7.5));
        Node bond = tg.getChildren(BondObject.class)[0];
        tg.getBasicOperations().shiftAtoms(new double[] {0.2, 0, 0});
        // the atoms move 2 angstrom along a: O at 11 comes back at 1, the others stay inside
        double[][] pos = tg.getConfigData().getPos();
        // Stored positions come out as the wrapped position minus the offset. Si at 0.5 and 7.5
        // move to 2.5 and 9.5, stay inside, and come back unchanged, while 1 less 2 gives -1 for
        // O.
        assertArrayEquals(new double[] {0.5, -1, 7.5}, new double[] {pos[0][0], pos[1][0], pos[2][0]}, 1e-9);
        // so O leaves the Si at 7.5 and joins the one at 0.5
        assertFalse(bond.isLive());
        assertEquals(1, tg.getChildren(BondObject.class).length);
        // on screen the scene moves by the offset while the cell stays put
        Transform3D t = new Transform3D();
        tg.getTransform(t);
        Vector3d shift = new Vector3d();
        Vector3d cellCorner = new Vector3d();
        t.get(shift);
        assertEquals(0.2, shift.x, 1e-9);
        tg.getCellObject().getTransforms()[0].getTransform(t);
        t.get(cellCorner);
        // The cell's own translation cancels the group's shift, so their sum stays at the centring
        // term -COM/lenMax.
        assertEquals(-tg.getCOM()[0] / tg.getLenMax(), cellCorner.x + shift.x, 1e-9);
    }

    @Test
    void removingAnAtomDetachesItsDrawing() {
        TGAtom tg = show(atom("Si", 1), atom("Si", 4), atom("Si", 7));
        AtomObjectBG removed = tg.getAtomObjectBGs()[1];
        AtomCoords frame = tg.getConfigData().getAtomCoords();
        frame.saveState();
        frame.getAtomList().removeAtomAt(1);
        tg.atomUpdate();
        frame.finalizeState();
        assertFalse(removed.isLive());
        assertEquals(2, tg.getAtomObjects().length);
        // IDs are renumbered: the former third atom now reports 2.
        assertEquals("2", tg.getAtomObjects()[1].getID());
    }

    /**
     * A water pair: O-H 0.96 angstrom is a bond, H...O 1.9 angstrom a hydrogen bond, O...O none.
     */
    @Test
    void hydrogenBondsAreDrawnOnlyWithTheSetting() {
        // Set 1 is fetched before the viewer is built; the test relies on the viewer reading this
        // same shared set.
        GlobalProperties props = PropertiesManager.getGlobalProperties(1);
        TGAtom tg = show(atom("O", 2), atom("H", 2.96), atom("O", 4.86));
        // Only O-H at 0.96 angstrom is bonded; the H...O pair at 1.9 angstrom is not drawn without
        // the setting.
        assertEquals(1, tg.getChildren(BondObject.class).length);
        assertEquals(1, tg.getChildren(CellObject.class).length);
        // The first viewer is disposed of here because close only disposes of the one left in the
        // field.
        viewer.dispose();
        props.setProperty("hbond_draw_hbonds", "true");
        try {
            tg = show(atom("O", 2), atom("H", 2.96), atom("O", 4.86));
            assertEquals(2, tg.getChildren(BondObject.class).length);
            props.setProperty("hbond_draw_hbonds", "false");
            // configDataUpdate rereads the setting, so the hydrogen bond goes again.
            tg.configDataUpdate();
            assertEquals(1, tg.getChildren(BondObject.class).length);
        } finally {
            // Removed so that later tests sharing set 1 get the default again.
            props.remove("hbond_draw_hbonds");
        }
    }
}
