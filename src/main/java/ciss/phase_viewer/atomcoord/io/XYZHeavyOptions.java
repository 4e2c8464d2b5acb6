/*
 * Opens an XYZOptionsPanel in its own top-level window, packed and shown as soon as it is built.
 * Besides the panel's own ok handler, which hands the options to the exporter, a second listener
 * disposes this window when ok is pressed.
 */
package ciss.phase_viewer.atomcoord.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Heavyweight window showing an XYZOptionsPanel; it closes when the options are confirmed.
 */
public class XYZHeavyOptions extends JFrame {

    private static Logger logger = Logger.getLogger(XYZHeavyOptions.class.getName());

    public XYZHeavyOptions(XYZExporter exporter, PropertyChangeListener listener) {
        super("xyz options");
        XYZOptionsPanel panel = new XYZOptionsPanel(exporter, listener);
        panel.ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        getContentPane().add(panel);
        pack();
        setVisible(true);
    }
}
