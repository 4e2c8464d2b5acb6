/*
 * CIFImporter is run on CIF files written to a temporary directory. Symmetry given as an explicit
 * operation list or as a table number expands the listed sites into full cubic cells. A triclinic
 * structure exported by CIFExporter reads back with the same cell and atoms, and a file without
 * symmetry or a missing file gives null. The helpers compare atoms by element and by fractional
 * position modulo whole lattice vectors, in any order.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.pmodel.Pmodel;
import ciss.phase_viewer.atomcoord.pmodel.SpaceGroup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CIFImporterTest {
    /**
     * JUnit injects a fresh temporary directory into this field for each test, and cubic writes
     * its files there.
     */
    @TempDir
    Path dir;

    /**
     * Element lists match the rows of ROCK_SALT (four Na, then four Cl) and DIAMOND in order.
     */
    private static final String[] NA_CL = {"Na", "Na", "Na", "Na", "Cl", "Cl", "Cl", "Cl"};
    private static final String[] SI = {"Si", "Si", "Si", "Si", "Si", "Si", "Si", "Si"};
    /** Fractional positions of rock salt (Na, then Cl) and of diamond in origin choice 1. */
    private static final double[][] ROCK_SALT = {{0, 0, 0}, {0, 0.5, 0.5}, {0.5, 0, 0.5},
        {0.5, 0.5, 0}, {0.5, 0.5, 0.5}, {0.5, 0, 0}, {0, 0.5, 0}, {0, 0, 0.5}};
    private static final double[][] DIAMOND = {{0, 0, 0}, {0, 0.5, 0.5}, {0.5, 0, 0.5},
        {0.5, 0.5, 0}, {0.25, 0.25, 0.25}, {0.25, 0.75, 0.75}, {0.75, 0.25, 0.75}, {0.75, 0.75, 0.25}};

    /**
     * Writes a one-block CIF of a cube of side a with the symmetry lines and atom sites given; it
     * also holds a comment, a text field with CIF words in it, quoted values and uncertainties.
     */
    private String cubic(String name, double a, String symmetry, String sites) throws Exception {
        Path file = dir.resolve(name);
        // The text field between the semicolon lines holds loop_, data_ and a cell tag that must
        // not be parsed as such. The hash inside quotes is not a comment, "(3)" after a is an
        // uncertainty, and γ is double-quoted.
        Files.writeString(file, "data_test\n_publ_section_title\n;\nloop_ data_ _cell_length_a 1\n;\n"
                + "_chemical_name_common 'x # y'\n_cell_length_a " + a + "(3)\n_cell_length_b " + a
                + "\n_cell_length_c " + a + "\n_cell_angle_alpha 90\n_cell_angle_beta 90.0(1)\n"
                + "_cell_angle_gamma \"90\"\n" + symmetry + "\nloop_\n_atom_site_label\n"
                + "_atom_site_fract_x\n_atom_site_fract_y\n_atom_site_fract_z # sites\n" + sites + "\n");
        return file.toString();
    }

    /**
     * Asserts that the atoms are exactly the expected elements at the expected fractional positions,
     * compared modulo lattice translations.
     */
    private static void assertAtoms(String[] elements, double[][] fractional, String[] expectedElements,
            double[][] expected) {
        // The counts must be equal and each expected site needs a match; the inner loop ORs over
        // every atom, so atom order does not matter.
        assertEquals(expected.length, fractional.length);
        for (int i = 0; i < expected.length; i++) {
            boolean found = false;
            for (int k = 0; k < fractional.length; k++) {
                boolean same = elements[k].equals(expectedElements[i]);
                for (int j = 0; j < 3; j++) {
                    double d = fractional[k][j] - expected[i][j];
                    // d - rint(d) is the distance from the nearest integer, so coordinates such as
                    // 0.75 and -0.25 count as the same.
                    same &= Math.abs(d - Math.rint(d)) < 1e-6;
                }
                found |= same;
            }
            assertTrue(found, expectedElements[i] + " at " + Arrays.toString(expected[i]));
        }
    }

    /**
     * Asserts a cube of side a holding the expected atoms.
     */
    private static void assertCubic(AtomCoords coords, double a, String[] expectedElements,
            double[][] expected) {
        // The cell must be diagonal with edge a, so dividing each Cartesian coordinate by a gives
        // its fractional value.
        double[][] cell = coords.getCellDouble(Cell.CELL_VEC);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(i == j ? a : 0, cell[i][j], 1e-9);
            }
        }
        String[] elements = new String[coords.getNumAt()];
        double[][] fractional = new double[elements.length][3];
        for (int k = 0; k < elements.length; k++) {
            Atom atom = coords.getAtomList().getAtomAt(k);
            elements[k] = atom.getElementName();
            for (int j = 0; j < 3; j++) {
                fractional[k][j] = atom.getDouble()[j] / a;
            }
        }
        assertAtoms(elements, fractional, expectedElements, expected);
    }

    @Test
    void explicitOperationsGiveRockSalt() throws Exception {
        // The 192 operations of Fm-3m: the 48 signed permutations of x, y, z, each with the four
        // centring translations.
        StringBuilder operations = new StringBuilder("loop_\n_symmetry_equiv_pos_as_xyz\n");
        String[] permutations = {"xyz", "yzx", "zxy", "yxz", "xzy", "zyx"};
        // Each group of three suffixes is one centring translation: none, (0,½,½), (½,0,½) and
        // (½,½,0).
        String[] centrings = {"", "", "", "", "+1/2", "+1/2", "+1/2", "", "+1/2", "+1/2", "+1/2", ""};
        for (String permutation : permutations) {
            for (int signs = 0; signs < 8; signs++) {
                for (int c = 0; c < 4; c++) {
                    operations.append('\'');
                    for (int i = 0; i < 3; i++) {
                        // Bit i of signs negates the i-th letter. For example, permutation "yzx"
                        // with signs 1 and centring 1 gives '-y, z+1/2, x+1/2'.
                        operations.append(i > 0 ? ", " : "").append((signs >> i & 1) == 1 ? "-" : "")
                                .append(permutation.charAt(i)).append(centrings[3 * c + i]);
                    }
                    operations.append("'\n");
                }
            }
        }
        // Two sites, with an uncertainty on Cl's z, expand to the eight rock-salt atoms.
        AtomCoords[] coords = new CIFImporter().getAtomCoordsFrom(
                cubic("nacl.cif", 5.64, operations.toString(), "Na 0 0 0\nCl 0.5 0.5 0.50(1)"));
        assertCubic(coords[0], 5.64, NA_CL, ROCK_SALT);
    }

    @Test
    void tableNumberAndOriginChoiceGiveTheirOwnSettings() throws Exception {
        // Table number 225 alone gives the same eight atoms as the explicit operation list.
        AtomCoords[] coords = new CIFImporter().getAtomCoordsFrom(
                cubic("number.cif", 5.64, "_symmetry_Int_Tables_number 225", "Na 0 0 0\nCl 0.5 0.5 0.5"));
        assertCubic(coords[0], 5.64, NA_CL, ROCK_SALT);

        // No. 227 has two origins; choice 0 is origin choice 1 (Si at 0,0,0), choice 1 is origin
        // choice 2, whose coordinates are those of origin choice 1 less 1/8 (Si at 1/8,1/8,1/8).
        assertEquals(2, SpaceGroup.getMaxChoice(227));
        // Through CIFImporter, number 227 gives the origin-choice-1 setting, with Si at the
        // DIAMOND positions.
        coords = new CIFImporter().getAtomCoordsFrom(
                cubic("si1.cif", 5.43, "_space_group_IT_number 227", "Si 0 0 0"));
        assertCubic(coords[0], 5.43, SI, DIAMOND);
        // Pmodel is driven directly in this order, readCIF, then makeSpaceGroup with choice 1,
        // then makeLattice, before its symbols and internal positions are read.
        Pmodel pmodel = new Pmodel();
        pmodel.readCIF(cubic("si2.cif", 5.43, "_space_group_IT_number 227", "Si 0.125 0.125 0.125"), 1);
        pmodel.makeSpaceGroup(1);
        pmodel.makeLattice();
        // The expected positions are the origin-choice-1 ones less 1/8 on every axis.
        double[][] shifted = new double[8][3];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 3; j++) {
                shifted[i][j] = DIAMOND[i][j] - 0.125;
            }
        }
        assertAtoms(pmodel.getSymbol(), pmodel.getInternalPosition(), SI, shifted);
    }

    @Test
    void exportedCIFReadsBackTheSameAtomsAndCell() throws Exception {
        // A triclinic cell given as lengths and angles, so the importer's cell vectors must be
        // oriented as AtomCoords orients them.
        AtomCoords coords = new AtomCoords();
        coords.isCart(true);
        coords.setCell(new Cell(4.0, 5.0, 6.0, 80.0, 95.0, 110.0));
        double[][] cell = coords.getCellDouble(Cell.CELL_VEC);
        double[][] fractional = {{0.1, 0.2, 0.3}, {0.6, 0.5, 0.9}};
        String[] elements = {"Zn", "S"};
        // Cell rows are the lattice vectors, so Cartesian component j is the sum over k of
        // fractional[k]·cell[k][j]; the first atom's x is 0.1·a_x + 0.2·b_x + 0.3·c_x.
        for (int i = 0; i < 2; i++) {
            double[] position = new double[3];
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    position[j] += fractional[i][k] * cell[k][j];
                }
            }
            coords.getAtomList().addAtom(new Atom(elements[i], position));
        }
        String file = dir.resolve("out.cif").toString();
        assertTrue(new CIFExporter().writeAtomCoordsTo(new AtomCoords[] {coords}, file));
        // every site is written fully occupied
        assertEquals(2, Files.readAllLines(Path.of(file)).stream()
                .filter(line -> line.startsWith("Zn ") || line.startsWith("S ")).filter(line -> line.endsWith(" 1")).count());

        // The importer's cell vectors must match those AtomCoords derived within 1e-9, and atom
        // positions must match within 1e-6.
        AtomCoords back = new CIFImporter().getAtomCoordsFrom(file)[0];
        double[][] backCell = back.getCellDouble(Cell.CELL_VEC);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(cell[i][j], backCell[i][j], 1e-9);
            }
        }
        assertEquals(2, back.getNumAt());
        for (int i = 0; i < 2; i++) {
            Atom atom = back.getAtomList().getAtomAt(i);
            assertEquals(elements[i], atom.getElementName());
            double[] position = coords.getAtomList().getAtomAt(i).getDouble();
            for (int j = 0; j < 3; j++) {
                assertEquals(position[j], atom.getDouble()[j], 1e-6);
            }
        }
    }

    @Test
    void noSymmetryOrNoFileGivesNull() throws Exception {
        // An empty symmetry section and a path to a missing file both make getAtomCoordsFrom
        // return null.
        assertNull(new CIFImporter().getAtomCoordsFrom(cubic("nosymmetry.cif", 5.64, "", "Na 0 0 0")));
        assertNull(new CIFImporter().getAtomCoordsFrom(dir.resolve("missing.cif").toString()));
    }
}
