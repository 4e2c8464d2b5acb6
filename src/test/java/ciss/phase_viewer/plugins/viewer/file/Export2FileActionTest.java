/*
 * Imports two frames into a viewer through ImportAction and checks that Export2FileAction offers
 * those frames, in the same order, for export.
 */
package ciss.phase_viewer.plugins.viewer.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.AtomCoords;

import org.junit.jupiter.api.Test;

class Export2FileActionTest {

    @Test
    void coordsToExportAreTheViewersFrames() {
        MainPanel viewer = new MainPanel();
        // The frames differ only in the x offset, 2 or 3, of their C and O atoms.
        AtomCoords[] frames = {ImportActionTest.frame(2), ImportActionTest.frame(3)};
        new ImportAction(viewer).coordsImported(frames, "XBS file", "/data/co.bs");
        assertArrayEquals(frames, new Export2FileAction(viewer).getCoordsToExport());
        viewer.dispose();
    }
}
