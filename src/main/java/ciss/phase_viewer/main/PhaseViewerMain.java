package ciss.phase_viewer.main;

import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.mainpanel.ChaseGUI;

import java.awt.EventQueue;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;

/**
 * Starts the program: logging to the console, then the main window (after its splash screen).
 */
public class PhaseViewerMain {

    private static Logger logger = Logger.getLogger(PhaseViewerMain.class.getName());

    public static void main(String[] args) {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new ChaseGUI();
            }
        });
    }

    /**
     * The bundled default properties (default_properties.xml beside this class).
     */
    public static Document getDefaultPropertiesDocument() {
        return XMLUtils.getDocumentFromURL(PhaseViewerMain.class.getResource("default_properties.xml"));
    }
}
