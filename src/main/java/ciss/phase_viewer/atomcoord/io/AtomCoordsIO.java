package ciss.phase_viewer.atomcoord.io;

import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

/**
 * Basic interface shared by importers and exporters of AtomCoords.
 *  
 * @see ciss.phase_viewer.atomcoord.io.Importer
 * @see ciss.phase_viewer.atomcoord.io.Exporter
 */
public interface AtomCoordsIO {
	/**
	 * returns type of importer/exporter.
	 * for CIFImporter,"CIF".
	 */
	public String getType();
	/**
	 * returns FileFilter for this importer, used for File chooser.
	 * @return FileFilter for this importer.
	 */
	public FileFilter getFileFilter();
	/**
	 * returns if this importer has options or not.
	 * @return true if this importer has options.
	 */
	public boolean hasOptions();
	/**
	 * create Optionspanel.
	 * @param heavy flag telling that the total load is heavy.
	 * @param l PropertyChangeListener which is notified when the options
	 * are set up.
	 * @param fileName name of the selected file.
	 */
	public void createOptionsPanel(boolean heavy, PropertyChangeListener l, String fileName);
	/**
	 * set options.
	 * @param opt HashMap which contains options.
	 */
	public void setOptions(HashMap opt);
	
	/**
	 * Suggested file name for this format; the CIF importer and exporter both return "coord.cif".
	 * The shown implementations return a fixed name, independent of options or of the file last
	 * read or written.
	 */
	public String getDefaultFileName();
	/**
	 * URL to definition(s) of supported AtomCoordsIO Classes.
	 */
	public static final URL SUPPORTED_FILETYPE = 
		AtomCoordsIO.class.getResource("/ciss/phase_viewer/atomcoord/io/supported.xml");

}
