/*
 * Reads XBS ball-and-stick files into frames of atomic coordinates. getAtomCoordsFrom turns each
 * .bs line starting with "atom" into an atom of the first frame. Marker names such as Gamma and
 * the Cxx names are not atoms, and the line after the first good C01, C02 and C03 markers gives
 * the lattice vectors. If a matching .mv file exists, each "frame" line there starts a new frame
 * whose atoms reuse the first frame's element names in order. The frame choice comes from the
 * FrameCombo built by whichever options window createOptionsPanel last opened; without one, all
 * frames are returned.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.mainpanel.InternalFrameChase;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Importer for xbs file type.
 * 
 */
public class XBSImporter implements Importer{

    private Logger logger = Logger.getLogger(XBSImporter.class.getName());


    private String[] frameChoice = {"first frame", "last frame",
				    "all"};
    private String frame = frameChoice[0];

    private final String ATOM = "atom";
    private final String GAMMA = "Gamma";
    private final String C01 = "C01";
    private final String C02 = "C02";
    private final String C03 = "C03";
    private final String FRAME = "frame";

    // if element name is one of these strings, the element
    // is not toooo much confidence to be a true atom
    private final String[] NOT_ELEM_NAME = {GAMMA, 
					    C01, C02, C03,
					    "C12", "C21", 
					    "C13", "C31", 
					    "C23", "C32",
					    "C123", "C213", "C321"};

    /**
     * Set by createOptionsPanel and called by the options window's ok button, so it must be
     * non-null before ok is pressed.
     */
    private PropertyChangeListener listener;

    /**
     * The .bs file gives the first frame in Cartesian coordinates in angstrom. A .mv file with the
     * same base name in the same directory adds further frames. Null is returned when an atom line
     * is too short or the .bs file cannot be read.
     */
    public AtomCoords[] getAtomCoordsFrom(String path){
	BufferedReader reader = null;

	AtomCoords firstFrame = new AtomCoords();
	firstFrame.setUnit(AtomCoords.ANGSTROM);
	firstFrame.isCart(true);

	try{
	    reader = new java.io.BufferedReader
		(new java.io.FileReader(path));

	    String line = "";
	    
	    AtomList list = firstFrame.getAtomList();
	    
	    String[] avec = null;
	    String[] bvec = null;
	    String[] cvec = null;

	    while ( (line = reader.readLine()) != null) {
		
		line = line.trim();

		// Blank lines and any line not starting with "atom" are skipped.
		if (!line.startsWith(ATOM)) {
		    continue;
		}
		
		String[] array = line.split("\\s+");
		// One short atom line ends the whole import: "atom Si 0.0 0.0" splits into four tokens and
		// the method returns null.
		if (array == null || array.length < 5) {
		    return null;
		}

		// name, x, y, z

		boolean isAtom = true;
		String elemName = array[1];
		// The match is exact and case-sensitive, so "c01" would still be kept as an atom.
		for (int i=0;i<NOT_ELEM_NAME.length;i++) {
		    if (elemName.equals(NOT_ELEM_NAME[i])) {
			isAtom = false;
		    }
		}

		if (isAtom) {
		    String [] co = new String[3];
		    co[0] = array[2];
		    co[1] = array[3];
		    co[2] = array[4];

		    Atom atom = new Atom(elemName, co);
		    list.addAtom(atom);
		}
		
		// Only the first good C01 sets avec, and the line after it is consumed here, so the main
		// loop never sees it even if it starts with "atom". Tokens 2 to 4 are taken: "atom X 5.0
		// 0.0 0.0" gives avec {5.0, 0.0, 0.0}. A following line with fewer than five tokens leaves
		// avec null, so a later C01 can try again.
		if (elemName.equals(C01)){
		    if (avec == null) {
			line = reader.readLine();
			// At end of file this continue lets the loop's next readLine return null and stop.
			if (line == null) {
			    continue;
			}
			line = line.trim();
			array = line.split("\\s+");
			if (array.length >= 5) {
			    avec = new String[3];
			    avec[0] = array[2];
			    avec[1] = array[3];
			    avec[2] = array[4];

			    // parse x, y, z
			    logger.debug("c01: 0: " + array[0] 
					 + " 1: " + array[1] + " 2: " 
					 + array[2] + " 3: " + array[3] 
					 + " 4: " + array[4]);
			    logger.debug("got avec: " 
					 + avec[0] + " " 
					 + avec[1] + " " 
					 + avec[2]);
			}
		    }
		}

		if (elemName.equals(C02)){
		    if (bvec == null) {
			line = reader.readLine();
			if (line == null) {
			    continue;
			}
			line = line.trim();
			array = line.split("\\s+");
			if (array.length >= 5) {
			    bvec = new String[3];
			    bvec[0] = array[2];
			    bvec[1] = array[3];
			    bvec[2] = array[4];

			    // parse x, y, z
			    logger.debug("got bvec: " 
					 + bvec[0] + " " 
					 + bvec[1] + " " 
					 + bvec[2]);
			}
		    }
		}

		if (elemName.equals(C03)){
		    if (cvec == null) {
			line = reader.readLine();
			if (line == null) {
			    continue;
			}
			line = line.trim();
			array = line.split("\\s+");
			if (array.length >= 5) {
			    cvec = new String[3];
			    cvec[0] = array[2];
			    cvec[1] = array[3];
			    cvec[2] = array[4];

			    // parse x, y, z
			    logger.debug("got cvec: " 
					 + cvec[0] + " " 
					 + cvec[1] + " " 
					 + cvec[2]);
			}
		    }
		}


	    } // while 
	    
	    // The cell is set only when all three vectors were found; otherwise the frame has atoms
	    // but no cell.
	    if (avec != null && bvec != null && cvec != null) {
		Cell cell = new Cell(avec, bvec, cvec);
		firstFrame.setCell(cell);
	    }
	    else {
		logger.debug("failed to get cell.");
	    }
	    
	} catch (java.io.IOException ioe){
	    logger.error("failed parse..");
	    return null;
	} finally {
	    // If opening the file failed, reader is null and the catch-all absorbs the close attempt.
	    try {
		reader.close();
	    } catch (Exception exce){}
	}

	// next, check .mv file.
	File file = new File(path);
	String dir = file.getParent();
	// All name parts except the last are joined with their dots, so "a.b.bs" looks for "a.b.mv".
	String name = (new File(path).getName()).trim();

	String[] nameParts = name.split("\\.");
	// split drops trailing empty strings, so "a." also gives one part and no .mv lookup, while
	// ".bs" gives an empty prefix and looks for ".mv".
	if (nameParts.length == 1){ // no extension?
	    return new AtomCoords[]{firstFrame}; // no mv file, so return
	}

	String mvfile_prefix = "";
	for (int i=0;i<nameParts.length-1;i++){
	    mvfile_prefix = mvfile_prefix + (i > 0 ? "." : "") + nameParts[i];
	}

	String mvfile = dir + System.getProperty("file.separator")
	    + mvfile_prefix + ".mv";

	if (!(new File(mvfile).exists())){
	    return new AtomCoords[]{firstFrame};
	}

	// yes, mv file
	// get element name array.
	int numAt = firstFrame.getNumAt();
	// .mv lines carry only positions, so names are taken from the first frame by index.
	String[] elemNames = new String[numAt];
	for (int i=0;i<numAt;i++){
	    elemNames[i] = firstFrame.getAtomList().getAtomAt(i).getElementName();
	}

	int numFrame = 0;
	java.util.Vector frames = new java.util.Vector();
	frames.addElement(firstFrame);

	try{
	    reader = new java.io.BufferedReader
		(new java.io.FileReader(mvfile));

	    String line = "";

	    int icount = 0;
	    AtomCoords tmp = null;
	    while ( (line = reader.readLine()) != null) {
		line = line.trim();
		// A "frame" line starts a new empty frame and resets the atom counter; coordinate lines
		// before the first one have no frame to go into.
		if (line.startsWith(FRAME)){
		    tmp = new AtomCoords();
		    frames.addElement(tmp);
		    icount = 0;
		    numFrame++;
		    continue;
		}

		String array[] = line.split("\\s+");
		// Lines with fewer than three tokens, blanks included, do not count as atoms.
		if (array.length < 3){
		    continue;
		}

		// Lines past numAt are still counted but not added, so they do not push the counter back
		// to numAt.
		if (icount < numAt){
		    Atom atom = new Atom(elemNames[icount], 
					 new String[]{array[0], 
						      array[1], 
						      array[2]});
		    tmp.getAtomList().addAtom(atom);
		}

		icount++;

		// Once exactly numAt coordinate lines are read, the next seven lines are taken, with the
		// 3rd, 5th and 7th holding the a, b and c vectors. Each whole line is split, so every
		// token goes to Cell. At end of file a null line throws, and the frame gets no cell.
		if (icount == numAt){
		    String[] avec = null;
		    String[] bvec = null;
		    String[] cvec = null;
		    try{
			reader.readLine();
			reader.readLine();
			String av = reader.readLine();
			reader.readLine();
			String bv = reader.readLine();
			reader.readLine();
			String cv = reader.readLine();
			avec = av.trim().split("\\s+");
			bvec = bv.trim().split("\\s+");
			cvec = cv.trim().split("\\s+");
		    } catch (Exception exce){}
		    if (avec != null 
			&& bvec != null 
			&& cvec != null ){
			tmp.setCell(new Cell(avec, bvec, cvec));
		    }			
		}
	    }

	} catch (Exception exce){
	    logger.error("failed parse: " + mvfile);
	    exce.printStackTrace();
	} finally {
	    try {
		reader.close();
	    } catch (Exception exce){}
	}

	// select exists only after an options window was opened; getTargetFrame gets the frame count,
	// and a negative result means every frame.
	int targetFrame = -1;
	if (select != null){
	    targetFrame = select.getTargetFrame(frames.size());
	}

	if (targetFrame < 0){
	    AtomCoords[] cds = new AtomCoords[frames.size()];
	    frames.copyInto(cds);
	    return cds;
	}

	// Only the chosen frame is returned, for example frames.get(0) for the .bs frame.
	return new AtomCoords[]{((AtomCoords)frames.get(targetFrame))};
    }

    public boolean hasOptions(){
	return true;
    }

    public String getType(){
	return "XBS file";
    }

    /**
     * Directories are accepted so the chooser can browse. Names are lowercased first, so "X.BS"
     * passes as ".bs".
     */
    public javax.swing.filechooser.FileFilter getFileFilter(){
	return new FileFilter(){
		public boolean accept(File f){
		    if (f.isDirectory()){
			return true;
		    }
		    String fileName = f.getName().toLowerCase();
		    
		    if (fileName != null){
			if (!(fileName.endsWith(".bs") 
			      ||
			      fileName.endsWith(".BS"))){
			    return false;
			}
			return true;
		    }
		    
		    return false;
		}
		
		public String getDescription(){
		    return "XBS file (*.bs)";
		}
	    };
    }
    
    public void createOptionsPanel(boolean isheavy,
				   PropertyChangeListener lnstr,
				   String fileName){
	// Both windows create a new FrameCombo into select, replacing any earlier frame choice.
	listener = lnstr;

	if (!isheavy){
	    new OptionsPanel ();
	}
	else {
	    new OptionsPanelHeavy ();
	}
	
    }

    class OptionsPanel extends InternalFrameChase{
	OptionsPanel(){
	    super("options", true, true, true, true, 
		  new Dimension(200, 150));
	    init();
	}
	
	private void init(){
	    JPanel pchoice = new JPanel();
	    select = new FrameCombo();
	    pchoice.add(select);

	    JPanel btnpanel = new JPanel();
	    JButton ok = new JButton("ok");
	    btnpanel.add(ok);

	    JPanel panel = new JPanel();
	    panel.add(pchoice);
	    panel.add(btnpanel);
	    getContentPane().add(panel);

	    ok.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
			OptionsPanel.this.dispose();
			listener.propertyChange(null);
		    }
		});
	}
    }

    public void setOptions(java.util.HashMap options){
    }

    private FrameCombo select;


    public boolean isImportable(String fileName){
	// A directory is rejected before the filter, which would otherwise accept it.
	if (new File(fileName).isDirectory()){
	    return false;
	}
	return getFileFilter().accept(new File(fileName));
    }   

    /**
     * Uses the two-argument window constructor, then packs and shows itself at the end of init.
     */
    class OptionsPanelHeavy extends InternalFrameChase{

	OptionsPanelHeavy (){
	    super("options", new Dimension(200, 150));
	    init();
	}
	
	private void init(){

	    JPanel pchoice = new JPanel();
	    select = new FrameCombo();
	    pchoice.add(select);

	    JPanel btnpanel = new JPanel();
	    JButton ok = new JButton("ok");
	    btnpanel.add(ok);

	    JPanel panel = new JPanel();
	    panel.add(pchoice);
	    panel.add(btnpanel);
	    getContentPane().add(panel);

	    ok.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent e){
			OptionsPanelHeavy.this.dispose();
			listener.propertyChange(null);
		    }
		});

	    pack();
	    setVisible(true);
	}

    }

    /**
     * No default name is offered for this type.
     */
    public String getDefaultFileName(){
	return null;
    }

}
