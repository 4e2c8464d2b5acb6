/*
 * Collects the inputs for building an interface model, either two CIF files with supercell sizes
 * and axis/coordinate options or one PHASE-Viewer model file, and turns them into a model shown in
 * the parent viewer. The radio buttons swap which file selectors are shown, and every caret or
 * radio change re-runs okBtn so the action buttons are enabled only when the needed paths exist.
 * Pressing apply runs genInterface, which builds an Interface, wraps its AtomCoords in ACVData for
 * the parent MainPanel and opens an InterfaceBuilder on it. A SuperCellConfigurator started from
 * here reads the two crystal lattices through getLattice1/getLattice2 and reports chosen sizes
 * back through setSuperCellSize.
 */
package ciss.phase_viewer.plugins.viewer.edit;

import ciss.phase_viewer.acviewer.ACVCaller;
import ciss.phase_viewer.acviewer.ACVData;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.io.CIFImporter;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.mainpanel.Desk;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.apache.log4j.Logger;

/**
 * Internal frame that also acts as the ACVCaller of the data it creates and as the callback target
 * of the supercell configurator.
 */
class InterfaceInitializer extends InternalFrameChase implements ACVCaller, SuperCellConfiguratorCaller, PropertyChangeListener {
	
	private MainPanel parent;
	private Logger logger = Logger.getLogger(InterfaceInitializer.class.getName());
	private FileSelector pscif1, pscif2, pspvm;
	private JPanel pps;
	private JRadioButton jrcif, jrpvm;
	private JButton btnapply, btnapplyAndClose;
	
	private JComboBox<String> comboAB, comboCoord1;
	private JButton btnsup;
	
	InterfaceInitializer(MainPanel parent){
		super("initialize interface", new Dimension(420, 500));
		this.parent = parent;
		init();
	}

	/**
	 * Repeat counts along a, b and c for each crystal; 1x1x1 until setSuperCellSize replaces them
	 * with the arrays it is given.
	 */
	private int[] supsize1 = new int[] { 1, 1, 1 };
	private int[] supsize2 = new int[] { 1, 1, 1 };
	private JLabel supsizeLabel1, supsizeLabel2;
	/**
	 * At most one configurator is kept; it is disposed together with this frame.
	 */
	private SuperCellConfigurator scConfigurator;
	private void init(){
		ButtonGroup bg = new ButtonGroup();
		jrcif = new JRadioButton("CIF");
		jrpvm = new JRadioButton("PHASE-Viewer model file");
		bg.add(jrcif); bg.add(jrpvm);
		
		JPanel pbg = new JPanel();
		pbg.setBorder(new TitledBorder("select File type"));
		pbg.add(jrcif); pbg.add(jrpvm);
		
		JPanel pp = new JPanel();
		pp.setLayout(new BoxLayout(pp, BoxLayout.Y_AXIS));
		
		// selector panel
		pps = new JPanel();
		pscif1 = new FileSelector("CIF for crystal1");
		pscif2 = new FileSelector("CIF for crystal2");
		pspvm = new FileSelector("PHASE-Viewer model file", false);

		pp.add(pbg);
		pp.add(pps);
		
		// super cell configuration panel
		JPanel psup = new JPanel();
		psup.setBorder(new TitledBorder("supercell"));
		supsizeLabel1 = new JLabel();
		supsizeLabel2 = new JLabel();
		psup.add(supsizeLabel1);
		psup.add(supsizeLabel2);
		// Needs both labels created above, otherwise setting their text fails.
		setSuperSizeLabel();
		btnsup = new JButton("configure");
		// Enabled later by okBtn once both CIF paths exist.
		btnsup.setEnabled(false);
		psup.add(btnsup);
		
		pp.add(psup);
		
		// Interface and option panel
		comboAB = new JComboBox<String>(new String[]{"average", "crystal1", "crystal2"});
		comboCoord1 = new JComboBox<String>(new String[]{"internal", "cartesian"});
		JPanel pab = new JPanel();
		pab.setBorder(new TitledBorder("a-axis & b-axis"));
		JPanel pc1 = new JPanel();
		pc1.setBorder(new TitledBorder("coordinates"));
		pab.add(comboAB);
		pc1.add(comboCoord1);
		
		JPanel popts = new JPanel();
		popts.setBorder(new TitledBorder("options"));
		popts.setLayout(new BoxLayout(popts, BoxLayout.X_AXIS));
		popts.add(pab);
		popts.add(pc1);
		
		pp.add(popts);
		
		// ok and cancel panel
		JPanel pbtn = new JPanel();
		btnapply = new JButton("apply");
		btnapplyAndClose = new JButton("apply and close");
		btnapply.setEnabled(false);
		btnapplyAndClose.setEnabled(false);
		JButton btncan = new JButton("cancel");
		pbtn.setLayout(new BoxLayout(pbtn, BoxLayout.X_AXIS));
		pbtn.add(btnapply);
		pbtn.add(btnapplyAndClose);
		pbtn.add(btncan);
		
		pp.add(pbtn);
		
		getContentPane().add(pp);
		
		pscif1.addCaretListener(new CaretListener(){
			public void caretUpdate(CaretEvent e) {
				okBtn();
			}			
		});
		
		pscif2.addCaretListener(new CaretListener(){
			public void caretUpdate(CaretEvent e) {
				okBtn();
			}			
		});
		pspvm.addCaretListener(new CaretListener(){
			public void caretUpdate(CaretEvent e) {
				okBtn();
			}			
		});
		
		jrcif.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				swapUI();
				okBtn();
			}			
		});
		
		jrpvm.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				swapUI();
				okBtn();
			}			
		});
		
		btnsup.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				bootSuperCellConfigurator();
			}			
		});
		
		btnapply.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				genInterface();
			}			
		});
		
		btnapplyAndClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Builds the model first, then closes this frame and any open configurator so none
				// is left behind.
				genInterface();
				dispose();
				if ( scConfigurator != null )
					scConfigurator.dispose();
			}			
		});
		
		btncan.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dispose();
				if ( scConfigurator != null )
					scConfigurator.dispose();
			}			
		});
		
		// setSelected does not fire the ActionListeners, so swapUI does not run here and the CIF
		// selectors are added by hand on the next line.
		jrcif.setSelected(true);
		pps.add(pscif1); pps.add(pscif2);
		revalidate();
	}
	
	private void bootSuperCellConfigurator(){
		// Replaces an open configurator rather than stacking a second one.
		if ( scConfigurator != null )
			scConfigurator.dispose();
		scConfigurator = new SuperCellConfigurator(this);
	}
	
	private void setSuperSizeLabel(){
		// Produces text such as "crystal1 : (2x2x1)" from the three counts.
		supsizeLabel1.setText("crystal1 : (" + String.valueOf(supsize1[0]) + "x" + String.valueOf(supsize1[1]) + "x" + String.valueOf(supsize1[2]) + ")");
		supsizeLabel2.setText("crystal2 : (" + String.valueOf(supsize2[0]) + "x" + String.valueOf(supsize2[1]) + "x" + String.valueOf(supsize2[2]) + ")");
	}
	
	private void okBtn(){
		// CIF mode needs both files; supercell configuration is also unlocked then because it
		// reads both lattices.
		if ( jrcif.isSelected() ){
			boolean b1 = pscif1.pathExists();
			boolean b2 = pscif2.pathExists();
			btnapply.setEnabled(b1 && b2);
			btnapplyAndClose.setEnabled(b1 && b2);
			btnsup.setEnabled(b1 && b2);
		}else{
			// Model-file mode leaves btnsup alone; swapUI has already disabled it.
			boolean b1 = pspvm.pathExists();
			btnapply.setEnabled(b1);
			btnapplyAndClose.setEnabled(b1);
		}
	}
		
	private void genInterface(){
		Interface inter = null;

		// Stops early when the target viewer has gone, closing this frame too.
		if ( !parent.stillValid() ){
			JOptionPane.showInternalMessageDialog(this, "viewer instance no longer exists");
			dispose();
			return;
		}

		if ( jrcif.isSelected() ){
			logger.info("building interface model from two CIF");
			File f1 = new File(pscif1.getPath());
			File f2 = new File(pscif2.getPath());
			
			// Combo index 0 "average" keeps the default; 1 and 2 choose the first or second
			// crystal's in-plane axes.
			Interface.INITIAL_AB initialAB = Interface.INITIAL_AB.AVERAGE;
			if ( comboAB.getSelectedIndex() == 1 )
				initialAB = Interface.INITIAL_AB.CRYSTAL1;
			if ( comboAB.getSelectedIndex() == 2 )
				initialAB = Interface.INITIAL_AB.CRYSTAL2;
			// The "internal" entry at index 0 maps to fractional coordinates.
			Interface.INITIAL_COORD initialCoord = Interface.INITIAL_COORD.FRACTIONAL;
			if ( comboCoord1.getSelectedIndex() == 1 )
				initialCoord = Interface.INITIAL_COORD.CARTESIAN;
			try {
				inter = new Interface(f1, f2, initialAB, initialCoord, supsize1, supsize2);
			} catch ( Exception e ){
				e.printStackTrace();
			}
		}else {
			logger.info("building interface model from the PVM file");
			File f1 = new File(pspvm.getPath());
			try {
				inter = new Interface(f1);
			} catch ( Exception e ){
				e.printStackTrace();
			}
			
		}
		
		if ( inter != null ){
			try {
				AtomCoords coords = inter.getAtomCoordsObj();
				Vector<AtomCoords> vec = new Vector<AtomCoords>();
				vec.addElement(coords);
				// A freshly parsed DataManager supplies the input interface ACVData requires; it
				// is not tied to the chosen files.
				DataManager dm = new DataManager("foo", PhaseConstants.TABLESPEC, false);
				dm.parse();
				ACVData data = new ACVData(this, vec, "", dm.getInputInterface(), StringConstants.phase_atom_tag);
				parent.setData(data);
				parent.display3D();
				parent.setSelected(true);
				// The builder window is opened behind this one, and moveToFront keeps this dialog
				// on top so apply can be pressed again.
				InterfaceBuilder ib = new InterfaceBuilder(parent, inter);
				ib.moveToBack();
				moveToFront();
			} catch ( Exception e ){
				e.printStackTrace();
				logger.error("failed to initialize interface model");
				return;
			}			
		}else {
			JOptionPane.showInternalMessageDialog(Desk.getDesktop().getSelectedFrame(), 
					"failed to create initial interface structure");
			logger.error("failed to create initial interface structure");
		}
	}
	
	/**
	 * Swaps the selector panel contents to match the chosen file type and greys out the supercell
	 * and option controls that only the CIF path uses.
	 */
	private void swapUI(){
		if ( jrcif.isSelected() ){
			pps.remove(pspvm);
			pps.revalidate();
			pps.add(pscif1); pps.add(pscif2);
		}
		if ( jrpvm.isSelected() ){
			pps.remove(pscif1);
			pps.remove(pscif2);
			pps.revalidate();
			pps.add(pspvm);
		}
		btnsup.setEnabled(jrcif.isSelected());
		comboAB.setEnabled(jrcif.isSelected());
		comboCoord1.setEnabled(jrcif.isSelected());
		repaint();
	}
	
	@Override
	public void save(AtomCoords coords) {}

	@Override
	public void setSuperCellSize(int[] supsize1, int[] supsize2) {
		// Keeps references to the given arrays, so the next apply passes exactly these to the
		// Interface constructor.
		this.supsize1 = supsize1; this.supsize2 = supsize2;
		setSuperSizeLabel();
	}
	
	/**
	 * Imports the CIF at the selector's path and returns the lattice vectors of its first
	 * structure, or null when import or conversion yields nothing.
	 */
	private double[][] getLatticeFrom(FileSelector pscif){
		CIFImporter cifimp = new CIFImporter();
		File crystalFile = new File(pscif.getPath());
		cifimp.createOptionsPanel(false, this, crystalFile.getAbsolutePath());
		
		AtomCoords[] coords = cifimp.getAtomCoordsFrom(crystalFile.getAbsolutePath());
		// An empty import result is reported as null rather than thrown, so callers must check for
		// null.
		if ( coords == null || coords[0] == null )
			return null;
		AtomicConfiguration crystal = AtomicConfiguration.getAtomicConfiguration(coords[0]);
		if ( crystal == null ){
			return null;
		}
		
		return crystal.getLatVec();
	}

	@Override
	public double[][] getLattice1() {return getLatticeFrom(pscif1);}

	@Override
	public double[][] getLattice2() {return getLatticeFrom(pscif2);}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {}
	
	
}
