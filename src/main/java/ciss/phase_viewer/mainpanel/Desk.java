package ciss.phase_viewer.mainpanel;

import javax.swing.JDesktopPane;

import org.apache.log4j.Logger;

/**
 * the desktop pane of the main window, which holds the program's internal frames.
 */
public class Desk extends JDesktopPane {
    private static Logger logger = Logger.getLogger(Desk.class.getName());
    private static Desk desktop;

    public Desk() {
        desktop = this;
    }

    /**
     * the main window's desk; null until one is made.
     */
    public static Desk getDesktop() {
        return desktop;
    }
}
