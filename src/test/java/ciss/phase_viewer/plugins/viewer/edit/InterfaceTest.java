/*
 * Writes two cubic P1 CIFs before each test and drives Interface, InterfaceBuilder,
 * LatticePointsPanel, InterfaceInitializer and SuperCellConfigurator with them. Interface stacks a
 * crystal 1 supercell and then a crystal 2 supercell along c, with the in-plane cell chosen by
 * INITIAL_AB. The builder puts a chosen in-plane supercell into a MainPanel, and the initializer
 * loads a saved model file back into it. Swing helpers find components recursively by type or by
 * text and edit text fields on the event thread. Each test disposes the windows it opens.
 */
package ciss.phase_viewer.plugins.viewer.edit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InterfaceTest {
    /**
     * JUnit supplies a fresh directory for each test, so the CIFs and the saved model never carry
     * over between tests.
     */
    @TempDir
    Path dir;
    private File cif1, cif2;

    /**
     * Crystal 1: a cube of side 3 with Cs at 0 and Cl at the centre; crystal 2: a cube of side 4
     * with Na at (1/4, 1/2, 1/2).
     */
    @BeforeEach
    void writeCifs() throws Exception {
        cif1 = cubic("one.cif", 3, "Cs 0 0 0\nCl 0.5 0.5 0.5");
        cif2 = cubic("two.cif", 4, "Na 0.25 0.5 0.5");
    }

    /**
     * Writes a minimal CIF: equal cell lengths, right angles, space group 1 with only x,y,z, and
     * an atom loop where each line of sites gives a label and fractional x, y, z.
     */
    private File cubic(String name, double a, String sites) throws Exception {
        Path file = dir.resolve(name);
        Files.writeString(file, "data_" + name + "\n_cell_length_a " + a + "\n_cell_length_b " + a
                + "\n_cell_length_c " + a + "\n_cell_angle_alpha 90\n_cell_angle_beta 90\n_cell_angle_gamma 90\n"
                + "_symmetry_Int_Tables_number 1\nloop_\n_symmetry_equiv_pos_as_xyz\n'x,y,z'\n"
                + "loop_\n_atom_site_label\n_atom_site_fract_x\n_atom_site_fract_y\n_atom_site_fract_z\n"
                + sites + "\n");
        return file.toFile();
    }

    /**
     * Depth-first over nested containers, in component order, so get(0) returns the first match in
     * that traversal.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Returns the first button whose text matches exactly; a missing button fails the test with
     * its text as the message.
     */
    private static AbstractButton button(Container container, String text) {
        for (AbstractButton b : find(container, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError(text);
    }

    /**
     * Types the path into the selector on the event thread, so its caret listeners run as when a
     * user types.
     */
    private static void type(FileSelector selector, String path) throws Exception {
        SwingUtilities.invokeAndWait(() -> find(selector, JTextField.class).get(0).setText(path));
    }

    private static double[] position(AtomCoords coords, String element) {
        // Elements and positions share one index order, so this is the first atom of that element.
        return coords.getPosDouble()[Arrays.asList(coords.getElements()).indexOf(element)];
    }

    /**
     * |a_x b_y − a_y b_x| is the z part of a×b, the area of the cell projected on xy.
     */
    private static double inPlaneArea(AtomCoords coords) {
        double[][] cell = coords.getCellDouble(Cell.CELL_VEC);
        return Math.abs(cell[0][0] * cell[1][1] - cell[0][1] * cell[1][0]);
    }

    @Test
    void twoCifsStackTheSupercellsAlongC() throws Exception {
        // Crystal 1 repeated twice in-plane gives a side of 6, crystal 2 once gives 4, and their
        // mean is 5; the test expects ordinals 0, 1 and 2 to give 5, 6 and 4.
        double[] side = {5, 6, 4};
        for (Interface.INITIAL_AB ab : Interface.INITIAL_AB.values()) {
            AtomCoords coords = new Interface(cif1, cif2, ab, Interface.INITIAL_COORD.FRACTIONAL,
                    new int[] {2, 2, 1}, new int[] {1, 1, 2}).getAtomCoordsObj();
            // Crystal 1 has 2 atoms in 2×2×1 copies, which gives 8; crystal 2 has 1 atom in 1×1×2
            // copies, which gives 2.
            assertEquals(2 * 4 + 1 * 2, coords.getNumAt());
            double[][] cell = coords.getCellDouble(Cell.CELL_VEC);
            assertArrayEquals(new double[] {side[ab.ordinal()], 0, 0}, cell[0], 1e-9, ab.name());
            assertArrayEquals(new double[] {0, side[ab.ordinal()], 0}, cell[1], 1e-9, ab.name());
            // The c length is 3 × 1 + 4 × 2.
            assertArrayEquals(new double[] {0, 0, 3 + 8}, cell[2], 1e-9, ab.name());
        }
    }

    @Test
    void atomsKeepTheirFractionalOrCartesianInPlanePositions() throws Exception {
        int[] one = {1, 1, 1};
        // Fractional mode rescales in-plane positions to the averaged 3.5 cell, while Cartesian
        // mode keeps their offsets in angstrom.
        AtomCoords fractional = new Interface(cif1, cif2, Interface.INITIAL_AB.AVERAGE,
                Interface.INITIAL_COORD.FRACTIONAL, one, one).getAtomCoordsObj();
        AtomCoords cartesian = new Interface(cif1, cif2, Interface.INITIAL_AB.AVERAGE,
                Interface.INITIAL_COORD.CARTESIAN, one, one).getAtomCoordsObj();
        // a = b = 3.5; crystal 2 starts at z = 3
        assertArrayEquals(new double[] {1.75, 1.75, 1.5}, position(fractional, "Cl"), 1e-9);
        // Na at fractional 0.25, 0.5 becomes 0.875, 1.75, and z = 3 + 0.5 × 4 = 5.
        assertArrayEquals(new double[] {0.875, 1.75, 5}, position(fractional, "Na"), 1e-9);
        // Cartesian mode keeps Cl at 1.5 and Na at 0.25 × 4 = 1 and 0.5 × 4 = 2.
        assertArrayEquals(new double[] {1.5, 1.5, 1.5}, position(cartesian, "Cl"), 1e-9);
        assertArrayEquals(new double[] {1, 2, 5}, position(cartesian, "Na"), 1e-9);
    }

    @Test
    void choosingA1A2GivesTheInPlaneSupercellInTheViewer() throws Exception {
        MainPanel viewer = new MainPanel();
        Interface inter = new Interface(cif1, cif2, Interface.INITIAL_AB.CRYSTAL1,
                Interface.INITIAL_COORD.FRACTIONAL, new int[] {1, 1, 1}, new int[] {1, 1, 1});
        InterfaceBuilder builder = new InterfaceBuilder(viewer, inter);
        // With crystal 1's side of 3, a1 = (1,1) and a2 = (−1,1) give (3,3,0) and (−3,3,0), an
        // area of 18, so the 3 atoms appear twice.
        builder.setA1A2(new int[] {1, 1}, new int[] {-1, 1});
        AtomCoords shown = (AtomCoords) viewer.getFramesAC().get(0);
        assertEquals(2 * 3, shown.getNumAt());
        assertEquals(2 * 9, inPlaneArea(shown), 1e-9);
        assertArrayEquals(new double[] {3, 3, 0}, shown.getCellDouble(Cell.CELL_VEC)[0], 1e-9);
        // The scene graph holds all 6 atoms, so the new frame is drawn as well as stored.
        assertEquals(6, viewer.getTGAtom().getAtomObjects().length);
        // a2 on the line of a1 makes no cell, so the viewer keeps its structure
        builder.setA1A2(new int[] {1, 0}, new int[] {2, 0});
        // (1,0) and (2,0) are collinear.
        assertSame(shown, viewer.getFramesAC().get(0));
        viewer.dispose();
        builder.dispose();
    }

    @Test
    void aVectorLeftOutsideALoweredGridIsNoClickTarget() throws Exception {
        MainPanel viewer = new MainPanel();
        InterfaceBuilder builder = new InterfaceBuilder(viewer, new Interface(cif1, cif2, Interface.INITIAL_AB.CRYSTAL1,
                Interface.INITIAL_COORD.FRACTIONAL, new int[] {1, 1, 1}, new int[] {1, 1, 1}));
        LatticePointsPanel panel = find(builder, LatticePointsPanel.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            // a1 reaches 7 lattice points; setting the first text field to 4 then shrinks the grid
            // and leaves a1 outside it.
            panel.setA1A2(new int[] {7, 0}, new int[] {0, 1});
            find(panel, JTextField.class).get(0).setText("4");
            panel.paintComponent(new BufferedImage(900, 900, BufferedImage.TYPE_INT_RGB).createGraphics());
            // A single click at (5,5) after one off-screen paint; the test passes if nothing
            // throws.
            panel.mouseClicked(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        viewer.dispose();
        builder.dispose();
    }

    @Test
    void theSavedModelFileLoadsBackThroughTheInitializer() throws Exception {
        MainPanel viewer = new MainPanel();
        InterfaceBuilder builder = new InterfaceBuilder(viewer, new Interface(cif1, cif2,
                Interface.INITIAL_AB.CRYSTAL2, Interface.INITIAL_COORD.CARTESIAN, new int[] {1, 1, 1}, new int[] {1, 1, 1}));
        // A 2×1 in-plane supercell of crystal 2 becomes the frame that is saved.
        builder.setA1A2(new int[] {2, 0}, new int[] {0, 1});
        AtomCoords saved = (AtomCoords) viewer.getFramesAC().get(0);
        File model = dir.resolve("interface.xml").toFile();
        builder.saveModelFile(model);

        InterfaceInitializer initializer = new InterfaceInitializer(viewer);
        // Selects the model-file source by its label, on the event thread as a user click would.
        SwingUtilities.invokeAndWait(() -> button(initializer, "PHASE-Viewer model file").doClick());
        type(find(initializer, FileSelector.class).get(0), model.getPath());
        SwingUtilities.invokeAndWait(() -> button(initializer, "apply").doClick());
        AtomCoords loaded = (AtomCoords) viewer.getFramesAC().get(0);
        // A new object is required, so the equalities below come from the file and not from a
        // shared reference.
        assertTrue(loaded != saved);
        assertArrayEquals(saved.getElements(), loaded.getElements());
        for (int i = 0; i < saved.getNumAt(); i++) {
            assertArrayEquals(saved.getPosDouble()[i], loaded.getPosDouble()[i], 1e-12);
        }
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(saved.getCellDouble(Cell.CELL_VEC)[i], loaded.getCellDouble(Cell.CELL_VEC)[i], 1e-12);
        }
        viewer.dispose();
        builder.dispose();
        initializer.dispose();
    }

    @Test
    void theConfiguratorGetsBothLatticesAndClosesOnAnUnreadableCif() throws Exception {
        // With no viewer, only the file selection and lattice reading are exercised.
        InterfaceInitializer initializer = new InterfaceInitializer(null);
        List<FileSelector> selectors = find(initializer, FileSelector.class);
        type(selectors.get(0), cif1.getPath());
        type(selectors.get(1), cif2.getPath());
        assertTrue(button(initializer, "configure").isEnabled());
        SuperCellConfigurator configurator = new SuperCellConfigurator(initializer);
        assertFalse(configurator.isClosed());
        // The a length of crystal 1 is 3, and the c length of crystal 2 is 4.
        assertEquals(3, initializer.getLattice1()[0][0], 1e-9);
        assertEquals(4, initializer.getLattice2()[2][2], 1e-9);
        configurator.dispose();

        File broken = dir.resolve("broken.cif").toFile();
        Files.writeString(broken.toPath(), "not a CIF\n");
        type(selectors.get(1), broken.getPath());
        // With the second path pointing at text that is not a CIF, a new configurator closes
        // itself instead of staying open.
        assertTrue(new SuperCellConfigurator(initializer).isClosed());
        initializer.dispose();
    }
}
