/*
 * A .cube file reaches its importer as in the application: each class listed in the
 * supported-filetype XML is loaded and asked whether it can import the file. The accepting
 * importer returns one frame with its atoms and density, and a count line that is not a number
 * makes it return null.
 */
package ciss.phase_viewer.atomcoord.io;

import static org.junit.jupiter.api.Assertions.*;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.main.PluginLoader;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CubeImporterTest {

    @Test
    void cubeFileImportsThroughSupportedXmlWithItsDensity(@TempDir Path dir) throws Exception {
        Path cube = dir.resolve("h.cube");
        Files.writeString(cube, "title\ncomment\n 1 0.0 0.0 0.0\n 2 1.0 0.0 0.0\n 2 0.0 1.0 0.0\n"
            + " 2 0.0 0.0 1.0\n 1 1.0 0.0 0.0 0.0\n 1 2 3 4\n 5 6 7 8\n");
        Importer importer = null;
        // Each importer element names its class under loadclass. assertNull fails the test if a
        // second loaded importer also accepts the file.
        for (Object entry : XMLUtils.getDocumentFromURL(AtomCoordsIO.SUPPORTED_FILETYPE)
                 .getRootElement().getChildren("importer")) {
            Importer candidate = (Importer) PluginLoader.instantiate(
                ((Element) entry).getChildTextTrim("loadclass"), null);
            if (candidate.isImportable(cube.toString())) {
                assertNull(importer);
                importer = candidate;
            }
        }
        AtomCoords[] frames = importer.getAtomCoordsFrom(cube.toString());
        assertEquals(1, frames.length);
        assertEquals("H", frames[0].getAtomList().getAtomAt(0).getElementName());
        assertArrayEquals(new float[] {1, 2, 3, 4, 5, 6, 7, 8}, frames[0].getChargeDensity().getValues());

        // The count field "x" cannot be parsed, so the import yields null.
        Files.writeString(cube, "title\ncomment\n x 0.0 0.0 0.0\n");
        assertNull(importer.getAtomCoordsFrom(cube.toString()));
    }
}
