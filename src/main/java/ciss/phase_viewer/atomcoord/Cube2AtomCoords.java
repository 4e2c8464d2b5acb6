/*
 * Reads a volumetric cube file into an AtomCoords and one VolumetricData per data set found in it.
 * getAtomCoords streams the file line by line, and the lineCount field routes each line. Header
 * lines go through parseLine into the origin, grid, cell and atom fields. An orbital-index line is
 * read next when the atom count was negative. Every later token is then collected as a density
 * value, and createAtomCoords builds the cell, atoms and densities from these fields.
 * getChargeDensities only has data after getAtomCoords has run, and getAtomCoords does not reset
 * the counter, flags or vectors it fills.
 */
package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.ElementInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Cube2AtomCoords {
	private Logger logger = Logger.getLogger(Cube2AtomCoords.class.getName());
	private String fileName;
	private AtomCoords coords;
	private boolean atomParseEnd = false;
	private Vector densityVector = new Vector();
	private float chargeDensity[][];
	private String title = "";
	private String comment = "";
	/**
	 * Zero-based index of the current line, counting the title and comment lines; parseLine uses
	 * it to pick which header field a line fills.
	 */
	private int lineCount;

	public Cube2AtomCoords(String fileName)
	{
		this.fileName = fileName;
	}
	
	public AtomCoords getAtomCoords()
	{
		
		if(coords == null)	{
			coords = new AtomCoords();
			coords.isCart(true);
			coords.setUnit(AtomCoords.BOHR);
		}
		FileReader freader = null;
		BufferedReader breader = null;
		try{
			freader = new FileReader(fileName);
			breader = new BufferedReader(freader);
			this.title = breader.readLine();
			this.comment = breader.readLine();
			breader.close();
			breader = new BufferedReader(new FileReader(this.fileName));
			String line;
			while((line = breader.readLine()) != null){
				// molecularOrbitalParseEnd starts true, so a file with a positive atom count goes
				// straight from the last atom line to density values.
				if(atomParseEnd && molecularOrbitalParseEnd){
					String[] density = line.trim().split("\\s+");
					if(density != null){
						for(int i = 0; i < density.length; i++){
							densityVector.addElement(density[i]);
						}						
					}
				}else if(atomParseEnd && isMolecularOrbital){
					molecularOrbitalParseEnd = true;
					// The first token is the number of orbitals; every token after it is kept as an
					// orbital index.
					String[] molorbs = line.trim().split("\\s+");
					molinds = new Vector();
					if(molorbs.length >= 2) {
						for(int i = 1; i < molorbs.length; i++) {
							molinds.add(molorbs[i]);
						}
					}
				}else{
					parseLine(line.trim());
				}
				lineCount++;
			}		
		}catch(IOException ioe){
			logger.error("error in parsing file: "+this.fileName);
			ioe.printStackTrace();
			return null;
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			try{
				breader.close();
				freader.close();
			}catch (Exception e){}
	    }
		
		this.createAtomCoords();
		return coords;
	}
	
	private void createChargeDensityArray()
	{
		if(this.densityVector.size() == 0){
			logger.warn("no charge info found.");
			return;
		}
		logger.debug("number of 'density points': "+this.densityVector.size());
		// Values are cut into rows of n1*n2*n3. For example, a 10x10x10 grid with 2000 values
		// gives 2 rows, and any tail shorter than a full row is dropped. Orbital files list the
		// values of all orbitals for each grid point in turn, so row i takes every
		// nchargedata-th value from i on.
		int nchargedata = (this.densityVector.size()/numdensitydata); 
		
		this.chargeDensity = new float[nchargedata][numdensitydata];
		int count = 0;
		try{
			// For an orbital file with 2 orbitals on 3 grid points, nchargedata is 2, and row 1
			// takes indices 1, 3 and 5.
			for(int i = 0; i < nchargedata; i++){
				for(int j = 0; j < numdensitydata; j++){
					// 'D' is the Fortran exponent letter, so "1.5D-03" parses as 1.5E-03. A bad value
					// drops the whole array, so no density is built.
					int index = isMolecularOrbital ? j*nchargedata+i : count;
					this.chargeDensity[i][j] = Float.parseFloat(((String)densityVector.elementAt(index)).replace('D','E'));
					count++;
				}
			}			
		}catch(NumberFormatException exc){
			logger.error("found non-float value for charge density.");
			this.chargeDensity = null;
			return;
		}
	}
	
	
	private Vector vdatas = new Vector();
	private int numAt;
	/**
	 * create AtomCoords using values collected from file.
	 */
	private void createAtomCoords()
	{
		// Each cell vector is the step vector times its point count, divided back into bohr
		// because coords was set up in BOHR.
		String strcell[][] = new String[3][3];
		for(int i = 0; i < 3; i++){
			for(int j = 0; j < 3; j++){
				// 0.52917725 is the Bohr radius in angstrom
				strcell[i][j] = String.valueOf(deltaCell[i][j]*nCell[i]/0.52917725f);
			}
		}
		Cell cell = new Cell(strcell[0],strcell[1],strcell[2]);
		this.coords.setCell(cell);
		
		// Atom positions are shifted by the origin, so the first grid point sits at the cell
		// origin.
		for(int i = 0; i < numAt; i++){
			double[] tmp=new double[3];
			for(int j=0;j<3;j++){
				tmp[j]=(double)this.atomPos[i][j]-this.origin[j];
			}
			Atom atom = new Atom(this.elementName[i],tmp);
			atom.setNumValenceElectrons((int)this.numValenceElectrons[i]);
			this.coords.getAtomList().addAtom(atom);
		}
		this.coords.convert(AtomCoords.TO_CART, AtomCoords.TO_ANG);
		this.createChargeDensityArray();
		if(chargeDensity == null) {
			return;
		}
		
		// Every data set is passed to setChargeDensity in turn, so coords keeps the last one,
		// while vdatas keeps all in file order.
		for(int i = 0; i < chargeDensity.length; i++) {
			try {
				vdata = new VolumetricData(chargeDensity[i], nCell, deltaCell, origin);
			}catch(Exception e) {
				e.printStackTrace();
			}
			coords.setChargeDensity(vdata);
			if(isMolecularOrbital) {
				vdata.setMode(VolumetricData.MOLECULAR_ORBITAL);
				vdata.addMolecularOrbitalIndex(molinds.get(i));
			}
			vdatas.add(vdata);
		}
	}
	
	/**
	 * Needs at least one density; with an empty vdatas the index 0 access throws.
	 */
	public VolumetricData getChargeDensity()
	{
		return getChargeDensities()[0];
	}
	public VolumetricData[] getChargeDensities() {
		VolumetricData vd[] = new VolumetricData[vdatas.size()];
		for(int i = 0; i < vd.length; i++) {
			vd[i] = (VolumetricData)vdatas.get(i);
		}
		return vd;
		
	}
	private int nCell[] = new int[3];
	private float deltaCell[][] = new float[3][3];
	private float numValenceElectrons[];
	private float atomPos[][];
	private String elementName[];
	private float origin[] = new float[3];
	/**
	 * Sized from numAt after parseFirstRow has made it positive; parseAtoms writes into these
	 * arrays by line offset.
	 */
	private void allocateArrays()
	{
		this.numValenceElectrons = new float[this.numAt];
		this.atomPos = new float[this.numAt][3];
		this.elementName = new String[this.numAt];
	}
	private void parseLine(String line) throws IOException
	{
		if(lineCount <= 1){
			return;
		}else if(lineCount == 2){
			if(!parseFirstRow(line.split("\\s+"))){
				throw new IOException();
			}
			return;
		}else if(lineCount >= 3 && lineCount <= 5){
			if(!parseCell(line.split("\\s+"))){
				throw new IOException();
			}
			return;
		}else if(lineCount >= 6 && lineCount < 6 + this.numAt){
			if(!parseAtoms(line.split("\\s+"))){
				throw new IOException();
			}
			if(lineCount == this.numAt+5){
				this.atomParseEnd = true;
			}
			return;
		}
	}
	
	/**
	 * Needs at least five tokens: atomic number, a value stored as the valence electron count,
	 * then x, y and z.
	 */
	private boolean parseAtoms(String[] arline)
	{
		if(arline.length < 5){
			return false;
		}
		int atnum = 0;
		try{
			// The atomic number is parsed as a float and truncated, so "8.0" gives 8.
			atnum = (int)Float.parseFloat(arline[0]);
			this.numValenceElectrons[lineCount-6] = Float.parseFloat(arline[1]);
			for(int i = 0; i < 3; i++){
				this.atomPos[lineCount - 6][i] = Float.parseFloat(arline[i + 2]);
			}
		}catch(NumberFormatException nfe){
			nfe.printStackTrace();
			return false;
		}catch(ArrayIndexOutOfBoundsException aiobe){
			aiobe.printStackTrace();
			return false;
		}
		
		ElementInfo ei = ElementInfo.getElementInfo();
		this.elementName[this.lineCount - 6] = ei.getSymbolFromNumber(atnum); 
		return true;
	}
	
	private boolean isMolecularOrbital = false;
	private boolean molecularOrbitalParseEnd = true;
	private Vector molinds;
	private boolean parseFirstRow(String[] arline)
	{ 
		if(arline.length < 4){
			return false;
		}
		String num = arline[0];
		try{
			numAt = Integer.parseInt(num);
			// a negative atom count marks a molecular orbital file
			if(numAt < 0) {
				isMolecularOrbital = true;
				molecularOrbitalParseEnd = false;
				numAt *= -1;
			}
		}catch(NumberFormatException nfe){
			logger.error("invalid numAt.");
			return false;
		}
		// Allocation happens after the sign flip, so the arrays get the absolute atom count.
		this.allocateArrays();
		try{
			origin[0] = Float.parseFloat(arline[1]);
			origin[1] = Float.parseFloat(arline[2]);
			origin[2] = Float.parseFloat(arline[3]);
		}catch(NumberFormatException nfe){
			logger.error("invalid origin.");
			return false;
		}
		return true;
	}
	/**
	 * Product of the three grid counts, so 10, 10 and 10 give 1000 values per data set; it starts
	 * at 1 for that reason.
	 */
	private int numdensitydata = 1;
	private VolumetricData vdata;

	private boolean parseCell(String[] arline)
	{
		if(arline.length < 4){
			return false;
		}
		// A positive count takes the step in bohr and scales it to angstrom; a negative count
		// keeps the step as written and is made positive.
		float factor = 0.52917725f;
		try{
			nCell[lineCount - 3] = Integer.parseInt(arline[0]);
			if(nCell[lineCount - 3] < 0) {
				factor = 1.0f;
				nCell[lineCount - 3] *= -1;
			}
			numdensitydata *= nCell[lineCount - 3];
			for(int i = 0; i < 3; i++){
				deltaCell[lineCount - 3][i] = Float.parseFloat(arline[i + 1]) * factor;
			}
		}catch(NumberFormatException npe){
			npe.printStackTrace();
			return false;
		} catch (ArrayIndexOutOfBoundsException aiob){
			aiob.printStackTrace();
			return false;
		}
		return true;
	}
}
