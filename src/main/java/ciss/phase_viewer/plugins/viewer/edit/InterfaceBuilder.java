package ciss.phase_viewer.plugins.viewer.edit;

import ciss.phase_viewer.acviewer.ACVCaller;
import ciss.phase_viewer.acviewer.ACVData;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Internal frame with a LatticePointsPanel over the interface's cell: the a1 and a2 chosen there
 * make the in-plane supercell that the viewer shows, and "save" writes it as a model file.
 */
class InterfaceBuilder extends InternalFrameChase implements A1A2Setter, ACVCaller {
    private static Logger logger = Logger.getLogger(InterfaceBuilder.class.getName());
    private MainPanel parent;
    private AtomicConfiguration base;
    private AtomCoords coords;
    /**
     * The initializer already shows the interface itself, i.e. a1 = a and a2 = b.
     */
    private int[] currA1 = new int[] {1, 0};
    private int[] currA2 = new int[] {0, 1};

    InterfaceBuilder(MainPanel parent, Interface inter) {
        super("interface builder", new Dimension(500, 550));
        this.parent = parent;
        coords = inter.getAtomCoordsObj();
        base = AtomicConfiguration.getAtomicConfiguration(coords);
        getContentPane().add(new JScrollPane(new LatticePointsPanel(coords, this)), BorderLayout.CENTER);
        JButton btnsave = new JButton("save");
        getContentPane().add(btnsave, BorderLayout.SOUTH);
        btnsave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                if (chooser.showSaveDialog(InterfaceBuilder.this) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                try {
                    saveModelFile(chooser.getSelectedFile());
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    logger.error("failed to save " + chooser.getSelectedFile());
                }
            }
        });
        revalidate();
    }

    /**
     * The panel reports a1 and a2 after every paint; only a change rebuilds the structure. a1 and
     * a2 on one line give no cell and are refused.
     */
    public void setA1A2(int[] a1, int[] a2) {
        if (Arrays.equals(a1, currA1) && Arrays.equals(a2, currA2)) {
            return;
        }
        if (a1[0] * a2[1] - a1[1] * a2[0] == 0) {
            logger.error("a1 and a2 are parallel");
            return;
        }
        currA1 = a1.clone();
        currA2 = a2.clone();
        coords = base.getSuperCell(new int[][] {{a1[0], a1[1], 0}, {a2[0], a2[1], 0}, {0, 0, 1}}).getAtomCoords();
        Vector<AtomCoords> vec = new Vector<AtomCoords>();
        vec.addElement(coords);
        try {
            DataManager dm = new DataManager("foo", PhaseConstants.TABLESPEC, false);
            dm.parse();
            parent.setData(new ACVData(this, vec, "", dm.getInputInterface(), StringConstants.phase_atom_tag));
            parent.display3D();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("failed to show the new structure");
        }
    }

    /**
     * Writes the shown structure as a document of one frame, the model file Interface(File) reads.
     */
    void saveModelFile(File file) throws IOException {
        Element root = new Element("frames");
        root.addContent(coords.getXMLElement(0));
        OutputStream out = new FileOutputStream(file);
        try {
            new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
        } finally {
            out.close();
        }
    }

    @Override
    public void save(AtomCoords coords) {}
}
