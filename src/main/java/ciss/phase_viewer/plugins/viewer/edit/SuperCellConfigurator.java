/*
 * Lets the user pick supercell multipliers for two crystals so that their in-plane cells line up.
 * Each crystal gets a SuperCellConfiguratorSub panel that lists every na x nb candidate up to
 * configurable limits. Selecting a candidate in either list measures its a and b axis lengths and
 * scores every candidate of the other crystal by relative length mismatch. It then shows those
 * scores and selects the candidates under the threshold. Any edit to the na, nb or c fields sends
 * both crystals' {na, nb, c} triples to the caller. The threshold and list limits come from global
 * properties, which must be loaded before the panels are built.
 */
package ciss.phase_viewer.plugins.viewer.edit;

import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

class SuperCellConfigurator extends InternalFrameChase {
	private GlobalProperties props;
	
	private Logger logger;
	private SuperCellConfiguratorCaller caller;
	private  SuperCellConfiguratorSub crys1,crys2;
	private double[][] latvec1,latvec2;
	/**
	 * Highest mismatch, as a fraction, that a candidate may have and still be selected; the text
	 * field shows and accepts it as a percent.
	 */
	private double thres;
	private JTextField tfthres;
	private JTextField tfc1,tfc2;
	private JLabel labelc1,labelc2;
	private DecimalFormat form = new DecimalFormat("0.000");
	private DecimalFormat formi = new DecimalFormat("00");

	class SuperCellConfiguratorSub extends JPanel {
		private JTextField  tfa,tfb,tfmaxa,tfmaxb;
		/**
		 * Candidate limits; each list must hold exactly maxA*maxB entries for
		 * highlightProspectsSub to map indexes to sizes.
		 */
		private int maxA,maxB;
		private DefaultListModel<SuperCellSize> model;
		private JList<SuperCellSize> jList;
		private JScrollPane scrPane;
		private double[][] latvec;
		/**
		 * One list entry: a multiplier pair for its panel's lattice, plus the mismatch last
		 * computed against the other crystal's selection, or null when none is shown.
		 */
		class SuperCellSize {
			private int na=1,nb=1;
			private double[][] latvec;
			private Double missMatch=null;
			SuperCellSize(int na, int nb, double[][] latvec ) {
				this.na=na;
				this.nb=nb;
				this.latvec=latvec;
			}
			int[] getSuperCellSize() {
				return new int[]{na,nb};
			}
			void setSuperCellSize(int na, int nb ) {
				this.na=na;
				this.nb=nb;
			}
			void setMissMatch(Double missMatch) {
				this.missMatch=missMatch;
			}
			/**
			 * Produces text such as 02x03, then the scaled a and b vectors, then the mismatch as a
			 * percent, so 0.0405 is shown as 4.050 %.
			 */
			public String toString() {
				String ret=formi.format(na)+"x"+formi.format(nb);

				double[][] lat=SuperCellConfigurator.getLatVec(new int[]{na,nb},latvec);
				if( latvec!=null ) {
					ret+=" \u2192 a = ("+form.format(lat[0][0])+", "+form.format(lat[0][1])+
						"), b = ("+form.format(lat[1][0])+", "+form.format(lat[1][1])+")";
				}
				
				if( missMatch!=null ) {
					ret+=" "+form.format(missMatch*100.0)+" %";
				}else {
					ret+="                     ";
				}
				return ret;
			}
		}
		/**
		 * Reads the list limits from the outer frame's properties, so props must already be set
		 * when a panel is created.
		 */
		SuperCellConfiguratorSub(String title, double[][] latvec) {
			maxA=props.getIntProperty("supercell_configurator_maxA",10);
			maxB=props.getIntProperty("supercell_configurator_maxB",10);

			this.latvec=latvec;
			setBorder(new TitledBorder(title));
			init();
		}
		
		void setSelectedIndex(int index) {
			jList.setSelectedIndex(index);
		}

		private void init() {
			setLayout(new BoxLayout(this,BoxLayout.Y_AXIS ));

			tfa=new JTextField(8);
			tfb=new JTextField(8);
			tfmaxa=new JTextField(8);
			tfmaxb=new JTextField(8);
			tfa.setHorizontalAlignment(JTextField.CENTER);
			tfb.setHorizontalAlignment(JTextField.CENTER);
			tfmaxa.setHorizontalAlignment(JTextField.CENTER);
			tfmaxb.setHorizontalAlignment(JTextField.CENTER);
			tfa.setText("1");
			tfb.setText("1");
			tfmaxa.setText(String.valueOf(maxA));
			tfmaxb.setText(String.valueOf(maxB));
			// Every caret move in na or nb resends both crystals' sizes to the caller; text that
			// does not parse sends nothing.
			CaretListener cl=new CaretListener() {
				public void caretUpdate(CaretEvent e ) {
					setSuperCellSizeToCaller();
				}
			};
			tfa.addCaretListener(cl);
			tfb.addCaretListener(cl);

			JPanel pab=new JPanel();
			pab.add(new JLabel("na"));
			pab.add(tfa);
			pab.add(new JLabel("nb"));
			pab.add(tfb);
			JPanel pconf=new JPanel();
			pconf.add(new JLabel("max na"));
			pconf.add(tfmaxa);
			pconf.add(new JLabel("max nb"));
			pconf.add(tfmaxb);

			add(pab);
			add(pconf);

			jList=new JList<SuperCellSize>();
			model=new DefaultListModel<SuperCellSize>();
			jList.setModel(model);
			// Entries are ordered na-major, so with maxB = 10 the pair 3x4 sits at index
			// (3-1)*10+(4-1) = 23.
			for( int i=0; i<maxA; i++ ) {
				for( int j=0; j<maxB; j++ ) {
					model.addElement(new SuperCellSize(i+1,j+1,latvec));
				}
			}
			scrPane=new JScrollPane(jList);
			JPanel pscr=new JPanel();
			pscr.setBorder(new TitledBorder("candidates"));
			pscr.add(scrPane);
			add(pscr);

			// Selected before the listener is attached, so this initial choice triggers no
			// highlighting.
			jList.setSelectedIndex(0);
			// Copying the choice into na and nb also fires their caret listener, so the caller
			// receives the new size before the other list is re-scored.
			ListSelectionListener listener=new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					setSuperCellSize();
					doHighLight();
				}
			};

			jList.addListSelectionListener(listener);
			CaretListener cl2=new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					try {
						// If either limit fails to parse, the old limits and the old list are
						// kept.
						int ma= Integer.parseInt(tfmaxa.getText().trim());
						int mb= Integer.parseInt(tfmaxb.getText().trim());
						maxA=ma;
						maxB=mb;
					}catch (NumberFormatException nfe) {
						return;
					}
					try {
						// Rebuilding drops the current selection and every shown mismatch, because
						// the new entries start with none.
						setModel();
						revalidate();
					}catch ( Exception e1 ) {
						e1.printStackTrace();
					}
				}
			};

			tfmaxa.addCaretListener(cl2);
			tfmaxb.addCaretListener(cl2);
		}
		private void setModel( ) {
			model.removeAllElements();
			for( int i=0; i<maxA; i++ ) {
				for( int j=0; j<maxB; j++ ) {
					model.addElement(new SuperCellSize(i+1,j+1,latvec));
				}
			}
		}
		private void setSuperCellSize() {
			SuperCellSize theSize=jList.getSelectedValue();
			if( theSize==null ) return;
			int[] ss=theSize.getSuperCellSize();
			tfa.setText(String.valueOf(ss[0]));
			tfb.setText(String.valueOf(ss[1]));
		}
		private void doHighLight( ) {
			highlightProspects(this);
		}
		int[] getSuperCellSize( ) {
			int na,nb;
			try {
				na=Integer.parseInt(tfa.getText().trim());
				nb=Integer.parseInt(tfb.getText().trim());
			}catch(NumberFormatException nfe ) {
				return null;
			}
			return new int[]{na,nb};
		}
		void highlightProspectsSub(SuperCellConfiguratorSub target) {
			// Indexes are mapped as (na-1)*maxB+(nb-1), so skip when either list no longer holds
			// maxA*maxB entries, e.g. after a max field changed but the rebuild failed, or a
			// negative limit left it empty.
			if( maxA*maxB != jList.getModel().getSize() ||
				target.maxA*target.maxB != target.jList.getModel().getSize()) return;
			// Lengths come from the na and nb fields, not from the list selection, so a size typed
			// by hand is scored too.
			double[] myLen=getLen();
			int[] mySup=getSuperCellSize();
			logger.debug("my supercell size : "+mySup[0]+"x"+mySup[1]+
				" and length of cell "+myLen[0]+" "+myLen[1]);
			double[] mis=new double[target.maxA*target.maxB];
			int count=0;
			ArrayList<Integer> close=new ArrayList<Integer>();
			for( int i=0; i<target.maxA; i++ ) {
				for( int j=0; j<target.maxB; j++ ) {
					int[] sup=new int[] {i+1,j+1};
					double[] yourLen=target.getLen(sup);
					// mean relative length difference of the a and b axes
					double mismatch=0.0;
					for( int k=0; k<2; k++ ) {
						// Dividing by the longer length keeps each term at most 1. For example,
						// 6.0 vs 5.8 gives 0.2/6.0 = 0.0333 and 6.0 vs 6.3 gives 0.3/6.3 = 0.0476,
						// which average to 0.0405 and pass the default 0.1 threshold.
						double avlen=Math.max(myLen[k],yourLen[k]);
						double diff=Math.abs(myLen[k]-yourLen[k]);
						mismatch+=diff/avlen;
					}
					mismatch*=0.5;
					mis[count]=mismatch;
					if( mismatch<thres ) {
						logger.debug("target supercell size: "+sup[0]+"x"+sup[1]+
							" and length of cell "+yourLen[0]+" "+yourLen[1]+
							"; mismatch : "+mismatch);
						logger.debug("thres thres "+thres);
						close.add(Integer.valueOf(count));
					}
					count++;
				}
			}
			count=0;
			
			// Clears this panel's scores so that only the other list shows mismatches, all
			// measured against this selection.
			for( int i=0; i<maxA; i++ ) {
				for( int j=0; j<maxB; j++ ) {
					SuperCellSize small=jList.getModel().getElementAt(count);
					small.setMissMatch(null);
					count++;
				}
			}
			// Every target entry gets its score, not only the entries under the threshold.
			for( int i=0; i<mis.length; i++ ) {
				SuperCellSize small=target.jList.getModel().getElementAt(i);
				small.setMissMatch(Double.valueOf(mis[i]));
			}
			int[] ints=new int[close.size()];
			for( int i=0; i<close.size(); i++ ) {
				ints[i]=close.get(i).intValue();
			}
			// detach listeners so the programmatic selection does not trigger highlighting in turn
			ListSelectionListener[] listeners=target.jList.getListSelectionListeners();
			for( ListSelectionListener l : listeners ) {
				target.jList.removeListSelectionListener(l);
			}
			target.jList.setSelectedIndices(ints);
			if( ints.length>0) {
				// Scrolls in proportion to the first match: a bar maximum of 2000 and index 23 out
				// of 100 entries gives 2000*23/100 = 460.
				int vpos=target.scrPane.getVerticalScrollBar().getMaximum()*ints[0]/(target.maxA*target.maxB);
				logger.debug("vpos "+vpos);
				logger.debug("max "+target.scrPane.getVerticalScrollBar().getMaximum());
				target.scrPane.getVerticalScrollBar().setValue(vpos);
				// With exactly one match, its size is copied into the target's na and nb fields,
				// and their caret listener then updates the caller; with several matches those
				// fields are left as they are.
				if( ints.length==1 ) {
					target.setSuperCellSize();
				}
			}
			for( ListSelectionListener l : listeners ) {
				target.jList.addListSelectionListener(l);
			}
			target.repaint();
			repaint();
		}

		private double[][] getLatVec( ) {
			return latvec;
		}
		private double[][] getLatVec( int[] sup ) {
			return SuperCellConfigurator.getLatVec(sup,latvec);
		}
		/**
		 * Length of each scaled vector from its first two components only; for example, a = (3, 4)
		 * with na = 2 gives 10.
		 */
		private double[] getLen( int[] sup ) {
			double[][] latvec=getLatVec(sup);
			double[] ret=new double[2];
			for( int i=0; i<2; i++ ) {
				ret[i]=0.0;
				for( int j=0; j<2; j++ ) {
					ret[i]+=latvec[i][j]*latvec[i][j];
				}
				ret[i]=Math.sqrt(ret[i]);
			}
			return ret;
		}
		/**
		 * Returns null when na or nb does not parse.
		 */
		private double[] getLen( ) {
			int[] sup=getSuperCellSize();
			if( sup== null ) return null;
			return getLen(sup);
		}
	}
	/**
	 * Scales row i by sup[i] and keeps only the first two components of the first two vectors; for
	 * example, a = (3, 0, z) with sup {2, 1} becomes (6, 0).
	 */
	static double[][] getLatVec( int[] sup, double[][] latvec) {
		double[][] ret=new double[2][2];
		for( int i=0; i<2; i++ ) {
			for( int j=0; j<2; j++ ) {
				ret[i][j]=latvec[i][j]*sup[i];
			}
		}
		return ret;
	}

	SuperCellConfigurator(SuperCellConfiguratorCaller caller ) {
		super("configure the super cell size for cyrstal 1 & 2", new Dimension(800,550) );
		props = PropertiesManager.getGlobalProperties(1, true );
		logger = Logger.getLogger(SuperCellConfigurator.class.getName());
		thres=props.getDoubleProperty("supercell_configurator_thres", 0.1 );
		this.caller=caller;
		latvec1=caller.getLattice1();
		latvec2=caller.getLattice2();
		// Without both lattices the frame is disposed and init never runs, so no widgets are
		// created.
		if( latvec1==null || latvec2==null ) {
			logger.error("invalid lattice");
			dispose();
			return;
		}else {
			logger.debug("cell vector for crystal 1");
			// Rows are read as three-component vectors, so each lattice has to be at least 3x3.
			for( int i=0; i<3; i++ ) {
				logger.debug(latvec1[i][0]+" "+latvec1[i][1]+" "+latvec1[i][2]);
			}
			logger.debug("cell vector for crystal 2");
			for( int i=0; i<3; i++ ) {
				logger.debug(latvec2[i][0]+" "+latvec2[i][1]+" "+latvec2[i][2]);
			}
		}
		init();
	}

	private void init() {
		Container container=getContentPane();
		container.setLayout(new BorderLayout());
		tfthres=new JTextField(10);
		tfthres.setHorizontalAlignment(JTextField.CENTER);
		// Shown as a percent, so the default 0.1 appears as 10.0.
		tfthres.setText(String.valueOf(thres*100.0));
		JPanel pthres=new JPanel();
		pthres.setBorder(new TitledBorder("threshold"));
		pthres.add(tfthres);
		pthres.add(new JLabel(" %"));
		container.add(pthres, BorderLayout.NORTH);
		

		JPanel pp=new JPanel();
		pp.setLayout(new BoxLayout(pp,BoxLayout.Y_AXIS ));
		JPanel p=new JPanel();
		p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS ));
		p.setBorder(new TitledBorder("ab-axis"));
		crys1=new SuperCellConfiguratorSub("crystal1", latvec1);
		crys2=new SuperCellConfiguratorSub("crystal2", latvec2);
		p.add(crys1);
		p.add(crys2);
		pp.add(p);
		JPanel pc=new JPanel();
		pc.setBorder(new TitledBorder("c-axis"));
		pc.setLayout(new GridLayout(1,2));
		pp.add(pc);
		tfc1=new JTextField(10);
		tfc1.setHorizontalAlignment(JTextField.CENTER);
		tfc1.setText("1");
		tfc2=new JTextField(10);
		tfc2.setHorizontalAlignment(JTextField.CENTER);
		tfc2.setText("1");
		// Changing either c multiplier resends all sizes and refreshes both c-length labels.
		CaretListener cl=new CaretListener() {
			public void caretUpdate(CaretEvent e ) {
				setSuperCellSizeToCaller();
				setC1C2Label();
			}
		};
		tfc1.addCaretListener(cl);
		tfc2.addCaretListener(cl);
		JPanel pc1=new JPanel();
		pc1.setBorder(new TitledBorder("crystal1"));
		pc1.add(tfc1);
		labelc1=new JLabel();
		pc1.add(labelc1);
		JPanel pc2=new JPanel();
		pc2.setBorder(new TitledBorder("crystal2"));
		pc2.add(tfc2);
		pc.add(pc1);
		pc.add(pc2);
		labelc2=new JLabel();
		pc2.add(labelc2);
		setC1C2Label();

		container.add(pp,BorderLayout.CENTER);

		JPanel pbtn=new JPanel();
		JButton close=new JButton("close");
		pbtn.add(close);

		container.add(pbtn,BorderLayout.SOUTH);

		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e ){
				dispose();
			}
		});

		tfthres.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				double t=0.0;
				try {
					// Out-of-range or unparseable input keeps the previous threshold. A valid
					// value such as 5 becomes 0.05, and it only affects the next highlighting.
					t=Double.parseDouble(tfthres.getText().trim());
					if( t>100.0 || t<0.0 ) {
						logger.error("enter value between 0 and 100");
						return;
					}
				}catch( NumberFormatException nfe ) {
					return;
				}
				thres=t*0.01;
				logger.debug("new threshold "+thres);
			}
		});
		// Index 0 was already selected without firing a listener. Moving to 1 and then back forces
		// two selection events, and the last one fills crystal 1's fields with 1x1 and scores
		// crystal 2 against it.
		crys1.setSelectedIndex(1);
		crys1.setSelectedIndex(0);
	}
	/**
	 * Shows the length of the third lattice vector times its c multiplier; for example, (0, 0, 5)
	 * with c = 2 shows c = 10.000. The labels stay unchanged if a c field does not parse.
	 */
	private void setC1C2Label( ){
		double len1=0.0,len2=0.0;
		int[] c1c2=getC1C2();
		if( c1c2== null ) return;
		for( int i=0; i<3; i++ ) {
			len1+=latvec1[2][i]*latvec1[2][i]*c1c2[0]*c1c2[0];
			len2+=latvec2[2][i]*latvec2[2][i]*c1c2[1]*c1c2[1];
		}
		len1=Math.sqrt(len1);
		len2=Math.sqrt(len2);
		labelc1.setText("c = "+form.format(len1));
		labelc2.setText("c = "+form.format(len2));
	}
	/**
	 * The panel whose selection changed is the source, and the other panel is the one scored.
	 */
	private void highlightProspects(SuperCellConfiguratorSub source ) {
		SuperCellConfiguratorSub target=crys1;
		if( target==source ) target=crys2;
		source.highlightProspectsSub(target);
	}
	/**
	 * Returns null when either c field is not an integer.
	 */
	private int[] getC1C2( ) {
		int c1=0,c2=0;
		try {
			c1=Integer.parseInt(tfc1.getText().trim());
			c2=Integer.parseInt(tfc2.getText().trim());
		}catch( NumberFormatException nfe ) {
			return null;
		}
		return new int[]{c1,c2};
	}

	/**
	 * Each triple is {na, nb, c}; nothing is sent while any of the six fields fails to parse.
	 */
	private void setSuperCellSizeToCaller() {
		int[] sup1=crys1.getSuperCellSize();
		int[] sup2=crys2.getSuperCellSize();
		if( sup1==null || sup2 ==null ) return;
		int[] c1c2=getC1C2();
		if( c1c2== null ) return;
		int[] s1=new int[] { sup1[0],sup1[1],c1c2[0] };
		int[] s2=new int[] { sup2[0],sup2[1],c1c2[1] };
		caller.setSuperCellSize(s1,s2);
	}
}
