package ciss.phase_viewer.atomcoord.io;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Options of the XYZExporter: the frame(s) to write, a factor for the forces and the output type.
 * The option keys are FRAME, FORCE and TYPE; the types are GENERIC and XMAKEMOL.
 */
public class XYZOptionsPanel extends JPanel {

    private static Logger logger = Logger.getLogger(XYZOptionsPanel.class.getName());

    public static final String FRAME = "frame";
    public static final String FORCE = "force";
    public static final String TYPE = "type";

    public static final String GENERIC = "generic";
    public static final String XMAKEMOL = "XMakeMol";

    private FrameCombo frameCombo = new FrameCombo();
    private JTextField forceTF = new JTextField("1.0", 6);
    private JComboBox typeCombo = new JComboBox(new String[] {GENERIC, XMAKEMOL});

    /**
     * The button the windows showing this panel also listen to, to close themselves.
     */
    JButton ok = new JButton("ok");

    /**
     * On ok the options go to the exporter: FRAME the combo itself (read when writing), FORCE the
     * factor text, TYPE the type. Then the listener, if there is one, is told with a null event.
     */
    public XYZOptionsPanel(final XYZExporter exporter, final PropertyChangeListener listener) {
        setLayout(new GridLayout(0, 2));
        add(new JLabel("frame"));
        add(frameCombo);
        add(new JLabel("force factor"));
        add(forceTF);
        add(new JLabel("type"));
        add(typeCombo);
        add(ok);

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HashMap options = new HashMap();
                options.put(FRAME, frameCombo);
                options.put(FORCE, forceTF.getText());
                options.put(TYPE, typeCombo.getSelectedItem());
                logger.debug("xyz options: " + options);
                exporter.setOptions(options);
                if (listener != null) {
                    listener.propertyChange(null);
                }
            }
        });
    }
}
