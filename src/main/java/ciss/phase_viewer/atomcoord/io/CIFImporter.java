/*
 * Imports a CIF file through the Pmodel library into one AtomCoords in cartesian angstrom.
 * createOptionsPanel runs first in the intended flow: it asks which data block to read and, when
 * the space group comes from its table number, which setting to use. It keeps both in fields and
 * then notifies the listener. getAtomCoordsFrom rereads the file with those fields, builds the
 * space group and lattice, and turns the fractional positions into cartesian ones. It returns null
 * on any Pmodel failure.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomList;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.pmodel.Cif;
import ciss.phase_viewer.atomcoord.pmodel.Pmodel;
import ciss.phase_viewer.atomcoord.pmodel.PmodelException;
import ciss.phase_viewer.atomcoord.pmodel.SpaceGroup;
import ciss.phase_viewer.mainpanel.Desk;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link Importer} for CIF files,
 * using the Pmodel library.
 */
public class CIFImporter implements Importer {
	private Logger logger = Logger.getLogger(CIFImporter.class.getName());

	/**
	 * Returns null when Pmodel fails, which createOptionsPanel treats the same as a file with no
	 * blocks.
	 */
	private String[] getCIFBlockTitles(String cifFile) {
		try {
			return Cif.getDataBlockTitle(cifFile);
		} catch (PmodelException e1) {
			e1.printStackTrace();
			return null;
		}
	}
	/**
	 * parsing CIF file.
	 * returns null on failure.
	 * ChargeDensity is not parsed.
	 */
	public AtomCoords[] getAtomCoordsFrom(String fileName) {
		logger.info("parsing cif file... " + fileName);
		Pmodel pmodel = new Pmodel();
		try {
			// selectedData is the one-based block number chosen in createOptionsPanel and is 1
			// until then.
			pmodel.readCIF(fileName, this.selectedData);
		} catch (PmodelException e1) {
			e1.printStackTrace();
			logger.error("failed to read CIF : " + fileName);
			return null;
		}
		// Listed symmetry operations take priority; only with one or none is the table number used
		// with the chosen setting, and with neither the import fails.
		if (pmodel.getNumSymmetryEquivPosInCif() > 1) {
			try {
				pmodel.makeSpaceGroup();
			} catch (PmodelException e) {
				logger.error("failed to generate space group from CIF : " + fileName);
				return null;
			}
		} else if (pmodel.getIntTablesNum() > 0) {
			try {
				pmodel.makeSpaceGroup(this.selectedChoice);
			} catch (PmodelException e) {
				logger.error("failed to generate space group from CIF : " + fileName);
				return null;
			}
		} else {
			logger.error("cannot detect symmetry informations");
			return null;
		}
		
		try {
			pmodel.makeLattice();
		} catch (PmodelException e) {
			e.printStackTrace();
			logger.error("failed to generate lattice from CIF : " + fileName);
			return null;
		}
		
		String[] symbols = pmodel.getSymbol();
		boolean hasNumbers = false;
		for(int i = 0; i < symbols.length; i++) {
			// Symbols such as "Fe1" or "O2" contain digits, which triggers the question to the
			// user.
			if(symbols[i].matches(".*\\d+.*")) {
				hasNumbers = true;
				break;
			}
		}
		boolean strip = false;
		if(hasNumbers)
			strip = JOptionPane.showInternalConfirmDialog(
					Desk.getDesktop().getSelectedFrame(), "strip numbers from symbol?", 
					"strip numbers", JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION ? true: false;
		
		AtomCoords coords = new AtomCoords();
		coords.isCart(true);
		coords.setUnit(AtomCoords.ANGSTROM);
		AtomList list = coords.getAtomList();
		
		double cellVec[][] = pmodel.getCellVec();
		double[] av = new double[3];
		double[] bv = new double[3];
		double[] cv = new double[3];
		for (int i = 0; i < 3; i++) {
			av[i] = cellVec[0][i];
			bv[i] = cellVec[1][i];
			cv[i] = cellVec[2][i];
		}
		Cell cellv = new Cell(av, bv, cv);
		coords.setCell(cellv);
		
		// The loop assumes symbols and fposs each have at least NumAt entries.
		int NumAt = pmodel.getNumberOfAtoms();
		double fposs[][] = pmodel.getInternalPosition();
		for (int i = 0; i < fposs.length; i++) {
			logger.debug("fractional pos " + i + " " + fposs[i][0] + ", " + fposs[i][1] + ", " + fposs[i][2]);
		}
		for (int i = 0; i < NumAt; i++) {
			String element = symbols[i];
			if (strip) {
				// "Fe12" becomes "Fe", and "O(2)" splits on digits to "O(" and then on the
				// parenthesis to "O".
				element = element.split("\\d+")[0].split("\\(")[0];
			}
			logger.debug("atom :" + i + " name: " + element);
			double cpos[] = new double[3];
			for (int j = 0; j < 3; j++) {
				cpos[j] = 0.0;
				for (int k = 0; k < 3; k++) {
					// Each cartesian component sums fraction k times cell vector k, so fraction
					// (0.5, 0, 0) with a = (4, 0, 0) gives (2, 0, 0).
					cpos[j] += cellVec[k][j] * fposs[i][k];
				}
			}
			Atom at = new Atom(element, cpos);
			list.addAtom(at);
		}
		logger.debug(list);
		return new AtomCoords[] { coords };
	}
	/**
	 * returns "CIF"
	 */
	public String getType() {
		return "CIF";
	}
	/**
	 * returns CIFFileFilter for (*.cif) files.
	 */
	public FileFilter getFileFilter() {
		return new CIFFileFilter();
	}

	/**
	 * file filter for cifs.
	 */
	static class CIFFileFilter extends FileFilter {
		/**
		 * Directories are accepted so the chooser can still browse into them; the name is
		 * lowercased, so "A.CIF" passes too.
		 */
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			String fileName = f.getName().toLowerCase();
			if (fileName != null) {
				if (fileName.endsWith(".cif")) {
					return true;
				}
				return false;
			}
			return false;
		}

		public String getDescription() {
			return "Crystallographic Information File (*.cif)";
		}
	}

	public boolean hasOptions() {
		return true;
	}
	private int selectedData = 1;
	private int selectedChoice = 0;

	public void createOptionsPanel(boolean isheavy,
			final PropertyChangeListener listener, String fileName) {
		String[] titles = getCIFBlockTitles(fileName);
		// With no readable block titles selectedData becomes 0, which is what Pmodel is then
		// given.
		if (titles == null || titles.length == 0) {
			this.selectedData = 0;
		} else {
			if (titles.length == 1) {
				this.selectedData = 1;
			} else {
				Object ret = JOptionPane.showInternalInputDialog(Desk.getDesktop()
						.getSelectedFrame(), "select data", "select data",
						JOptionPane.INFORMATION_MESSAGE, null, titles, titles[0]);
				if (ret != null) {
					for (int i = 0; i < titles.length; i++) {
						// The dialog returns one of the passed array elements, so the identity
						// comparison finds its one-based position.
						if (titles[i] == ret)
							this.selectedData = i + 1;
					}
				}
			}
		}
		
		Pmodel pmodel = new Pmodel();
		try {
			pmodel.readCIF(fileName, this.selectedData);
		} catch (PmodelException e1) {
			e1.printStackTrace();
			// The listener is called with null on both the failure and the success path, so the
			// caller continues either way.
			listener.propertyChange(null);
			return;
		}
		
		// This is the same case in which getAtomCoordsFrom uses selectedChoice; the choices
		// offered are 0 up to maxChoice minus 1.
		if (pmodel.getNumSymmetryEquivPosInCif() <= 1 && pmodel.getIntTablesNum() > 0) {
			int maxChoice = SpaceGroup.getMaxChoice(pmodel.getIntTablesNum());
			if (maxChoice > 1) {
				Integer[] choices = new Integer[maxChoice];
				for (int i = 0; i < maxChoice; i++) {
					choices[i] = new Integer(i);
				}
				Object ret = JOptionPane.showInternalInputDialog(
						Desk.getDesktop().getSelectedFrame(), "select choice", 
						"select choice", JOptionPane.INFORMATION_MESSAGE, null, 
						choices, choices[0]);
				if(ret != null) {
					this.selectedChoice = (Integer)ret;
				}
			}
		}
		
		
		listener.propertyChange(null);
	}
	public void setOptions(HashMap opt) {
	}
	public boolean isImportable(String fileName) {
		// Checked here because CIFFileFilter accepts directories.
		if (new File(fileName).isDirectory()) {
			return false;
		}
		return getFileFilter().accept(new File(fileName));
	}
	public String getDefaultFileName() {
		return "coord.cif";
	}
}
