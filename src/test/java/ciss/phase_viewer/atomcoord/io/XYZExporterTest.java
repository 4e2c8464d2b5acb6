/*
 * XYZExporter takes its options either from a separate window or from an internal frame on a Desk.
 * The user picks a frame, a force scale and the XYZ form, and writeAtomCoordsTo then writes
 * according to that choice.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.jupiter.api.Assertions.*;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.mainpanel.Desk;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XYZExporterTest {

    /**
     * Builds three frames, each holding one hydrogen at (i,0,0) with force (0.5,0.25,0).
     */
    private static AtomCoords[] frames() {
        AtomCoords[] frames = new AtomCoords[3];
        for (int i = 0; i < 3; i++) {
            frames[i] = new AtomCoords();
            Atom atom = new Atom("H", new String[] {"" + i, "0", "0"});
            atom.setForce(new double[] {0.5, 0.25, 0});
            frames[i].getAtomList().addAtom(atom);
        }
        return frames;
    }

    /**
     * Sets each frame combo, the type combo and each text field found in the window, then presses
     * ok.
     */
    private static void choose(Container window, int frame, String force, String type) {
        for (Component c : XBSImporterTest.components(window)) {
            if (c instanceof FrameCombo) {
                ((FrameCombo) c).setSelectedIndex(frame);
            } else if (c instanceof JComboBox) {
                ((JComboBox<?>) c).setSelectedItem(type);
            } else if (c instanceof JTextField) {
                ((JTextField) c).setText(force);
            }
        }
        XBSImporterTest.click(window, "ok");
    }

    /**
     * With scale 4 the force (0.5,0.25,0) is written after the coordinates as 2.0 1.0 0.0.
     */
    private static String block(int i) {
        return "1\nframe no. " + i + "\nH " + i + " 0 0 2.0 1.0 0.0\n";
    }

    @Test
    void writesTheFrameChosenInTheOptionsWindowWithScaledForces(@TempDir Path dir) throws Exception {
        XYZExporter exporter = new XYZExporter();
        Path file = dir.resolve("c.xyz");
        // Frame choice 0 writes the first frame, choice 1 the last, and choice 2 all three in
        // order.
        String[] expected = {block(0), block(2), block(0) + block(1) + block(2)};
        for (int choice = 0; choice < 3; choice++) {
            exporter.createOptionsPanel(true, null, "");
            Window window = null;
            // Each pass opens a new options window. The previous one was disposed by ok and is no
            // longer displayable, so the loop ends on the current one.
            for (Window w : Window.getWindows()) {
                if (w instanceof XYZHeavyOptions && w.isDisplayable()) {
                    window = w;
                }
            }
            choose(window, choice, "4", XYZOptionsPanel.GENERIC);
            assertFalse(window.isDisplayable());
            assertTrue(exporter.writeAtomCoordsTo(frames(), file.toString()));
            assertEquals(expected[choice], Files.readString(file));
        }
    }

    @Test
    void writesTheXMakeMolForm(@TempDir Path dir) throws Exception {
        Desk desk = new Desk();
        XYZExporter exporter = new XYZExporter();
        exporter.createOptionsPanel(false, null, "");
        // Choice 1 again writes only frame 2; the XMakeMol form writes the forces after
        // atom_vector, here unscaled at factor 1.
        choose(desk.getAllFrames()[0], 1, "1", XYZOptionsPanel.XMAKEMOL);
        Path file = dir.resolve("m.xyz");
        assertTrue(exporter.writeAtomCoordsTo(frames(), file.toString()));
        assertEquals("1\nframe no. 2\nH 2 0 0 atom_vector 0.5 0.25 0.0\n", Files.readString(file));
    }
}
