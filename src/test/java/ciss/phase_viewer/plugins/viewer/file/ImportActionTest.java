/*
 * Builds a small Cartesian frame in angstrom and checks that importing it into a viewer draws
 * three atoms, one bond and a cell object.
 */
package ciss.phase_viewer.plugins.viewer.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondObject;
import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ImportActionTest {

    /**
     * Also used by Export2FileActionTest; x shifts C, O and H along x inside a 10 angstrom cube.
     */
    static AtomCoords frame(double x) {
        AtomCoords coords = new AtomCoords();
        coords.isCart(true);
        coords.setUnit(AtomCoords.ANGSTROM);
        coords.setCell(new Cell(new double[]{10, 0, 0}, new double[]{0, 10, 0}, new double[]{0, 0, 10}));
        // C and O 1.2 angstrom apart are bonded; H is 4 angstrom from both
        coords.getAtomList().addAtom(new Atom("C", new double[]{x, 2, 2}));
        coords.getAtomList().addAtom(new Atom("O", new double[]{x + 1.2, 2, 2}));
        // Sits 4 angstrom from C along y and √(1.2² + 4²) ≈ 4.18 from O.
        coords.getAtomList().addAtom(new Atom("H", new double[]{x, 6, 2}));
        return coords;
    }

    @Test
    void importedFrameIsDrawnWithAtomsBondsAndCell() {
        MainPanel viewer = new MainPanel();
        new ImportAction(viewer).coordsImported(new AtomCoords[]{frame(2)}, "CIF", "/data/co.cif");
        TGAtom tg = viewer.getTGAtom();
        assertEquals(3, tg.getAtomObjects().length);
        // Counts bond objects among all children of the atom group; only the C–O pair qualifies.
        long bonds = Collections.list(tg.getAllChildren()).stream().filter(c -> c instanceof BondObject).count();
        assertEquals(1, bonds);
        assertNotNull(tg.getCellObject());
        viewer.dispose();
    }
}
