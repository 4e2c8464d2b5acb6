/*
 * Unit tests for AtomCoords build small structures of alternating Na and Cl atoms in a given cell.
 * They check length-unit and Cartesian/fractional conversion, how each cell form is derived from
 * the other, duplicate removal and wrapping into the cell. They also cover XML and table output, a
 * round trip through a parsed InputInterface, Bravais and reciprocal lattices, and the record of
 * atom edits made between saveState and finalizeState. Tests share no state, and each one that
 * needs an InputInterface parses a fresh one.
 */
package ciss.phase_viewer.atomcoord;

import static org.junit.jupiter.api.Assertions.*;

import ciss.phase_viewer.atomcoord.symmetry.BravaisLattice;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;

import javax.swing.table.DefaultTableModel;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

class AtomCoordsTest {
    private static final double EPS = 1e-9;

    /**
     * Builds coordinates with Na at even and Cl at odd indices. The cell array starts as two empty
     * slots and setCell fills it from three row vectors, so tests can read either cell form back.
     */
    private static AtomCoords coords(double[][] cell, double[]... pos) {
        Atom[] atoms = new Atom[pos.length];
        for (int i = 0; i < pos.length; i++) {
            atoms[i] = new Atom(i % 2 == 0 ? "Na" : "Cl", pos[i]);
        }
        AtomCoords ac = new AtomCoords(atoms, new Cell[2]);
        ac.setCell(new Cell(cell[0], cell[1], cell[2]));
        return ac;
    }

    /**
     * Compares two matrices row by row within eps and names the failing row in the message.
     */
    private static void assertRows(double[][] expected, double[][] actual, double eps) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], actual[i], eps, "row " + i);
        }
    }

    /**
     * Parses a DataManager over the phase table spec and returns its InputInterface; entries such
     * as structure.unit_cell.b_vector used below come from that spec.
     */
    private static InputInterface inputInterface() throws Exception {
        DataManager dm = new DataManager("foo", PhaseConstants.TABLESPEC, false);
        dm.parse();
        return dm.getInputInterface();
    }

    /**
     * One bohr is 0.529177 angstrom here, so position (1,2,3) becomes (0.529177,1.058354,1.587531)
     * and the cubic edge 10 becomes 5.29177 in both cell forms. Nanometres then divide that by
     * ten, and converting back to bohr restores the input within 1e-5.
     */
    @Test
    void convertsUnitsOfPositionsAndCell() {
        AtomCoords ac = coords(new double[][] {{10, 0, 0}, {0, 10, 0}, {0, 0, 10}}, new double[] {1, 2, 3});
        ac.setUnit(AtomCoords.BOHR);
        ac.convert(AtomCoords.TO_CART, AtomCoords.TO_ANG);
        assertEquals(AtomCoords.ANGSTROM, ac.getUnit());
        assertArrayEquals(new double[] {0.529177, 1.058354, 1.587531}, ac.getPosDouble()[0], 1e-9);
        assertEquals(5.29177, ac.getCell(Cell.CELL_VEC).getDouble()[0][0], 1e-9);
        assertEquals(5.29177, ac.getCell(Cell.CELL_ABC).getDouble()[0][2], 1e-9);
        assertEquals(90, ac.getCell(Cell.CELL_ABC).getDouble()[1][1], 1e-9);
        ac.convert(AtomCoords.TO_CART, AtomCoords.TO_NM);
        assertEquals(AtomCoords.NM, ac.getUnit());
        assertEquals(0.0529177, ac.getPosDouble()[0][0], 1e-9);
        ac.convert(AtomCoords.TO_CART, AtomCoords.TO_BOHR);
        assertArrayEquals(new double[] {1, 2, 3}, ac.getPosDouble()[0], 1e-5);
        assertEquals(10, ac.getCell(Cell.CELL_VEC).getDouble()[0][0], 1e-5);
    }

    /**
     * Cell rows are a=(2,0,0), b=(1,2,0) and c=(0,0,3), so fractional (0.5,0.5,0.5) gives x =
     * 0.5·2 + 0.5·1 = 1.5, y = 0.5·2 = 1 and z = 0.5·3 = 1.5, which is the Cartesian input.
     */
    @Test
    void convertsBetweenCartesianAndInternalWithASkewCell() {
        AtomCoords ac = coords(new double[][] {{2, 0, 0}, {1, 2, 0}, {0, 0, 3}}, new double[] {1.5, 1, 1.5});
        ac.convert(AtomCoords.TO_INTERNAL, -1);
        assertTrue(ac.isInternal());
        // The atom itself now holds fractional values, while getPosDouble still reports Cartesian
        // positions.
        assertArrayEquals(new double[] {0.5, 0.5, 0.5}, ac.getAtomList().getAtomAt(0).getDouble(), EPS);
        assertArrayEquals(new double[] {1.5, 1, 1.5}, ac.getPosDouble()[0], EPS);
        ac.convert(AtomCoords.TO_CART, -1);
        assertTrue(ac.isCart());
        assertArrayEquals(new double[] {1.5, 1, 1.5}, ac.getAtomList().getAtomAt(0).getDouble(), EPS);
    }

    /**
     * The vectors (2,0,0) and (1,√3,0) both have length 2 and a dot product of 2, so cos γ =
     * 2/(2·2) = 0.5 and γ = 60°.
     */
    @Test
    void derivesEachCellFormFromTheOther() {
        AtomCoords ac = coords(new double[][] {{2, 0, 0}, {1, Math.sqrt(3), 0}, {0, 0, 5}});
        assertRows(new double[][] {{2, 2, 5}, {90, 90, 60}}, ac.getCell(Cell.CELL_ABC).getDouble(), 1e-9);
        // In the other direction a lies along x, b = 4·(cos 120°, sin 120°, 0) = (-2, 2√3, 0), and
        // c lies along z.
        ac.setCell(new Cell(3, 4, 5, 90, 90, 120));
        double[][] vec = ac.getCell(Cell.CELL_VEC).getDouble();
        assertRows(new double[][] {{3, 0, 0}, {-2, 2 * Math.sqrt(3), 0}, {0, 0, 5}}, vec, 1e-9);
    }

    @Test
    void removesDuplicatesDirectlyInternallyAndAcrossTheCell() {
        // The third atom differs from the first by only 1e-7 and counts as the same site, so the
        // first copy stays and the atom at (2,2,2) moves to index 1.
        double[][] cube = {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}};
        AtomCoords ac = coords(cube, new double[] {1, 1, 1}, new double[] {2, 2, 2}, new double[] {1, 1, 1 + 1e-7});
        ac.removeDuplicateAtoms();
        assertEquals(2, ac.getNumAt());
        assertArrayEquals(new double[] {2, 2, 2}, ac.getPosDouble()[1], EPS);

        // atom 0 matches atom 3 before atom 1 matches atom 2; atom 4 stays
        ac = coords(cube, new double[] {0, 0, 0}, new double[] {1, 1, 1}, new double[] {5, 5, -3},
                    new double[] {4, 0, -4}, new double[] {2, 2, 2});
        // In fractional terms (5,5,-3)/4 = (1.25,1.25,-0.75) and (4,0,-4)/4 = (1,0,-1) differ from
        // atoms 1 and 0 by whole lattice vectors, so they are dropped and the remaining atoms keep
        // their order.
        ac.removeDupli();
        assertRows(new double[][] {{0, 0, 0}, {1, 1, 1}, {2, 2, 2}}, ac.getPosDouble(), EPS);

        // (4,4,0) is the origin shifted by a+b and (2,2,6) is (2,2,2) shifted by c, so
        // removeDupliCell keeps only the first atom of each pair.
        ac = coords(cube, new double[] {0, 0, 0}, new double[] {2, 2, 2}, new double[] {4, 4, 0}, new double[] {2, 2, 6});
        ac.removeDupliCell();
        assertEquals(2, ac.getNumAt());
        assertArrayEquals(new double[] {0, 0, 0}, ac.getPosDouble()[0], EPS);
        assertArrayEquals(new double[] {2, 2, 2}, ac.getPosDouble()[1], EPS);
    }

    /**
     * Wrapping maps each coordinate into [0, edge). With edge 4, (-1,5,2) becomes (3,1,2) and
     * (4,9,-8) becomes (0,1,0). The result is the same for angstrom and bohr because positions and
     * cell share one unit.
     */
    @Test
    void packWrapsAtomsIntoTheCell() {
        AtomCoords ac = coords(new double[][] {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}},
                               new double[] {-1, 5, 2}, new double[] {4, 9, -8});
        ac.setUnit(AtomCoords.ANGSTROM);
        ac.pack();
        assertArrayEquals(new double[] {3, 1, 2}, ac.getPosDouble()[0], EPS);
        assertArrayEquals(new double[] {0, 1, 0}, ac.getPosDouble()[1], EPS);

        ac = coords(new double[][] {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}}, new double[] {-1, 5, 2});
        ac.setUnit(AtomCoords.BOHR);
        ac.pack();
        assertArrayEquals(new double[] {3, 1, 2}, ac.getPosDouble()[0], EPS);

        ac = coords(new double[][] {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}}, new double[] {-0.25, 1.25, 0.5});
        // isCart(false) marks the stored values as fractional, so (-0.25,1.25,0.5) wraps to
        // (0.75,0.25,0.5), which reads back in Cartesian form as (3,1,2).
        ac.isCart(false);
        ac.pack();
        assertArrayEquals(new double[] {3, 1, 2}, ac.getPosDouble()[0], EPS);
    }

    /**
     * The frame number, unit name and Cartesian flag become attributes of the frame element. Atom
     * coordinates are attributes such as ry, and both cell forms are written as cell children.
     */
    @Test
    void writesFrameAsXml() {
        AtomCoords ac = coords(new double[][] {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}}, new double[] {1, 2, 3});
        ac.setUnit(AtomCoords.ANGSTROM);
        Element frame = ac.getXMLElement(3);
        assertEquals("3", frame.getAttributeValue("framenum"));
        assertEquals("angstrom", frame.getAttributeValue("lengthunit"));
        assertEquals("true", frame.getAttributeValue("iscart"));
        Element atom = frame.getChild("atomlist").getChild("atom");
        assertEquals("Na", atom.getAttributeValue("element"));
        assertEquals(2.0, Double.parseDouble(atom.getAttributeValue("ry")));
        assertEquals(2, frame.getChildren("cell").size());
    }

    /**
     * The atom model has three rows for two atoms; updateTable fills the "no" column counting from
     * 1, writes positions as strings and leaves the spare row blank.
     */
    @Test
    void mirrorsAtomsAndCellsInTableModelsAndReadsCellsBack() {
        AtomCoords ac = coords(new double[][] {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}},
                               new double[] {1, 2, 3}, new double[] {0, 0, 1});
        DefaultTableModel atoms = new DefaultTableModel(new Object[] {"no", "element", "x", "y", "z"}, 3);
        DefaultTableModel vec = new DefaultTableModel(3, 4);
        DefaultTableModel abc = new DefaultTableModel(1, 7);
        ac.setModels(atoms, new DefaultTableModel[] {vec, abc});
        ac.updateTable();
        assertEquals(2, atoms.getValueAt(1, 0));
        assertEquals("Cl", atoms.getValueAt(1, 1));
        assertEquals(3.0, Double.parseDouble((String) atoms.getValueAt(0, 4)));
        assertNull(atoms.getValueAt(2, 1));
        // Cell values are written as six-decimal strings. Column 3 of the 3×4 vector model holds
        // the third component, and column 6 of the one-row length-angle model holds γ.
        assertEquals("4.000000", vec.getValueAt(2, 3));
        assertEquals("90.000000", abc.getValueAt(0, 6));

        // A single one-row model is read as lengths and angles and yields vectors, while the pair
        // of models yields the length-angle form.
        AtomCoords read = new AtomCoords();
        read.createCellFromTableModel(abc);
        assertRows(new double[][] {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}}, read.getCell(Cell.CELL_VEC).getDouble(), 1e-9);
        read = new AtomCoords();
        read.createCellFromTableModel(new DefaultTableModel[] {vec, abc});
        assertRows(new double[][] {{4, 4, 4}, {90, 90, 90}}, read.getCell(Cell.CELL_ABC).getDouble(), 1e-9);
    }

    /**
     * Writing atoms adds one table row per atom, and writing the cell stores each vector as a
     * space-separated string while leaving the length entries empty.
     */
    @Test
    void roundTripsAtomsAndCellThroughTheInputInterface() throws Exception {
        InputInterface ii = inputInterface();
        String tag = StringConstants.phase_atom_tag;
        AtomCoords ac = coords(new double[][] {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}},
                               new double[] {1, 2, 3}, new double[] {0, 0, 1});
        ac.atomCoords2InputInterface(ii, tag);
        ac.cell2InputInterface(ii);
        assertEquals(2, ii.getInputInterfaceTable(tag).getTableData().size());
        assertEquals("0.0 4.0 0.0", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.b_vector").getValue());
        assertEquals("", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a").getValue());

        AtomCoords back = new AtomCoords();
        back.inputInterface2AtomCoords(ii, tag);
        assertEquals(2, back.getNumAt());
        Atom cl = back.getAtomList().getAtomAt(1);
        assertEquals("Cl", cl.getElementName());
        assertArrayEquals(new double[] {0, 0, 1}, cl.getDouble(), EPS);
        // Atoms created without a weight or mobility read back with weight "1" and mobile "0".
        assertEquals("1", AtomCoords.getValueFrom(cl, "weight"));
        assertEquals("0", AtomCoords.getValueFrom(cl, "mobile"));

        // A cell that holds only the length-angle form writes the lengths and empties the vector
        // entries that the earlier call had filled.
        AtomCoords abcOnly = new AtomCoords(new Atom[0], new Cell[] {null, new Cell(3, 4, 5, 90, 90, 90)});
        abcOnly.cell2InputInterface(ii);
        assertEquals("", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.a_vector").getValue());
        assertEquals("4.0", ii.getInputInterfacePrimitiveEntry("structure.unit_cell.b").getValue());
    }

    /**
     * A cube of edge 4 has reciprocal vectors of length 2π/4 = π/2 along each axis.
     */
    @Test
    void fccConventionalCellGivesPrimitiveAndReciprocalVectors() throws Exception {
        InputInterface ii = inputInterface();
        AtomCoords ac = coords(new double[][] {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}}, new double[] {0, 0, 0});
        double[][] plain = ac.getReciprocalLattice(ii);
        assertRows(new double[][] {{Math.PI / 2, 0, 0}, {0, Math.PI / 2, 0}, {0, 0, Math.PI / 2}}, plain, 1e-9);

        // Marked face-centred, the conventional edge 4 gives primitive vectors such as 2·(0,1,1).
        // Their reciprocal vectors are (2π/4)·(-1,1,1) and its permutations, that is π/2 with one
        // sign flipped.
        ii.getInputInterfacePrimitiveEntry(BravaisLattice.LATTICE_SYSTEM).setValue(BravaisLattice.FACE_CENTERED);
        ac.createBravaisLattice(ii, false);
        assertRows(new double[][] {{0, 2, 2}, {2, 0, 2}, {2, 2, 0}},
                   ac.getBravaisLattice().getPrimitiveLatticeVector(), 1e-9);
        double h = Math.PI / 2;
        assertRows(new double[][] {{-h, h, h}, {h, -h, h}, {h, h, -h}}, ac.getReciprocalLattice(ii), 1e-9);

        // With the second argument true, the lattice saved back makes isBravais report false for
        // this interface.
        ac.createBravaisLattice(ii, true);
        ac.getBravaisLattice().saveToInputInterface(ii);
        assertFalse(BravaisLattice.isBravais(ii));

        // After nullify, rebuilding the lattice leaves getReciprocalLattice returning null.
        ac.nullify();
        ac.createBravaisLattice(ii, false);
        assertNull(ac.getReciprocalLattice(ii));
    }

    /**
     * saveState records three atoms, and removing atom 0 shifts the other two down. Moving the old
     * (1,0,0) to (1,1,1) marks it modified at its new index 0, and replacing at index 9, past the
     * end, adds the O atom at index 2. The index map sends old atoms 0, 1 and 2 to -1, 0 and 1,
     * and finalizeState discards the record.
     */
    @Test
    void recordsRemovedModifiedAndAddedAtomsBetweenSaveAndFinalize() {
        AtomCoords ac = coords(new double[][] {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}},
                               new double[] {0, 0, 0}, new double[] {1, 0, 0}, new double[] {2, 0, 0});
        ac.saveState();
        ac.getAtomList().removeAtomAt(0);
        ac.setPosDouble(new double[][] {{1, 1, 1}, {2, 0, 0}});
        ac.replaceAtomAt(9, new Atom("O", new double[] {3, 3, 3}));
        AtomState[] res = ac.getAtomState().getResults();
        assertEquals(4, res.length);
        assertEquals(AtomState.REMOVED, res[0].mode);
        assertEquals(AtomState.MODIFIED, res[1].mode);
        assertEquals(0, res[1].index);
        assertEquals(AtomState.ADDED, res[3].mode);
        assertEquals(2, res[3].index);
        assertArrayEquals(new int[] {-1, 0, 1}, ac.getAtomState().getIndexMap());
        ac.finalizeState();
        assertNull(ac.getAtomState());
    }
}
