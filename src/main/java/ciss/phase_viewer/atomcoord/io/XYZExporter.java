/*
 * Writes frames of coordinates as XYZ text. Each frame is an atom count line, a comment line with
 * the frame index and any cell vectors, then one line per atom with forces when present.
 * setOptions fills the state: a force scale, an output type where XMakeMol inserts "atom_vector"
 * before the forces, and a FrameCombo under FRAME that picks one frame. createOptionsPanel opens
 * the window that receives this exporter and the listener.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;

import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Export Atomic coordinate in XYZ Format. This is a rather
 * default format, so it maybe used in other ways. 
 * In this class, let me assume it is used as XMakeMol interface.
 * 
 */
public class XYZExporter implements Exporter{

    private Logger logger = Logger.getLogger(XYZExporter.class.getName());

    public XYZExporter(){
    }

    public boolean writeAtomCoordsTo(AtomCoords[] coords, String fileName){
	logger.info("exporting atomic coordinates in xyz-format to file " + fileName);

	// Null or empty input returns false before any file is created.
	if (coords == null || coords.length == 0){
	    return false;
	}
	PrintWriter writer = null;

	int numFrame = coords.length;

	// targetFrame persists across calls and starts at 0, so only the first frame is written unless
	// a FrameCombo returns another index. With three frames and index 1, only coords[1] is
	// written, labeled "frame no. 1".
	if (options.get(XYZOptionsPanel.FRAME) != null){
	    targetFrame = ((FrameCombo)options.get(XYZOptionsPanel.FRAME))
		.getTargetFrame(numFrame);
	}

	try{
	    writer = new PrintWriter(new BufferedWriter
		(new FileWriter(fileName)));
	    
	    for (int i=0;i<coords.length;i++){
		// A negative target means every frame is written.
		if (i != targetFrame && targetFrame >= 0){
		    continue;
		}

		logger.info("doing frame no. " + i);
		boolean ret = writeCoordsTo(coords[i], writer, i);
		
		if (!ret)
		    return false;
	    }
	} catch (Exception exc) {
	    logger.error("failed export");
	    exc.printStackTrace();
	    return false;
	} finally{
	    try{writer.close();} catch (Exception exc){}
	}
	// The print writer hides write errors; a failed write or close leaves a truncated file.
	if (writer.checkError()) {
	    logger.error("failed export");
	    return false;
	}
	logger.info("...done");
	return true;
    }

    private boolean writeCoordsTo(AtomCoords coords, PrintWriter writer,
				  int frameIndex){

	String numAt = String.valueOf(coords.getNumAt());

	Cell cell = coords.getCell(Cell.CELL_VEC);

	String strcell = "frame no. " + String.valueOf(frameIndex);
	// Any exception while reading the 3x3 array falls back to the plain frame label, so a bad cell
	// never blocks the atoms.
	if (cell != null) {
	    String[][] array = cell.getCell();
	    try{
		strcell = strcell + " cell: " +
		    array[0][0] + " " + array[0][1] + " " + array[0][2] + " " +
		    array[1][0] + " " + array[1][1] + " " + array[1][2] + " " +
		    array[2][0] + " " + array[2][1] + " " + array[2][2];	    
	    }catch(Exception exc){
		strcell = "frame no. " + String.valueOf(frameIndex);
	    }
	}

	writer.println(numAt);
	writer.println(strcell);

	AtomList list = coords.getAtomList();

	for (int iat = 0; iat < list.size(); iat++){
	    Atom at = list.getAtomAt(iat);
	    String ele = at.getElementName();
	    String[] pos = at.getPos();
	    // Forces are written only with at least three components, each multiplied by the scale:
	    // 0.5 with a scale of 2.0 gives 1.0.
	    double[] dforce = at.getForceDouble();

	    String vector = " ";
	    // Only the XMakeMol type adds the "atom_vector" marker; any other type uses a single
	    // space.
	    if (type.equals(XYZOptionsPanel.XMAKEMOL)){
		vector = " atom_vector ";
	    }

	    if (dforce != null && dforce.length >= 3){
		writer.println(ele + " " 
			       + pos[0] + " " 
			       + pos[1] + " " 
			       + pos[2] + vector 
			       + dforce[0]*doubleforce + " " 
			       + dforce[1]*doubleforce + " " 
			       + dforce[2]*doubleforce);
	    } else {
		writer.println(ele + " " 
			       + pos[0] + " " 
			       + pos[1] + " " 
			       + pos[2]);
	    }
	    
	}

	return true;
    }

    private PropertyChangeListener listener;
    private FrameCombo select;

    public void createOptionsPanel(boolean isheavy,
				   PropertyChangeListener listener,
				   String filename){
	this.listener = listener;
	if (!isheavy){
	    new XYZOptions(this, listener);
	} else {
	    new XYZHeavyOptions(this, listener);
	}
    }

    public boolean hasOptions(){
	return true;
    }

    public String getType(){
	return "XYZ";
    }

    public javax.swing.filechooser.FileFilter getFileFilter(){
	return new XYZFileFilter();
    }

    /**
     * Starts empty, so FRAME is absent and targetFrame stays 0 until setOptions supplies a map.
     */
    private HashMap options = new HashMap();
    private double doubleforce = 1.0;
    private String type = XYZOptionsPanel.GENERIC;
    private int targetFrame = 0;

    public void setOptions(java.util.HashMap options){
	// A null map leaves every earlier setting in place.
	if (options == null){
	    return;
	}

	this.options = options;

	try{
	    // A missing or unparsable FORCE keeps the previous scale; a missing TYPE likewise keeps
	    // the previous type.
	    String sval = options.get(XYZOptionsPanel.FORCE).toString();
	    doubleforce = Double.parseDouble(sval);
	}catch (Exception exc){
	    logger.debug(exc);
	}

	try{
	    type = options.get(XYZOptionsPanel.TYPE).toString();
	}catch (Exception exc){
	}
	logger.debug("type: " + type);

    }

    /**
     * Preselected by the export chooser.
     */
    public String getDefaultFileName(){
	return "coord.xyz";
    }
}
