/*
 * Writes one or more AtomCoords frames into a single CIF file, one data block per frame named
 * data_frame0, data_frame1 and so on. Each block is written in P1 with the cell lengths and angles
 * followed by fractional positions, so no symmetry is needed to rebuild the atoms. Frames are
 * written in order, and the public method stops with false at the first frame whose cell cannot be
 * read as two rows of three numbers.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.io.CIFImporter.CIFFileFilter;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * implementation of {@link Exporter} for CIF output operation. 
 */
public class CIFExporter implements Exporter {
	private Logger logger = Logger.getLogger(CIFExporter.class.getName());

	/**
	 * Returns false if the file cannot be opened or any frame fails; the writer is closed on each
	 * path, leaving the frames already printed in the file.
	 */
	public boolean writeAtomCoordsTo(AtomCoords[] coords, String fileName) {
		int nframe = coords.length;
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new File(fileName));
		} catch(FileNotFoundException fnf) {
			return false;
		}
		for(int i = 0; i < nframe; i++) {
			AtomCoords coor = coords[i];
			boolean ret = writeAtomCoordsTo(coor, writer, i);
			if(!ret) {
				writer.close();
				return false;
			}
		}
		writer.close();
		return true;
		
	}
	/**
	 * The index i is used only to name the data block.
	 */
	private boolean writeAtomCoordsTo(AtomCoords coor, PrintWriter writer, int i) 
	{
		
		writer.println("data_frame"+String.valueOf(i));
		// Row 0 holds the three lengths and row 1 the three angles, as printed below.
		double[][] latvec = coor.getCell(Cell.CELL_ABC).getDouble();
		if(latvec == null || latvec.length != 2 || 
		   latvec[0].length != 3 || latvec[1].length != 3) {
			return false;
		}
		// The positions are converted on the object from getCopy; the cell lines use latvec, which
		// was read from coor before.
		AtomCoords coo = coor.getCopy();
		coo.convertCell(Cell.CELL_ABC); 
		coo.convert(AtomCoords.TO_INTERNAL, AtomCoords.TO_ANG);

        // P1 is the space group with only the identity, so every atom must be listed in the loop.
        writer.println("_symmetry_cell_setting triclinic");
        writer.println("_symmetry_space_group_name_H-M  'P1'");
        writer.println("_symmetry_Int_Tables_number  1");
		writer.println("_cell_length_a "+String.valueOf(latvec[0][0]));
		writer.println("_cell_length_b "+String.valueOf(latvec[0][1]));
		writer.println("_cell_length_c "+String.valueOf(latvec[0][2]));
	    writer.println("_cell_angle_alpha "+String.valueOf(latvec[1][0]));
		writer.println("_cell_angle_beta  "+String.valueOf(latvec[1][1]));
		writer.println("_cell_angle_gamma "+String.valueOf(latvec[1][2]));

		int nat = coo.getNumAt();
		writer.println("loop_");
		writer.println("    _atom_site_label");
		writer.println("    _atom_site_fract_x");
		writer.println("    _atom_site_fract_y");
		writer.println("    _atom_site_fract_z");
		writer.println("    _atom_site_type_symbol");
		writer.println("    _atom_site_occupancy");

		for(int iat = 0; iat < nat; iat++) {
			Atom atom = coo.getAtomList().getAtomAt(iat);
			String elem = atom.getElementName();
			String[] pos = atom.getPos();
			// The element name fills both the label and the type symbol, and each site gets
			// occupancy 1.
			writer.println(elem+" "+pos[0]+" "+pos[1]+" "+pos[2]+" "+elem+" "+"1");
		}
		return true;
	}
	public void createOptionsPanel(boolean heavy, PropertyChangeListener listener, String fileName)
	{}
	
	/**
	 * returns false.
	 */
	public boolean hasOptions()
	{
		return false;
	}
	/**
	 * returns "CIF".
	 */
	public String getType()
	{
		return "CIF";
	}
	/**
	 * returns CIFFileFilter (*.cif)
	 */
	public FileFilter getFileFilter()
	{
		return new CIFFileFilter();
	}
	public void setOptions(HashMap opt)
	{}	
	public String getDefaultFileName() {
		return "coord.cif";
	}
}
