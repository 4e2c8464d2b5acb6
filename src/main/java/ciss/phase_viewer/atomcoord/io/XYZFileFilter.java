package ciss.phase_viewer.atomcoord.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * File filter for xyz files (*.xyz); directories are accepted so the chooser can navigate.
 */
public class XYZFileFilter extends FileFilter {

    private static Logger logger = Logger.getLogger(XYZFileFilter.class.getName());

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        return f.getName().toLowerCase().endsWith(".xyz");
    }

    public String getDescription() {
        return "XYZ file (*.xyz)";
    }
}
