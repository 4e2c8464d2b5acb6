/*
 * Implements the Importer contract for cube files. isImportable checks the file name, and
 * getAtomCoordsFrom wraps the single result of Cube2AtomCoords in a one-element array. The option
 * methods do nothing because hasOptions returns false, so a caller such as ImportFileChooser reads
 * the file at once.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cube2AtomCoords;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Importer for cube files (*.cube). Cube2AtomCoords reads the file; the one frame it gives carries
 * the file's densities as VolumetricData.
 */
public class CubeImporter implements Importer {

    private static Logger logger = Logger.getLogger(CubeImporter.class.getName());

    /**
     * Returns null when Cube2AtomCoords fails to read the file.
     */
    public AtomCoords[] getAtomCoordsFrom(String fileName) {
        logger.info("parsing cube file... " + fileName);
        AtomCoords coords = new Cube2AtomCoords(fileName).getAtomCoords();
        if (coords == null) {
            return null;
        }
        return new AtomCoords[] {coords};
    }

    public boolean isImportable(String fileName) {
        // Directories are rejected here because the filter itself accepts them, so that a file
        // chooser can browse into folders.
        if (new File(fileName).isDirectory()) {
            return false;
        }
        return getFileFilter().accept(new File(fileName));
    }

    public String getType() {
        return "Cube";
    }

    public FileFilter getFileFilter() {
        return new FileFilter() {
            public boolean accept(File f) {
                // The match ignores case, so a name ending in .CUBE is accepted too.
                return f.isDirectory() || f.getName().toLowerCase().endsWith(".cube");
            }

            public String getDescription() {
                return "Cube file (*.cube)";
            }
        };
    }

    public boolean hasOptions() {
        return false;
    }

    public void createOptionsPanel(boolean heavy, PropertyChangeListener l, String fileName) {
    }

    public void setOptions(HashMap opt) {
    }

    public String getDefaultFileName() {
        return null;
    }
}
