/*
 * Builds an internal frame titled after the parent panel, puts an ExporterGUIPanel for the caller
 * inside it, and then packs the frame to fit that content.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;

import org.apache.log4j.Logger;

/**
 * Internal frame holding an ExporterGUIPanel for the caller's coordinates.
 */
public class ExportFileChooser extends InternalFrameChase {

    private static Logger logger = Logger.getLogger(ExportFileChooser.class.getName());

    public ExportFileChooser(Exportable caller, MainPanel parent) {
        super("export " + parent.getTitle(), new Dimension(450, 160));
        getContentPane().add(new ExporterGUIPanel(caller, this));
        pack();
    }
}
