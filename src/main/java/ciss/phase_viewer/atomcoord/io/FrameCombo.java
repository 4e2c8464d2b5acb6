package ciss.phase_viewer.atomcoord.io;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;

/**
 * Combo box choosing which frame(s) to read or write: the first, the last or all.
 */
public class FrameCombo extends JComboBox {

    private static Logger logger = Logger.getLogger(FrameCombo.class.getName());

    public FrameCombo() {
        super(new String[] {"first frame", "last frame", "all"});
    }

    /**
     * Returns 0 for the first frame, numberOfFrames-1 for the last and -1 for all frames.
     */
    public int getTargetFrame(int numberOfFrames) {
        logger.debug("frame choice: " + getSelectedItem());
        switch (getSelectedIndex()) {
        case 0:
            return 0;
        case 1:
            return numberOfFrames - 1;
        default:
            return -1;
        }
    }
}
