/*
 * Viewer action: every call makes a new InterfaceInitializer for the MainPanel given at
 * construction, so repeated calls open separate initializers.
 */
package ciss.phase_viewer.plugins.viewer.edit;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

/**
 * Opens the interface initializer for the viewer.
 */
public class InterfaceAction extends ACVAction {
    private static Logger logger = Logger.getLogger(InterfaceAction.class.getName());

    public InterfaceAction(MainPanel parent) {
        super(parent);
    }

    public void actionPerformed(ActionEvent e) {
        logger.debug("opening the interface initializer");
        new InterfaceInitializer(parent);
    }
}
