/*
 * Exports a lambda that fills a red 30 by 40 rectangle at (10, 20) to a 200 by 100 SVG file, then
 * checks the size attributes and the rectangle in the written text.
 */
package ciss.phase_viewer.common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SVGExporterTest {
    @Test
    void writesWhatTheDrawableDrawsAsSvg(@TempDir Path dir) throws Exception {
        File file = dir.resolve("out.svg").toFile();
        SVGExporter.g2DtoSVG(g -> {
            g.setColor(Color.RED);
            g.fillRect(10, 20, 30, 40);
        }, file, 200, 100);
        String svg = Files.readString(file.toPath());
        assertTrue(svg.contains("<svg"));
        assertTrue(svg.contains("width=\"200\""));
        assertTrue(svg.contains("height=\"100\""));
        // The lookaheads accept the rect attributes in any order, as long as they all sit inside
        // one tag that comes after a red fill.
        assertTrue(svg.matches("(?s).*fill:red.*<rect(?=[^>]*x=\"10\")(?=[^>]*y=\"20\")"
                               + "(?=[^>]*width=\"30\")(?=[^>]*height=\"40\").*"));
        // On systems that lock open files, the delete fails unless the exporter closed its stream.
        assertTrue(file.delete(), "the file must not be left open");
    }
}
