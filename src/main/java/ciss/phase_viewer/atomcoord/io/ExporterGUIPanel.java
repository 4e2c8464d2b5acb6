/*
 * Builds a Swing panel where the user picks an export format and a target path, then runs the
 * chosen exporter on a background thread. The exporter list is read from the supported-file-type
 * XML document: each "exporter" element's "loadclass" text is instantiated through PluginLoader,
 * and the combo box index maps straight into that array, so the two must stay in the same order.
 * The panel sits in either a JFrame or a JInternalFrame. Whichever of the two is non-null is
 * disposed after export or cancel, and its kind decides whether the options window is heavyweight
 * or lightweight. When writing ends, the caller's coordsExported receives the coordinates, the
 * type label and the path.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.ChaseFileChooser;
import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.main.PluginLoader;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * A panel from which [choose export file] [choose file type] can be done.
 * 
 */
public class ExporterGUIPanel extends JPanel{

    private Logger logger = 
	Logger.getLogger(ExporterGUIPanel.class.getName());

    /**
     * Supplies the coordinates once at construction and is notified by doExport after the write.
     */
    private Exportable caller;

    private Exporter[] exporters;
    private JInternalFrame internalFrame;
    private JFrame jFrame;

    /**
     * Fetched once in the constructor, so a later change in the caller's selection is not seen by
     * this panel.
     */
    private AtomCoords[] targetCoords;
    private JComboBox comboType;
    private JTextField pathTF;
    private JButton bootChooser;

    private JButton btnopt;

    public ExporterGUIPanel (Exportable caller, JInternalFrame iframe){
	this.caller = caller;
	internalFrame = iframe;

	targetCoords = caller.getCoordsToExport();

	init();
    }

    public ExporterGUIPanel (Exportable caller, JFrame jframe){
	this.caller = caller;
	jFrame = jframe;

	targetCoords = caller.getCoordsToExport();

	init();
    }


    private void init(){
	createExporterArray();
	// Labels are index-aligned with exporters, which lets the combo's selected index pick the
	// exporter directly.
	String[] types = new String[exporters.length];
	for (int i=0;i<exporters.length;i++){
	    types[i] = exporters[i].getType();
	}

	comboType = new JComboBox(types);

	pathTF = new JTextField(20);
	bootChooser = new JButton("choose...");
	JPanel panel1 = new JPanel();

	JPanel pcomboType = new JPanel();
	pcomboType.setBorder(new TitledBorder("file type"));
	pcomboType.add(comboType);

	JPanel pchooser = new JPanel();

	btnopt = new JButton("options");

	pchooser.setLayout(new BoxLayout(pchooser,BoxLayout.X_AXIS));
	pchooser.add(pathTF);
	pchooser.add(bootChooser);
	pchooser.add(btnopt);

	panel1.add(pcomboType);
	panel1.add(pchooser);

	JPanel pbtns = new JPanel();
	pbtns.setLayout(new BoxLayout(pbtns, BoxLayout.X_AXIS));


	JButton exportbtn = new JButton("export");
	JButton btncancel = new JButton("cancel");

	pbtns.add(exportbtn);
	pbtns.add(btncancel);

	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
	panel.add(panel1);	panel.add(pbtns);

	// Keeps the options button enabled only while the selected exporter reports that it has
	// options.
	comboType.addActionListener(new java.awt.event.ActionListener(){
		public void actionPerformed(ActionEvent e){
		    if (exporters[comboType.getSelectedIndex()]
			.hasOptions()){
			btnopt.setEnabled(true);
		    }
		    else {
			btnopt.setEnabled(false);
		    }
		}
	    }
	    );

	bootChooser.addActionListener(new java.awt.event.ActionListener(){
		public void actionPerformed(ActionEvent e){
		    chooser();
		}
	    }
	    );

	exportbtn.addActionListener(new java.awt.event.ActionListener(){
		public void actionPerformed(ActionEvent e){
		    // The write runs off the event thread, and the window is disposed right after the
		    // thread starts, without waiting for the write to finish.
		    new Thread(new doExport()).start();
		    if (jFrame != null){
			jFrame.dispose();
		    }
		    else if (internalFrame != null) {
			internalFrame.dispose();
		    }
		}
	    }  
	    );

	btnopt.addActionListener(new java.awt.event.ActionListener(){
		public void actionPerformed(ActionEvent e){
		    boolean isHeavy = true;
		    // An internal frame means lightweight components, so the exporter is asked for a
		    // lightweight options window.
		    if (internalFrame != null){ // lightweight components
			isHeavy = false;
		    }
		    // No listener and an empty file name are passed; the exporter keeps its own copy of
		    // the choices.
		    exporters[comboType.getSelectedIndex()]
			.createOptionsPanel(isHeavy,null,"");
		}
	    }
	    );

	btncancel.addActionListener(new java.awt.event.ActionListener(){
		public void actionPerformed(ActionEvent e){
		    if (jFrame != null){
			jFrame.dispose();
		    }
		    else if (internalFrame != null) {
			internalFrame.dispose();
		    }
		}
	    }
	    );

	add(panel);
	// Selecting index 0 fires the combo listener so the options button matches the first exporter;
	// an empty exporter list makes this call throw.
	comboType.setSelectedIndex(0);

    }

    class doExport implements Runnable{
	public void run(){
	    // The path is read when the thread runs, so whatever is in the field then, even empty
	    // text, goes to the exporter.
	    String file = pathTF.getText();
	    exporters[comboType.getSelectedIndex()]
		.writeAtomCoordsTo(targetCoords, file);

	    caller.coordsExported(targetCoords, 
			       comboType.getSelectedItem().toString(),
			       file);
			      
	    
	}
    }


    /**
     * Two passes: class names are first collected from the XML in document order, then each is
     * instantiated, so exporters keeps that order.
     */
    private void createExporterArray(){
	Document doc = XMLUtils.getDocumentFromURL
	    (AtomCoordsIO.SUPPORTED_FILETYPE);
	
	Element root = doc.getRootElement();
	java.util.List list = root.getChildren("exporter");

	Vector vec = new Vector();
	for (int i=0;i<list.size();i++){
	    String loadClass = ((Element)list.get(i))
		.getChildTextTrim("loadclass");
	    vec.addElement(loadClass);
	}

	exporters = new Exporter[vec.size()];

	for (int i=0;i<vec.size();i++){
	    String load = (String)vec.get(i);
	    exporters[i] = (Exporter)PluginLoader
		.instantiate(load, null);
	}
    }

    private void chooser(){
	// Each call builds a new chooser, so filters from a previously selected exporter do not carry
	// over.
	JFileChooser fdlg = new ChaseFileChooser("atom", true);
	fdlg.setDialogType(JFileChooser.CUSTOM_DIALOG);
	fdlg.setDialogTitle("select atomic configuration file");

	fdlg.setFileSelectionMode(JFileChooser.FILES_ONLY);

	FileFilter filter = exporters[comboType.getSelectedIndex()]
	    .getFileFilter();
	if (filter != null){
	    fdlg.addChoosableFileFilter(filter);
	}

	String defaultName = exporters[comboType.getSelectedIndex()]
	    .getDefaultFileName();
	if (defaultName != null){
	    // Preselects the exporter's default name, for example "coord.xyz" for the XYZ exporter.
	    fdlg.setSelectedFile(new File(defaultName));
	}

	int ret = fdlg.showSaveDialog(this);

	// Cancel or close leaves the path field unchanged.
	if (ret != JFileChooser.APPROVE_OPTION){
	    return;
	}

	pathTF.setText(fdlg.getSelectedFile().getAbsolutePath());
    }



}
