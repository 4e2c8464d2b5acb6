package ciss.phase_viewer.mainpanel;

import java.awt.Dimension;

import javax.swing.JInternalFrame;

import org.apache.log4j.Logger;

/**
 * an internal frame that adds itself to the Desk, when there is one, and shows itself.
 */
public class InternalFrameChase extends JInternalFrame {
    private static Logger logger = Logger.getLogger(InternalFrameChase.class.getName());

    public InternalFrameChase(String title, Dimension size) {
        this(title, true, true, true, true, size);
    }

    public InternalFrameChase(String title, boolean resizable, boolean closable,
                              boolean maximizable, boolean iconifiable, Dimension size) {
        super(title, resizable, closable, maximizable, iconifiable);
        setSize(size);
        if (Desk.getDesktop() != null) {
            Desk.getDesktop().add(this);
        }
        setVisible(true);
    }
}
