/*
 * XBSImporter reads a .bs file and its .mv movie file, with the frame choice made in an options
 * panel on a Desk. A malformed atom line gives null. The class also provides the component search
 * and button click helpers that other tests use.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.jupiter.api.Assertions.*;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.mainpanel.Desk;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XBSImporterTest {

    /**
     * Collects components depth first, each parent before its children; JComponent extends
     * Container, so Swing panels nested at any depth are reached.
     */
    static List<Component> components(Container container) {
        List<Component> list = new ArrayList<>();
        for (Component child : container.getComponents()) {
            list.add(child);
            if (child instanceof Container) {
                list.addAll(components((Container) child));
            }
        }
        return list;
    }

    /**
     * Clicks the first button whose text equals text, and fails the test if there is none.
     */
    static void click(Container container, String text) {
        for (Component c : components(container)) {
            if (c instanceof JButton && text.equals(((JButton) c).getText())) {
                ((JButton) c).doClick();
                return;
            }
        }
        fail("no button " + text);
    }

    @Test
    void readsCellAndMvFramesInTheChosenFrame(@TempDir Path dir) throws Exception {
        Path bs = dir.resolve("t.1.bs");
        // The C01, C02 and C03 pairs span vectors of length 5 along x, y and z, which become the
        // cell when only the .bs file is read.
        Files.writeString(bs, "atom Si 0.0 0.0 0.0\natom O 1.0 0.0 0.0\n"
            + "atom C01 0 0 0\natom C01 5.0 0.0 0.0\natom C02 0 0 0\natom C02 0.0 5.0 0.0\n"
            + "atom C03 0 0 0\natom C03 0.0 0.0 5.0\n");
        String cell = "0\n0\n6.0 0.0 0.0\n0\n0.0 6.0 0.0\n0\n0.0 0.0 6.0\n";
        // Each .mv frame gives new positions for Si and O, followed by cell lines for a cube of
        // edge 6.
        Files.writeString(dir.resolve("t.1.mv"), "frame 1\n0.1 0 0\n1.1 0 0\n" + cell
            + "frame 2\n0.2 0 0\n1.2 0 0\n" + cell);
        Desk desk = new Desk();
        XBSImporter importer = new XBSImporter();
        AtomCoords[][] read = new AtomCoords[3][];
        // For each choice an options frame opens on the desk; the frame combo is set, and ok runs
        // the listener, which stores the import under that choice.
        for (int choice = 0; choice < 3; choice++) {
            int i = choice;
            importer.createOptionsPanel(choice == 1,
                e -> read[i] = importer.getAtomCoordsFrom(bs.toString()), bs.toString());
            JInternalFrame options = desk.getAllFrames()[0];
            ((FrameCombo) components(options).stream()
                .filter(c -> c instanceof FrameCombo).findFirst().get()).setSelectedIndex(choice);
            click(options, "ok");
        }
        // Choice 0 reads the .bs file alone. Choice 1 gives only the last frame (positions 1.2,
        // cell 6.0) with element names kept from the .bs file. Choice 2 gives all three frames,
        // the .bs first and then both .mv frames.
        assertEquals(1, read[0].length);
        assertEquals("O", read[0][0].getAtomList().getAtomAt(1).getElementName());
        assertEquals("5.0", read[0][0].getCell(Cell.CELL_VEC).getCell()[2][2]);
        assertEquals(1, read[1].length);
        assertArrayEquals(new String[] {"1.2", "0", "0"}, read[1][0].getAtomList().getAtomAt(1).getPos());
        assertEquals("O", read[1][0].getAtomList().getAtomAt(1).getElementName());
        assertEquals("6.0", read[1][0].getCell(Cell.CELL_VEC).getCell()[1][1]);
        assertEquals(3, read[2].length);
        assertEquals("0.1", read[2][1].getAtomList().getAtomAt(0).getPos()[0]);
    }

    @Test
    void atomLineWithTooFewFieldsGivesNull(@TempDir Path dir) throws Exception {
        // An atom line with only two coordinates makes the whole import return null.
        Path bs = dir.resolve("s.bs");
        Files.writeString(bs, "atom Si 0.0 0.0 0.0\natom O 1.0 0.0\n");
        assertNull(new XBSImporter().getAtomCoordsFrom(bs.toString()));
    }
}
