/*
 * Puts an XYZOptionsPanel into an internal frame and adds a listener that disposes the frame when
 * the panel's ok button is pressed. The panel's own handler hands the options to the exporter.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

/**
 * Internal frame showing an XYZOptionsPanel; it closes when the options are confirmed.
 */
public class XYZOptions extends InternalFrameChase {

    private static Logger logger = Logger.getLogger(XYZOptions.class.getName());

    public XYZOptions(XYZExporter exporter, PropertyChangeListener listener) {
        super("xyz options", new Dimension(300, 150));
        XYZOptionsPanel panel = new XYZOptionsPanel(exporter, listener);
        panel.ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        getContentPane().add(panel);
        // The frame is only packed here; this constructor does not call setVisible, unlike
        // XYZHeavyOptions.
        pack();
    }
}
