/*
 * ExporterGUIPanel runs in a frame that is never shown. It lists the supported export types, and
 * choosing XYZ, typing a path and pressing export writes the file. The frames, type and file name
 * are then reported back through the Exportable callback.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.jupiter.api.Assertions.*;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExporterGUIPanelTest {

    @Test
    void offersSupportedExportersAndExportsWithTheChosenOne(@TempDir Path dir) throws Exception {
        AtomCoords coords = new AtomCoords();
        coords.getAtomList().addAtom(new Atom("O", new String[] {"1", "2", "3"}));
        String file = dir.resolve("o.xyz").toString();
        List<Object> told = new ArrayList<>();
        // coordsExported releases the latch; waiting up to ten seconds lets the test pass whether
        // the callback comes at once or later.
        CountDownLatch exported = new CountDownLatch(1);
        ExporterGUIPanel panel = new ExporterGUIPanel(new Exportable() {
            public AtomCoords[] getCoordsToExport() {
                return new AtomCoords[] {coords};
            }

            public void coordsExported(AtomCoords[] frames, String type, String fileName) {
                told.addAll(List.of(frames[0], type, fileName));
                exported.countDown();
            }
        }, new JFrame());
        // The component search and button click come from the helpers in XBSImporterTest.
        List<Component> parts = XBSImporterTest.components(panel);
        JComboBox<?> types = (JComboBox<?>) parts.stream()
            .filter(c -> c instanceof JComboBox).findFirst().get();
        assertEquals(List.of("CIF", "XYZ"),
            IntStream.range(0, types.getItemCount()).mapToObj(types::getItemAt).toList());
        types.setSelectedIndex(1);
        ((JTextField) parts.stream().filter(c -> c instanceof JTextField).findFirst().get()).setText(file);
        XBSImporterTest.click(panel, "export");
        assertTrue(exported.await(10, TimeUnit.SECONDS));
        assertEquals(List.of(coords, "XYZ", file), told);
        // XYZ output is the atom count, a frame-number title line, then each element with its
        // coordinates as given.
        assertEquals("1\nframe no. 0\nO 1 2 3\n", Files.readString(Path.of(file)));
    }
}
