/*
 * Holds one structure frame: an atom list, a unit cell kept in two forms (slot 0 as three lattice
 * vectors, slot 1 as a, b, c and alpha, beta, gamma), a flag for Cartesian or fractional
 * positions, and a length unit. Positions live as strings inside each Atom, and every conversion
 * parses them, transforms them through the vector cell and writes them back. toCart multiplies
 * fractional rows by the cell matrix, and toInternal solves the transposed cell with Jama.
 * setCell(Cell) and convertCell regenerate one cell form from the other, and convertCell also
 * refreshes any cell table models registered through setModels. Data moves between this model and
 * an InputInterface table, Swing table models and a JDOM "frame" element, and charge-density grids
 * are kept alongside.
 */
package ciss.phase_viewer.atomcoord;

import Jama.Matrix;

import ciss.phase_viewer.atomcoord.symmetry.BravaisLattice;
import ciss.phase_viewer.common.ConstParameters;
import ciss.phase_viewer.common.TaggedString;
import ciss.phase_viewer.common.Utils;
import ciss.phase_viewer.common.VectorOperations;
import ciss.phase_viewer.inputinterface.InputInterface;
import ciss.phase_viewer.inputinterface.InputInterfaceDefaults;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeEvent;
import ciss.phase_viewer.inputinterface.InputInterfaceEntryChangeListener;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Registers as an input-interface entry listener, but only inputInterfaceInitializing acts: it
 * empties the atom list; the other two callbacks are empty.
 */
public class AtomCoords implements Cloneable, InputInterfaceEntryChangeListener {
    private static Logger logger = Logger.getLogger(AtomCoords.class.getName());
    /**
     * DEFAULT, BOHR, ANGSTROM and NM are the codes stored in unit, and every conversion treats
     * DEFAULT exactly like BOHR. TO_CART and TO_INTERNAL pick the target coordinate system in
     * convert; TO_ANG, TO_BOHR and TO_NM pick the target length unit there and the source unit in
     * convertLength(double,int).
     */
    public static final int DEFAULT = 0, BOHR = 1, ANGSTROM = 2, NM = 3, BOHR2ANG =
        4, ANG2BOHR = 5, TO_CART = 6, TO_INTERNAL = 7, TO_ANG = 8,
        TO_BOHR = 9, TO_NM = 10;
    /**
     * One bohr is 0.529177 angstrom, so ang_2_bohr is about 1.88973; every unit conversion in this
     * class is built from these two factors and powers of ten.
     */
    private final double bohr_2_ang = 0.529177, ang_2_bohr = 1. / bohr_2_ang;
    /**
     * The list is given this object as its owner at construction.
     */
    private AtomList atomList = new AtomList(this);    // holds all atoms
    /**
     * Slot 0 holds the vector form and slot 1 the lengths-and-angles form; code throughout reads
     * cell[0] directly as vectors and cell[1] as a,b,c,alpha,beta,gamma, and either slot may be
     * null.
     */
    private Cell[] cell = new Cell[2];
    /**
     * When false, the position strings are fractional coordinates along the cell vectors rather
     * than Cartesian lengths in the current unit.
     */
    private boolean iscart = true;    // cartesian or internal coordinates
    /**
     * Starts at 0, which is DEFAULT and is therefore handled as bohr until setUnit or convert
     * changes it.
     */
    private int unit;
    private DecimalFormat formater = ConstParameters.formater;
    /**
     * modelAt receives the atom rows and modelCe the two cell tables (vectors, then lengths and
     * angles); both stay null until setModels is called, and the update methods then skip them.
     */
    private TableModel modelAt, modelCe[];
    /**
     * These column identifiers are static, so setBasicIdentifiers on any instance changes the
     * matching for every instance and for the static createAtomFrom and getValueFrom; all
     * comparisons against them ignore case.
     */
    private static String elems = "element", rx = "rx", ry = "ry", rz = "rz";
    /**
     * The grid passed most recently to setChargeDensity; addChargeDensity and setChargeDensities
     * do not change it.
     */
    private VolumetricData chargeDensity;
    private Vector chargeDensities;
    /**
     * Snapshot filled by saveState and dropped again by finalizeState; null outside that window.
     */
    private AtomStateList atomState;
    private Vector primChargeDensities;

    public AtomCoords() {
    }

    /**
     * Empties the atom list and drops the cell array and saved state. Afterwards cell is null, so
     * only methods that test for that, such as isCellValid, createBravaisLattice and
     * getReciprocalLattice, still handle the cell.
     */
    public void nullify() {
        if (atomList != null) {
            atomList.nullify();
        }
        if (cell != null) {
            cell = null;
        }
        if (atomState != null) {
            atomState = null;
        }
    }

    /**
     * Copies both cell slots through Cell.getCopy, so both must be non-null, and copies the atom
     * list, unit and coordinate flag. Charge densities, the Bravais lattice and the table models
     * are not carried into the copy.
     */
    public AtomCoords getCopy() {
        AtomCoords ret = new AtomCoords();
        ret.cell = new Cell[] {cell[0].getCopy(), cell[1].getCopy()};
        ret.atomList = atomList.getCopy();
        ret.unit = unit;
        ret.iscart = iscart;
        return ret;
    }

    /**
     * The state list is sized to the atom count at this moment and filled by the atom list; read
     * it with getAtomState and release it with finalizeState.
     */
    public void saveState() {
        atomState = new AtomStateList(getNumAt());
        atomList.setState(atomState);
    }

    public AtomStateList getAtomState() {
        return atomState;
    }

    public void finalizeState() {
        atomState = null;
    }

    /**
     * Atoms are added in array order and both cell slots stay null until a cell is set.
     */
    public AtomCoords(Atom[] atom) {
        for (int i = 0; i < atom.length; i++) {
            atomList.addAtom(atom[i]);
        }
    }

    /**
     * The caller's cell array becomes this object's array itself, so later changes made through
     * either reference are seen by both.
     */
    public AtomCoords(Atom[] atom, Cell[] cell) {
        for (int i = 0; i < atom.length; i++) {
            atomList.addAtom(atom[i]);
        }
        this.cell = cell;
    }

    /**
     * Although called on an instance, this rewrites the static identifiers shared by all instances
     * and by the static helpers.
     */
    public void setBasicIdentifiers(String elems, String rx, String ry,
                                    String rz) {
        this.elems = elems;
        this.rx = rx;
        this.ry = ry;
        this.rz = rz;
    }

    public AtomList getAtomList() {
        return atomList;
    }

    /**
     * Given the form the user edited, rebuilds the other form from it (abc edits regenerate the
     * vectors and vector edits regenerate abc); any other code does nothing and the conversion
     * result is ignored.
     */
    public void atomCoords2InputInterface_cell(int from_cell) {
        if (from_cell == Cell.CELL_ABC) {
            convertCell(Cell.CELL_VEC);
        } else if (from_cell == Cell.CELL_VEC) {
            convertCell(Cell.CELL_ABC);
        }
    }

    /**
     * Builds one table row for an atom: each column not flagged ignoreOnSave is matched by name to
     * the element, rx, ry, rz or an auxiliary tag, with the last matching tag winning. For
     * example, columns [element, rx, ry, rz, mobile] and an Si atom at 0,0,0 tagged mobile=on give
     * [Si, 0, 0, 0, on]. Columns still empty afterwards, including ignored ones, take the
     * interface default whose key matches the column name, and the row at rowIndex is then marked
     * REPLACE, the table state saved and the row replaced.
     */
    private void atomCoords2InputInterface(InputInterface inputInterface,
                                           InputInterfaceTableColumns[] columns,
                                           String tag, Atom atom, int rowIndex) {
        String elem  = atom.getElementName().trim();
        String[]    pos   = atom.getPos();
        TaggedString[] aux = atom.getAuxil();
        int numaux = 0;
        if (aux != null) {
            numaux = aux.length;
        }
        String[] str = new String[columns.length];
        String[] idents = new String[columns.length];
        for (int j = 0; j < columns.length; j++) {
            idents[j] = columns[j].getName();
            str[j] = "";
            if (!columns[j].ignoreOnSave()) {
                if (columns[j].getName().equalsIgnoreCase(this.elems)) {
                    str[j] = elem;
                } else if (columns[j].getName().equalsIgnoreCase(this.rx)) {
                    str[j] = pos[0];
                } else if (columns[j].getName().equalsIgnoreCase(this.ry)) {
                    str[j] = pos[1];
                } else if (columns[j].getName().equalsIgnoreCase(this.rz)) {
                    str[j] = pos[2];
                } else {
                    for (int k = 0; k < numaux; k++) {
                        if (aux[k].getTag().trim().
                            equalsIgnoreCase(columns[j].getName().trim())) {
                            str[j] = aux[k].getValue();
                        }
                    }
                }
                logger.debug("processing column: " + columns[j].getName() +
                             " whose value is: " + str[j]);
            }
        }
        // correcting defaults, if they're not explicitly indicated...
        InputInterfaceDefaults defs = inputInterface.getDefaults();
        if (defs != null) {
            HashMap map = defs.getDefaultValues();
            Object[] keys = map.keySet().toArray();
            for (int j = 0; j < columns.length; j++) {
                if (str[j].length() == 0) {
                    for (int i = 0; i < keys.length; i++) {
                        if (columns[j].getName().equalsIgnoreCase(keys[i].toString())) {
                            str[j] = map.get(keys[i]).toString();
                        }
                    }
                }
            }
        }
        InputInterfaceTable itable = inputInterface.getInputInterfaceTable(tag);
        itable.setWillChangeRow(rowIndex, InputInterfaceTable.REPLACE);
        itable.saveState();
        itable.replaceTableDataRow(idents,str,rowIndex);
    }

    /**
     * Clears the whole table and writes this object's atoms from row 0.
     */
    public void atomCoords2InputInterface(InputInterface inputInterface,
                                          String tag) {
        atomCoords2InputInterface_InitTable(inputInterface, tag, this.atomList,
                                            0);
    }

    /**
     * Removes every existing row before writing, so rows number from offset to offset plus list
     * size minus one. After the rows are written the table entry is handed back to the interface,
     * and the Bravais lattice, if one has been set or created, is written as well; the root
     * selection is restored before and after.
     */
    public void atomCoords2InputInterface_InitTable(InputInterface inputInterface,
                                                    String tag,
                                                    AtomList list, int offset) {
        inputInterface.selectRoot();
        InputInterfaceTableColumns[] columns = inputInterface.
            getInputInterfaceTableSpecManager().getTableSpec(tag).getTableColumns();
        InputInterfaceTable itable = inputInterface.getInputInterfaceTable(tag);
        logger.debug("init table: from 0 to " + itable.getTableData().size());
        itable.removeAll();
        for (int i = 0; i < list.size(); i++) {
            Atom atom = list.getAtomAt(i);
            atomCoords2InputInterface(inputInterface, columns, tag, atom,
                                  i + offset);
        }
        inputInterface.replaceEntry(itable,this);
        if (blat != null) {
            blat.saveToInputInterface(inputInterface);
        }
        inputInterface.selectRoot();
    }
    
    /**
     * The lattice stored here is what atomCoords2InputInterface_InitTable writes out;
     * createBravaisLattice and getReciprocalLattice replace it.
     */
    public void setBravaisLattice(BravaisLattice blat) {
        this.blat = blat;
    }

    /**
     * Unlike the InitTable variant this keeps existing rows: each atom replaces the row at its
     * index plus offset, rows outside that range are left as they were, and the Bravais lattice is
     * not written.
     */
    public void atomCoords2InputInterface(InputInterface inputInterface,
                                          String tag, AtomList list,
                                          int offset) {
        inputInterface.selectRoot();
        InputInterfaceTableColumns[] columns = inputInterface.
            getInputInterfaceTableSpecManager().getTableSpec(tag).getTableColumns();
        InputInterfaceTable itable = inputInterface.getInputInterfaceTable(tag);
        for (int i = 0; i < list.size(); i++) {
            Atom atom = list.getAtomAt(i);
            atomCoords2InputInterface(inputInterface, columns, tag, atom,
                                  i + offset);
        }
        inputInterface.replaceEntry(itable,this);
        inputInterface.selectRoot();
    }

    /**
     * writes the cell into the input interface, preferring the vector form
     * over a,b,c,alpha,beta,gamma.
     * @param inputInterface InputInterface
     */
    public void cell2InputInterface(InputInterface inputInterface) {
        // getCell returns whatever object sits in the slot without validating it, so a vector cell
        // with blank entries is still chosen over a complete a,b,c cell.
        Cell cell = getCell(Cell.CELL_VEC);
        if (cell == null) {   // if cart is not available, select abc cell
            cell = getCell(Cell.CELL_ABC);
        }
        if (cell == null) {   // if both cart and abc is invalid, return
            return;
        }
        String[][] cel = cell.getCell();
        if (cel.length == 3) {  // means cart
            inputInterface.getInputInterfacePrimitiveEntry(
                "structure.unit_cell.a_vector").setValue(cel[0][0] + " " +
                cel[0][1] + " " + cel[0][2]);
            inputInterface.getInputInterfacePrimitiveEntry(
                "structure.unit_cell.b_vector").setValue(cel[1][0] + " " +
                cel[1][1] + " " + cel[1][2]);
            inputInterface.getInputInterfacePrimitiveEntry(
                "structure.unit_cell.c_vector").setValue(cel[2][0] + " " +
                cel[2][1] + " " + cel[2][2]);
            // The a, b, c and angle entries are blanked so the interface carries only one cell
            // description.
            inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell.a").
                setValue("");
            inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell.b").
                setValue("");
            inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell.c").
                setValue("");
            inputInterface.getInputInterfacePrimitiveEntry(
                "structure.unit_cell.alpha").setValue("");
            inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell.beta").
                setValue("");
            inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell.gamma").
                setValue("");
        } else {  // means a,b,c,alpha,beta,gamma
            // The vector entries are blanked for the same reason, leaving only the lengths and
            // angles.
            inputInterface.getInputInterfacePrimitiveEntry(
                "structure.unit_cell.a_vector").setValue("");
            inputInterface.getInputInterfacePrimitiveEntry(
                "structure.unit_cell.b_vector").setValue("");
            inputInterface.getInputInterfacePrimitiveEntry(
                "structure.unit_cell.c_vector").setValue("");
            
            inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell.a").
                setValue(cel[0][0]);
            inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell.b").
                setValue(cel[0][1]);
            inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell.c").
                setValue(cel[0][2]);
            inputInterface.getInputInterfacePrimitiveEntry(
                    "structure.unit_cell.alpha").setValue(cel[1][0]);
            inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell.beta").
                setValue(cel[1][1]);
            inputInterface.getInputInterfacePrimitiveEntry("structure.unit_cell.gamma").
                setValue(cel[1][2]);
        }
    }

    /**
     * rebuilds the atom list from the rows of the given input interface table.
     * @param inputInterface InputInterface
     */
    public void inputInterface2AtomCoords(InputInterface inputInterface,
                                          String tag) {
        // Empties the atom list and adds one atom per table row in row order. Identifiers are
        // trimmed and matched without case; the element name is passed through
        // Utils.firstLetterCaps, any of rx, ry, rz without a column stays null, and every
        // unmatched column becomes an auxiliary tagged value in column order.
        inputInterface.selectRoot();
        inputInterface.getInputInterfaceTableSpecManager().getTableSpec(tag).
            getTableColumns();
        InputInterfaceTable itable = inputInterface.getInputInterfaceTable(tag);
        String[] idents = itable.getColumnIdentifiers(); // get identifiers
        inputInterface.selectRoot();
        Vector atoms = itable.getTableData();
        int    nat    = atoms.size();
        atomList.clear();
        for (int i = 0; i < nat; i++) { // row
            // Each row is a string array aligned index by index with the column identifiers read
            // above.
            String[] atomData = (String[])atoms.elementAt(i);
            String elementName = "";
            String[] pos = new String[3];
            Vector auvec = new Vector();
            for (int j = 0; j < idents.length; j++) { // column
                String dat = atomData[j];
                logger.debug("processing atom no. " + i + ", ident: " +
                             idents[j] + " value: " + dat);
                if (idents[j].trim().equalsIgnoreCase(this.elems)) {
                    dat = Utils.firstLetterCaps(dat);
                    elementName = dat;
                } else if (idents[j].trim().equalsIgnoreCase(rx)) {
                    pos[0] = dat;
                } else if (idents[j].trim().equalsIgnoreCase(ry)) {
                    pos[1] = dat;
                } else if (idents[j].trim().equalsIgnoreCase(rz)) {
                    pos[2] = dat;
                } else { // auxil data
                    auvec.addElement(new TaggedString(idents[j].trim(), dat));
                }
            }
            atomList.addAtom(elementName, pos, auvec);
        } // row (atom) finishes
        logger.debug("at inputInterface2AtomCoords: ");
        logger.debug(atomList);
    }

    /**
     * When the vector cell carries a nonzero offset, adds it component by component to every atom,
     * for example offset (0.5,0,0) moves an atom at (1,2,3) to (1.5,2,3). An all-zero offset
     * leaves the atoms alone, and any exception, such as a missing vector cell, is only logged.
     */
    public void correctCellOffset() {
        try {
            Cell ce = getCell(Cell.CELL_VEC);
            double[] off = ce.getCellOffset();
            boolean shifted = false;
            for (int i = 0; i < off.length; i++) {
                if (off[i] != 0.0) {
                    shifted = true;
                }
            }
            if(!shifted) return;
            for(int i=0;i<this.atomList.size();i++) {
                Atom at = atomList.getAtomAt(i);
                double[] pos = at.getDouble();
                for(int j=0;j<pos.length;j++) pos[j] += off[j];
                at.setPos(pos);
            }
        }catch(Exception exc) {
            logger.error("invalid cell");
        }
    }

    /**
     * Clamps the index into the table: with 5 rows, 9 becomes 4 and -2 becomes 0. With no rows the
     * index ends at 0 and elementAt throws ArrayIndexOutOfBoundsException.
     */
    public Atom inputInterface2Atom(InputInterface inputInterface, String tag,
                                    int index) {
        inputInterface.getInputInterfaceTableSpecManager().getTableSpec(tag).
            getTableColumns();
        InputInterfaceTable itable = inputInterface.getInputInterfaceTable(tag);
        String[] idents = itable.getColumnIdentifiers(); // get identifiers
        Vector atoms = itable.getTableData();
        if (atoms.size() <= index) {
            index = atoms.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        String[] atomData = (String[])atoms.elementAt(index);
        return createAtomFrom(idents, atomData);
    }

    /**
     * Parses one row the same way inputInterface2AtomCoords does, except that the element name is
     * kept exactly as written rather than capitalized.
     */
    public static Atom createAtomFrom(String[] id, String[] data) {
        String elementName = "";
        String[] pos = new String[3];
        Vector auvec = new Vector();
        for (int i = 0; i < id.length; i++) {
            String dat = data[i];
            if (id[i].trim().equalsIgnoreCase(elems)) {
                elementName = dat;
            } else if (id[i].trim().equalsIgnoreCase(rx)) {
                pos[0] = dat;
            } else if (id[i].trim().equalsIgnoreCase(ry)) {
                pos[1] = dat;
            } else if (id[i].trim().equalsIgnoreCase(rz)) {
                pos[2] = dat;
            } else { // auxil data
                auvec.addElement(new TaggedString(id[i].trim(), dat));
            }
        }
        return new Atom(elementName, pos, auvec);
    }

    /**
     * The reverse of createAtomFrom: returns the value an atom holds for a column identifier,
     * taking the first auxiliary tag that matches after trimming, and "" when nothing matches. The
     * identifier itself is not trimmed.
     */
    public static String getValueFrom(Atom atom, String id) {
        String val = "";
        if (id.equalsIgnoreCase(AtomCoords.elems)) {
            val = atom.getElementName();
        } else if (id.equalsIgnoreCase(rx)) {
            val = atom.getPos()[0];
        } else if (id.equalsIgnoreCase(ry)) {
            val = atom.getPos()[1];
        } else if (id.equalsIgnoreCase(rz)) {
            val = atom.getPos()[2];
        } else {
            TaggedString[] au = atom.getAuxil();
            if (au != null && au.length != 0) {
                for (int k = 0; k < au.length; k++) {
                    if (au[k].getTag().trim().equalsIgnoreCase(id)) {
                        val = au[k].getValue();
                        break;
                    }
                }
            }
        }
        return val;
    }

    /**
     * when inputInterface has just changed because of resetting or updating, etc.
     * here we must clear the existing atomlist information.
     */
    public void inputInterfaceInitializing() {
        atomList.clear();
    }

    /**
     * Both remaining listener callbacks deliberately do nothing.
     */
    public void inputInterfaceInitialized() {
    }

    public void inputInterfaceEntryChanged(InputInterfaceEntryChangeEvent e) {
    }

    /**
     * Makes the grid the current one and also appends it to the list, so repeated calls keep
     * growing the list.
     */
    public void setChargeDensity(VolumetricData chargeDensity) {
        this.chargeDensity = chargeDensity;
        if(chargeDensities == null) chargeDensities = new Vector();
        chargeDensities.add(chargeDensity);
    }

    public void setChargeDensity(float[] density, int[] ndiv, float[][] delta,
                                 float[] origin) {
        this.chargeDensity = new VolumetricData(density, ndiv, delta, origin);
        if(chargeDensities == null) chargeDensities = new Vector();
        chargeDensities.add(chargeDensity);
    }

    /**
     * Only appends to the list; the current grid returned by getChargeDensity is not changed.
     */
    public void addChargeDensity(float[] density, int[] ndiv, float[][] delta,
                                 float[] origin) {
        VolumetricData vdata = new VolumetricData(density, ndiv, delta,
                                                        origin);
        addChargeDensity(vdata);
    }

    public void addChargeDensity(VolumetricData vdata) {
        if (this.chargeDensities == null) {
            this.chargeDensities = new Vector();
        }
        this.chargeDensities.add(vdata);
    }

    /**
     * Replaces the list contents with the given grids in order; a null or empty argument is
     * ignored and leaves the previous list in place.
     */
    public void setChargeDensities(VolumetricData[] vdata) {
        if (vdata == null || vdata.length == 0) {
            return;
        }
        if (this.chargeDensities == null) {
            this.chargeDensities = new Vector();
        }
        this.chargeDensities.clear();
        for (int i = 0; i < vdata.length; i++) {
            this.chargeDensities.add(vdata[i]);
        }
    }

    /**
     * Same replacement rule as setChargeDensities, but for the separate primitive-cell list.
     */
    public void setChargeDensitiesPrimitiveCell(VolumetricData[] vdata) {
        if (vdata == null || vdata.length == 0) {
            return;
        }
        if (this.primChargeDensities == null) {
            this.primChargeDensities = new Vector();
        }
        this.primChargeDensities.clear();
        for (int i = 0; i < vdata.length; i++) {
            this.primChargeDensities.add(vdata[i]);
        }

    }

    /**
     * Returns a new array holding the same grid objects, or null when no primitive-cell grids were
     * ever set.
     */
    public VolumetricData[] getChargeDensitiesPrimitiveCell() {
        if (primChargeDensities == null) {
            return null;
        }
        VolumetricData[] vdata = new VolumetricData[primChargeDensities.size()];
        primChargeDensities.copyInto(vdata);
        return vdata;
    }

    /**
     * Returns a new array of the stored grids, or null if none were ever set or added.
     */
    public VolumetricData[] getChargeDensities() {
        if (chargeDensities == null) {
            return null;
        }
        VolumetricData[] vdata = new VolumetricData[chargeDensities.size()];
        chargeDensities.copyInto(vdata);
        return vdata;
    }

    public VolumetricData getChargeDensity() {
        return this.chargeDensity;
    }

    /**
     * Distance tolerance used by checkDupli and removeDuplicateAtoms, compared with the norm of
     * the difference of the numbers each Atom reports.
     */
    private double eps = 1e-5;
    private BravaisLattice blat;

    /**
     * Returns true when any atom in the list lies closer than eps to the given atom. The loop
     * never stops early, and an atom that is itself in the list always matches itself.
     */
    public boolean checkDupli(Atom atom) {
        boolean ret = false;
        for (int i = 0; i < this.atomList.size(); i++) {
            Atom check = atomList.getAtomAt(i);
            double[] dcheck = check.getDouble();
            double[] datom = atom.getDouble();
            double[] diff = new double[] {
                dcheck[0] - datom[0], dcheck[1] - datom[1],
                dcheck[2] - datom[2]
            };
            if (VectorOperations.norm(diff) < eps) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Walks i from the last atom down and compares it with every lower index, marking i once it
     * lies within eps of an earlier atom, so the first occurrence of each position survives. For
     * atoms 0, 1, 2 with atom 2 on top of atom 0, only index 2 is marked.
     */
    public void removeDuplicateAtoms() {
        Vector dupli = new Vector();
        for (int i = atomList.size() - 1; i >= 1; i--) {
            for (int j = i - 1; j >= 0; j--) {
                if (j < atomList.size()) {
                    Atom atomi = atomList.getAtomAt(i);
                    Atom atomj = atomList.getAtomAt(j);
                    double[] posi = atomi.getDouble();
                    double[] posj = atomj.getDouble();
                    double[] posdiff = new double[] {
                        posi[0] - posj[0], posi[1] - posj[1], posi[2] - posj[2]};
                    double norm = VectorOperations.norm(posdiff);
                    if (norm < this.eps && !dupli.contains(new Integer(i))) {
                        dupli.addElement( (new Integer(i)));
                    }
                }
            }
        }
        if (dupli.size() == 0) {
            return;
        }
        // Indices are sorted ascending and removed from the highest down, so each removal leaves
        // the positions of the remaining marked atoms unchanged.
        Integer[] idupli = new Integer[dupli.size()];
        dupli.copyInto(idupli);
        Arrays.sort(idupli);
        // removing duplicated atoms
        // note the descending order "i"
        for (int i = idupli.length - 1; i >= 0; i--) {
            this.atomList.removeAtomAt(idupli[i]);
        }
    }

    /**
     * Uses a fractional tolerance of 1e-8.
     */
    public void removeDupli() {
        removeDupli(1.e-8);
    }

    /**
     * removes atoms whose internal coordinates, shifted into the range [0,1),
     * coincide with those of an earlier atom within eps.
     */
		  public void removeDupli(double eps) {
				  // getPosDouble always yields Cartesian positions, so they are turned into
				  // fractional coordinates here before wrapping.
				  double[][] pos = this.toInternal(this.getPosDouble());
				  Vector<Integer> remvec = new Vector<Integer> ();
				  // shifting all atom positions into primitive cell
				  for(int i=0;i<pos.length;i++) {
								for(int j=0;j<3;j++) {
										// Subtracting the floor maps each component into [0,1):
										// -0.25 becomes 0.75 and 1.0 becomes 0.0.
										pos[i][j] -= Math.floor(pos[i][j]);
								}
						}
				  // check for duplicate atoms
				  for(int i=0;i<pos.length-1;i++) {
								for(int j=i+1;j<pos.length;j++) {
										boolean epsequals = true;
										for(int k=0;k<3;k++) {
												if(Math.abs(pos[i][k] - pos[j][k]) > eps) {
														epsequals = false;
														break;
												}
										}
										if(epsequals) {
												// indexOf keeps an atom that matches several earlier
												// atoms from being listed twice.
												if(remvec.indexOf(new Integer(j)) < 0)
														remvec.add(new Integer(j));
										}
								}
						}
				  // remove duplicate atoms, highest index first so that lower indices stay valid
				  Collections.sort(remvec);
				  for(int i=remvec.size()-1;i>=0;i--) {
						// Indices refer to the position array, which was built in atom-list order,
						// so they address the same atoms.
						this.atomList.removeAtomAt(remvec.get(i).intValue());
				  }
		 }


		 




    /**
     * Does nothing without a valid vector cell. For each atom, from the last down, builds its 26
     * neighbouring images (each lattice vector shifted by -1, 0 or +1, excluding the origin) and
     * removes the atom when an image coincides with an atom still in the list. With a=(5,0,0) and
     * atoms at (0,0,0) and (5,0,0), the second is removed first; the first then has no partner
     * left and stays.
     */
    public void removeDupliCell() {
        if (!this.isCellValid(Cell.CELL_VEC)) {
            return;
        }
        Cell cell = getCell(Cell.CELL_VEC);
        double[][] dcell = cell.getDouble();
        Vector remvec = new Vector();
        for (int i = atomList.size() - 1; i >= 0; i--) {
            Atom atom = atomList.getAtomAt(i);
            double[] dpos = atom.getDouble();
            for (int a = -1; a <= 1; a++) {
                for (int b = -1; b <= 1; b++) {
                    for (int c = -1; c <= 1; c++) {
                        if (a == 0 && b == 0 && c == 0) {
                            continue;
                        }
                        double[] tmppos = new double[3];
                        for (int j = 0; j < 3; j++) {
                            // The translation adds lattice vectors directly to the stored numbers,
                            // so the positions are used as Cartesian lengths in the cell's unit.
                            tmppos[j] = dpos[j] + dcell[0][j] * a +
                                dcell[1][j] * b + dcell[2][j] * c;
                        }
                        Atom ato = new Atom(atom.getElementName(), tmppos,
                                            atom.getAuxil());
                        if (checkDupli(ato)) {
                            logger.info("removed duplicate atom, No. " + i);
                            atomList.removeAtom(atom);
                        }
                    }
                }
            }
        }
    }

    /**
     * Indexes downward so that removing an atom does not shift atoms not yet examined; the two
     * methods below do the same.
     */
    public void removeBoundaryAtoms() {
        for (int i = atomList.size() - 1; i >= 0; i--) {
            Atom at = atomList.getAtomAt(i);
            if (at.isBoundaryAtom()) {
                atomList.removeAtomAt(i);
            }
        }
    }

    public void removeSubLatticeAtoms() {
        for (int i = atomList.size() - 1; i >= 0; i--) {
            Atom at = atomList.getAtomAt(i);
            if (at.isSubLatticeAtom()) {
                atomList.removeAtomAt(i);
            }
        }
    }

    public void removeVirtualAtoms() {
        for (int i = atomList.size() - 1; i >= 0; i--) {
            Atom a = atomList.getAtomAt(i);

            if (a.isVirtualAtom()) {
                atomList.removeAtomAt(i);
            }
        }
    }

    /**
     * Sublattice atoms flagged to be saved are always kept; other atoms are removed when virtual
     * or inversion-symmetry atoms, and all remaining atoms stay.
     */
    public void removeIgnoreOnSaveAtoms() {
        for (int i = atomList.size() - 1; i >= 0; i--) {
            Atom a = atomList.getAtomAt(i);
            if (a.isSubLatticeAtom() && a.saveSubLatticeAtom()) {
                continue;
            }
            if (a.isVirtualAtom()) {
                atomList.removeAtomAt(i);
            } else if (a.isInvSymAtom()) {
                atomList.removeAtomAt(i);
            }
        }
    }


    /**
     * Returns the internal array itself, so writes into it change this object's cell without any
     * conversion.
     */
    public Cell[] getCell() {
        return cell;
    }

    /**
     * Replaces both slots at once without deriving one form from the other and without an undo
     * entry.
     */
    public void setCell(Cell[] cell) {
        this.cell = cell;
    }

    /**
     * Optionally records the cell previously held in the same slot on the atom list's undo-redo
     * object, stores the new cell by its scheme and regenerates the other form. The conversion
     * result is not checked: when the new values cannot be parsed, the conversion returns early
     * and the other slot keeps its old content.
     */
    public void setCell(Cell cell_, boolean updateStack) {
        int cellscheme = cell_.getCellScheme();
        if (updateStack) {
            atomList.getUndoRedoObject().addEntry(this.getCell(cellscheme));
        }
        if (cellscheme == Cell.CELL_VEC ||
            cellscheme == Cell.CELL_ABC) {
            cell[cellscheme] = cell_;
        } else {
            logger.warn("invalid cell scheme");
        }
        if (cellscheme == Cell.CELL_ABC) {
            convertCell(Cell.CELL_VEC);
        }
        if (cellscheme == Cell.CELL_VEC) {
            convertCell(Cell.CELL_ABC);
        }
    }

    public void setCell(Cell cell_) {
        setCell(cell_, true);
    }


    /**
     * Returns null for any index other than 0 or 1 instead of throwing.
     */
    public Cell getCell(int i) {
        Cell cell = null;
        if ( (i == 0) || i == 1) {
            cell = this.cell[i];
        }
        return cell;
    }

    /**
     * Slot 0 yields a 3x3 vector matrix and slot 1 a 2x3 matrix (lengths, then angles). Any
     * missing or unparsable entry makes the whole result null.
     */
    public double[][] getCellDouble(int i) {
        Cell cell = this.cell[i];
        String[][] cellString = cell.getCell();
        int irow = 2;
        if (i == 0) {
            irow = 3;
        }
        double[][] cellDouble = new double[irow][3];
        try {
            for (int ir = 0; ir < irow; ir++) {
                for (int j = 0; j < 3; j++) {
                    cellDouble[ir][j] = Double.valueOf(cellString[ir][j]).
                        doubleValue();
                }
            }
        } catch (NumberFormatException nfe) {
            cellDouble = null;
        } catch (NullPointerException npe) {
            cellDouble = null;
        }
        return cellDouble;
    }

    public int getNumAt() {
        return atomList.size();
    }

    public String[] getDistinctElements() {
        return distinctElements();
    }


    /**
     * Only relabels the stored positions; convert(TO_CART or TO_INTERNAL, ...) is what actually
     * transforms them.
     */
    public void isCart(boolean iscart) {
        this.iscart = iscart;
    }

    /**
     * Only relabels the unit; positions and cell are not rescaled, unlike convert with a length
     * target.
     */
    public void setUnit(int unit) {
        this.unit = unit;
        logger.debug("set unit: " + unit);
    }

    public int getUnit() {
        return this.unit;
    }

    public boolean isCart() {
        return this.iscart;
    }

    public boolean isInternal() {
        return !this.iscart;
    }

    /**
     * A scheme is valid only when it lies between CELL_VEC and CELL_ABC and every entry of that
     * slot parses as a number.
     */
    public boolean isCellValid(int cellscheme) {
        if (cellscheme >= Cell.CELL_VEC &&
            cellscheme <= Cell.CELL_ABC) {
            return checkCell(cellscheme);
        } else {
            return false;
        }
    }

    /**
     * Treats each row as fractional and forms the sum over j of f_j times lattice vector j. With
     * a=(2,0,0), b=(0,3,0), c=(0,0,4), the fractional (0.5,0.5,0.25) becomes (1,1.5,1). When only
     * the abc form is valid it first builds and stores the vector form, and it returns null
     * without any usable cell or when a cell entry does not parse.
     */
    private double[][] toCart(double[][] pos) {
        Cell validCell = null;
        int    NumAt    = pos.length;
        double[][] Dpos = new double[NumAt][3];
        if (isCellValid(Cell.CELL_VEC)) {
            validCell = cell[0];
        } else if (isCellValid(Cell.CELL_ABC)) {
            if (convertCell(Cell.CELL_VEC)) {
                validCell = cell[0];
            } else {
                logger.warn("failed conversion of cell");
                return null;
            }
        } else {
            logger.warn(
                "you must specify a valid cell for 'internal' coord scheme");
            return null;
        }
        String[][] cellString = validCell.getCell();
        try {
            for (int i = 0; i < NumAt; i++) {
                double[] vec = new double[3];
                for (int j = 0; j < 3; j++) { // x_i y_i z_i
                    for (int k = 0; k < 3; k++) {
                        vec[k] += pos[i][j] * Double.parseDouble(cellString[j][k]);
                    }
                }

                for (int j = 0; j < 3; j++) {
                    Dpos[i][j] = vec[j];
                }
            }
            return Dpos;
        } catch (NumberFormatException ne) {
            logger.warn("couldn't convet to 'cart'");
            return null;
        }
    }

    /**
     * The same transformation applied to the stored atom strings, so the stored positions must be
     * fractional for the result to mean anything.
     */
    private double[][] toCart() {
        Cell validCell = null;
        int    NumAt    = this.getNumAt();
        double[][] Dpos = new double[NumAt][3];
        if (isCellValid(Cell.CELL_VEC)) {
            validCell = cell[0];
        } else if (isCellValid(Cell.CELL_ABC)) {
            if (convertCell(Cell.CELL_VEC)) {
                validCell = cell[0];
            } else {
                logger.warn("failed conversion of cell");
                return null;
            }
        } else {
            logger.warn("you must specify a valid cell");
            return null;
        }

        String[][] cellString = validCell.getCell();
        try {
            for (int i = 0; i < atomList.size(); i++) {
                Atom atom = atomList.getAtomAt(i);
                String[] p = atom.getPos();
                double[] vec = new double[3];
                for (int j = 0; j < 3; j++) {
                    for (int k = 0; k < 3; k++) {
                        vec[k] += Double.parseDouble(p[j]) *
                            Double.parseDouble(cellString[j][k]);
                    }
                }

                for (int j = 0; j < 3; j++) {
                    Dpos[i][j] = vec[j];
                }
            }
            return Dpos;
        } catch (NumberFormatException ne) {
            logger.warn("couldn't convet to 'cart'");
            return null;
        }
    }

    /**
     * Builds the transposed cell, whose columns are the lattice vectors, and solves it against
     * each Cartesian position with Jama, undoing toCart: (1,1.5,1) in the cell above gives
     * (0.5,0.5,0.25). Jama's solve throws a RuntimeException for a singular cell. When the vector
     * cell is not valid it is rebuilt from the abc form first, and null is returned if that fails.
     */
    private double[][] toInternal(double[][] pos) {
        double[][] ret = null;
        if (!isCellValid(Cell.CELL_VEC)) {
            if (!abcToVec()) {
                logger.warn("failed to get cell info ...");
                return ret;
            }
        }

        double[][] ce = cell[0].getDouble();
        double[][] cet = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                cet[i][j] = ce[j][i];
            }
        }
        int numat = pos.length;
        ret = new double[numat][3];
        for (int i = 0; i < numat; i++) {
            double[] Dpos = pos[i];
            double[][] bvec = new double[3][1];
            for (int i1 = 0; i1 < 3; i1++) { // x,y,z
                bvec[i1][0] = (Dpos[i1]);
            }
            Matrix A = new Matrix(cet);
            Matrix b = new Matrix(bvec);
            Matrix x = A.solve(b);
            for (int i1 = 0; i1 < 3; i1++) { // x,y,z
                ret[i][i1] = x.get(i1, 0);
                logger.debug("retret,i,i1: " + i + " " + i1 + " " +
                             ret[i][i1]);
            }
        }
        return ret;
    }

    /**
     * Same solve over the stored atom positions, which are read through Atom.getDouble and so must
     * already be Cartesian.
     */
    private double[][] toInternal() {
        double[][] ret = null;

        if (!isCellValid(Cell.CELL_VEC)) {
            if (!abcToVec()) {
                logger.warn("failed to get cell info ...");
                return ret;
            }
        }
        double[][] ce = cell[0].getDouble();
        double[][] cet = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                cet[i][j] = ce[j][i];
            }
        }
        int numat = atomList.size();
        ret = new double[numat][3];
        for (int i = 0; i < numat; i++) {
            Atom atom = atomList.getAtomAt(i);
            double[] Dpos = atom.getDouble();
            double[][] bvec = new double[3][1];
            for (int i1 = 0; i1 < 3; i1++) { // x,y,z
                bvec[i1][0] = Dpos[i1];
            }
            Matrix A = new Matrix(cet);
            Matrix b = new Matrix(bvec);
            Matrix x = A.solve(b);
            for (int i1 = 0; i1 < 3; i1++) {
              ret[i][i1] = x.get(i1, 0);
            }
        }
        return ret;
    }

		/**
		 * Moves every atom into the cell by whole lattice translations: fractional (1.25,-0.5,0.3)
		 * becomes (0.25,0.5,0.3). setPosDouble with cart=false then converts back to Cartesian
		 * when that is the stored system, without any unit scaling.
		 */
		public void pack() {
				double[][] pos = this.toInternal(this.getPosDouble());
				// shift all atom positions into the cell
				for(int i=0;i<pos.length;i++) {
						for(int j=0;j<3;j++) {
								pos[i][j] -= Math.floor(pos[i][j]);
						}
				}
				this.setPosDouble(pos, false);
		}

    /**
     * Any single non-numeric coordinate makes the whole result null rather than a partial array.
     */
    private double[][] toDouble() {
        int NumAt = this.getNumAt();
        double[][] Dpos = new double[NumAt][3];
        String[][] pos = new String[NumAt][3];
        for (int i = 0; i < NumAt; i++) {
            Atom atom = atomList.getAtomAt(i);
            String[] p = atom.getPos();
            for (int j = 0; j < 3; j++) { // x_i y_i z_i
                try {
                    Dpos[i][j] = Double.parseDouble(p[j]);
                } catch (NumberFormatException nfe) {
                    logger.warn(
                        "non-numeric coordinates found for atom " + i + ", " + j +
                        "-th coordinate");
                    return null;
                }
            }
        }
        return Dpos;
    }


    /**
     * Always returns Cartesian positions in the current unit, converting from fractional when
     * needed.
     */
    public double[][] getPosDouble() {
        double[][] ret = null;
        if (!iscart) {
            ret = toCart();
        } else {
            ret = toDouble();
        }
        return ret;
    }

    /**
     * Rows start as zeros; the first atom whose force does not parse stops the loop, so that row
     * and all later rows stay zero or partly filled.
     */
    public double[][] getForceDouble() {
        double[][] ret = new double[this.getNumAt()][3];
        for (int i = 0; i < this.getNumAt(); i++) {
            String[] tmp = atomList.getAtomAt(i).getForce();
            try {
                for (int j = 0; j < 3; j++) {
                    ret[i][j] = Double.parseDouble(tmp[j]);
                }
            } catch (Exception ex) {
                break;
            }
        }
        return ret;
    }


    /**
     * Positions are taken in the stored coordinate system; when that system is Cartesian they are
     * assumed to be in angstrom and rescaled to the current unit.
     */
    public void setPosDouble(double[][] pos) {
        setPosDouble(pos, iscart);
    }

    /**
     *
     * @param value double
     * @param from_length int if from_length == TO_ANG, assume that value is in Angstrom
     * and convert it into the current unit. TO_BOHR and TO_NM likewise assume Bohr and nm.
     * @return double
     */
    private double convertLength(double value, int from_length) {
        double ret = value;
        double scale = 1.0;
        if (from_length == TO_ANG) { // from angstrom
            if (unit == ANGSTROM) {
                // do nothing
            } else if (unit == BOHR || unit == AtomCoords.DEFAULT) {
                scale = 1. / bohr_2_ang;
            } else if (unit == NM) {
                scale = 0.1;
            }
        } else if (from_length == TO_BOHR) { // from bohr
            if (unit == BOHR || unit == AtomCoords.DEFAULT) {
                // do nothing
            } else if (unit == ANGSTROM) {
                scale = bohr_2_ang;
            } else if (unit == NM) {
                scale = bohr_2_ang / 10.0;
            }
        } else if (from_length == TO_NM) {
            if(unit == NM) {
                // do nothing
            } else if (unit == ANGSTROM) {
                scale = 10.0;
            } else if (unit == BOHR || unit == AtomCoords.DEFAULT) {
                scale = bohr_2_ang * 10.0;
            }
        } else {
            return ret;
        }
        ret *= scale;
        return ret;
    }

    /**
     * Any index outside the list, negative or too large, appends the atom instead of replacing
     * one.
     */
    public void replaceAtomAt(int index, Atom atom) {
        if (index >= atomList.size() || index < 0) {
            atomList.addAtom(atom);
        } else {
            atomList.replaceAtomAt(index, atom);
        }
    }

    /**
     * Transforms the rows into the stored system and unit, then writes them to the first min(rows,
     * atoms) atoms; extra rows are dropped and atoms beyond the given rows keep their positions.
     */
    public void setPosDouble(double[][] pos, boolean cart) {
        if (pos == null) {
            logger.error("'pos' is null... ");
            return;
        }
        double[][] tmp = getTransformedPos(pos, cart);
        int n = tmp.length;
        int numAt = atomList.size();
        if (numAt < n) {
            logger.warn("numAt < pos.length; using numAt.");
            n = numAt;
        }
        for (int i = 0; i < n; i++) {
            Atom at = atomList.getAtomAt(i);
            at.setPos(tmp[i]);
            atomList.replaceAtomAt(i, at);
        }
    }

    private double[][] getTransformedPos(double[][] pos, boolean cart) {
        double[][] tmp;
        // tpos is the caller's own array, so the angstrom rescaling below overwrites the values
        // the caller passed in.
        double[][] tpos = pos;
        if (unit != ANGSTROM) {
            // cartesian input is in angstrom; convert it into the current unit
            if (cart) {
                for (int i = 0; i < pos.length; i++) {
                    for (int j = 0; j < 3; j++) {
                        tpos[i][j] = convertLength(pos[i][j], TO_ANG);
                    }
                }
            }
        }
        // Picks the conversion by the input and stored systems: matching systems pass through,
        // Cartesian input for fractional storage goes through toInternal, and fractional input for
        // Cartesian storage through toCart. For example, with unit BOHR and fractional storage,
        // Cartesian (1,0,0) angstrom becomes about 1.8897 bohr and is then solved against the bohr
        // cell.
        if (cart) {
            if (iscart) {
                tmp = tpos;
            } else {
                tmp = toInternal(tpos);
            }
        } else {
            if (!iscart) {
                tmp = tpos;
            } else { // internal to cart
                tmp = toCart(tpos);
            }
        }
        return tmp;
    }

    /**
     * Element names in atom-list order, one per atom.
     */
    public String[] getElements() {
        int NumAt = this.getNumAt();
        String[] elements = new String[NumAt];
        for (int i = 0; i < NumAt; i++) {
            Atom atom = this.atomList.getAtomAt(i);
            elements[i] = atom.getElementName();
        }
        return elements;
    }

    /**
     * The width is the largest auxiliary count of any atom. Rows are filled only for atoms that
     * have auxiliary data, packed from row 0, so with atoms A (two values), B (none) and C (one
     * value) the rows are [A0,A1], [C0,null], [null,null]. Returns null when no atom has any
     * auxiliary data.
     */
    public TaggedString[][] getAuxils() {
        int NumAt = this.getNumAt();
        Vector auxvec = new Vector();
        int numauxs = 0;
        for (int i = 0; i < NumAt; i++) {
            Atom atom = this.atomList.getAtomAt(i);
            TaggedString[] ts = atom.getAuxil();
            if (ts == null) {
                continue;
            }
            if (ts.length == 0) {
                continue;
            }
            if (!(numauxs >= ts.length)) {
                numauxs = ts.length;
            }
            auxvec.addElement(ts);
        }
        if (numauxs == 0) {
            logger.debug("auxiliary info not available");
            return null;
        }
        TaggedString[][] auxils = new TaggedString[NumAt][numauxs];
        for (int i = 0; i < auxvec.size(); i++) {
            TaggedString[] ts = (TaggedString[]) auxvec.get(i);
            for (int j = 0; j < ts.length; j++) {
                auxils[i][j] = ts[j];
            }
        }
        return auxils;
    }

    /**
     * converts unit length and/or the coordinate system.
     *
     *
     * @param to_coordsys int TO_INTERNAL, TO_CART
     * @param to_length int TO_ANG, TO_BOHR, TO_NM
     */
    public void convert(int to_coordsys, int to_length) {
        // The coordinate system is converted first, so a Cartesian result is then rescaled in the
        // second step.
        convertCoordSys(to_coordsys);
        convertLength(to_length);
        logger.debug(atomList);
        // Re-setting the unit here covers the case where convertLength returned early with no
        // atoms and no cell; TO_NM has no such line, so it changes the unit only inside
        // convertLength.
        if (to_length == TO_BOHR) {
            unit = BOHR;
        }
        if (to_length == TO_ANG) {
            unit = ANGSTROM;
        }
    }

    /**
     * converts the atom positions into the given coordinate system.
     *
     *
     * @param to_coordsys int
     */
    private void convertCoordSys(int to_coordsys) {
        double[][] tmp = null;
        if (to_coordsys == TO_CART) {
            if (!isCart()) {
                tmp = toCart();
            } else {
                return;
            }
        } else if (to_coordsys == TO_INTERNAL) {
            if (isCart()) {
                tmp = toInternal();
            } else {
                return;
            }
        } else {
            return;
        }
        if (tmp == null) {
            return;
        }
        iscart = (to_coordsys == TO_CART);
        int numat = tmp.length;
        if (numat == atomList.size()) {
            for (int i = 0; i < numat; i++) {
                atomList.getAtomAt(i).setPos(tmp[i]);
            }
        } else {
            logger.warn("number of atoms & atom list inconsistent!");
        }
        vecToABC();
    }

    /**
     * converts the cell as well as the coordinates
     * @param to_length int
     */
    private void convertLength(int to_length) {
        int numat = this.atomList.size();
        // With no atoms and no cell the method returns before touching the unit.
        if (numat == 0 && cell == null) {
            return;
        }
        double scale = 1.;
        if (to_length == TO_ANG) {
            if (unit == ANGSTROM) {
                return;
            } else if (unit == BOHR || unit == DEFAULT) {
                scale = bohr_2_ang;
            } else if (unit == NM) {
                scale = 10.0;
            }
            unit = ANGSTROM;
        } else if (to_length == TO_BOHR) {
            if (unit == BOHR || unit == DEFAULT) {
                // do nothing
            } else if (unit == ANGSTROM) {
                scale = ang_2_bohr;
            } else if (unit == NM) {
                scale = ang_2_bohr * 10.0;
            }
            unit = BOHR;
        } else if(to_length == TO_NM) {
            if (unit == NM) {
                return;
            } else if (unit == ANGSTROM) {
                scale = 1./10.;
            } else if (unit == BOHR || unit == AtomCoords.DEFAULT) {
                scale = bohr_2_ang / 10.0;
            }
            unit = NM;
        } else {
            return; // do nothing
        }
        if (cell[0] != null) {
            double[][] dcell = cell[0].getDouble();
            if (dcell != null) {
                double[][] scell = new double[3][3];
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        scell[i][j] = dcell[i][j] * scale;
                    }
                }
                cell[0] = new Cell(scell[0], scell[1], scell[2]);
            }
        }
        if (cell[1] != null) {
            double[][] dcell = cell[1].getDouble();
            if (dcell != null) {
                double[][] scell = new double[2][3];
                for (int i = 0; i < 3; i++) {
                    scell[0][i] = dcell[0][i] * scale;
                    scell[1][i] = dcell[1][i];
                }
                cell[1] = new Cell(scell[0][0], scell[0][1],
                                               scell[0][2], scell[1][0],
                                               scell[1][1], scell[1][2]);
            }
        }
        if (isCart()) {
            for (int i = 0; i < atomList.size(); i++) {
                Atom atom = atomList.getAtomAt(i);
                String[] pos = atom.getPos();
                double[] tmp = new double[3];
                try {
                    for (int j = 0; j < 3; j++) {
                        tmp[j] = Double.parseDouble(pos[j]) * scale;
                    }
                } catch (NumberFormatException nfe) {
                    // A failure part-way returns with earlier atoms, the cell and the unit already
                    // converted.
                    logger.warn("failed conversion of units for atom no. " + i);
                    return;
                }
                atom.setPos(tmp);
            }
        }
    }

    public void setModels(TableModel modelAt, TableModel[] modelCe) {
        this.modelAt = modelAt;
        this.modelCe = modelCe;
    }

    /**
     * A model with exactly one row is read as lengths and angles from columns 1 to 6; any other
     * model is read as three vector rows from columns 1 to 3. Column 0 is never read. When exactly
     * one form is valid afterwards, the other is derived from it.
     */
    public void createCellFromTableModel(TableModel modelCell) {
        if (modelCell == null) {
            logger.warn("invalid atom table.");
            return;
        }
        int cellsc = 0;
        {
            TableModel model1 = modelCell;
            if (model1.getRowCount() == 1) {
                cellsc = 1;
            }
            if (cellsc == 0) {
                String[] avec = new String[] {
                                (String) model1.getValueAt(0, 1),
                                (String) model1.getValueAt(0, 2),
                                (String) model1.getValueAt(0, 3)};
                String[] bvec = new String[] {
                                (String) model1.getValueAt(1, 1),
                                (String) model1.getValueAt(1, 2),
                                (String) model1.getValueAt(1, 3)};
                String[] cvec = new String[] {
                                (String) model1.getValueAt(2, 1),
                                (String) model1.getValueAt(2, 2),
                                (String) model1.getValueAt(2, 3)};
                cell[0] = new Cell(avec, bvec, cvec);
            } else {
                cell[1] = new Cell( (String) model1.getValueAt(0, 1),
                                                 (String) model1.getValueAt(0, 2),
                                                 (String) model1.getValueAt(0, 3),
                                                 (String) model1.getValueAt(0, 4),
                                                 (String) model1.getValueAt(0, 5),
                                                 (String) model1.getValueAt(0, 6));
            }
        }
        // This passes the object's own array back to setCell, so it changes nothing and does not
        // trigger conversion; the checks below do that.
        setCell(cell);
        if (isCellValid(Cell.CELL_ABC) &&
            !isCellValid(Cell.CELL_VEC)) {
            if (!convertCell(Cell.CELL_VEC)) {
                logger.warn("failed conversion of cell");
            }
        } else if (!isCellValid(Cell.CELL_ABC) &&
                   isCellValid(Cell.CELL_VEC)) {
            if (!convertCell(Cell.CELL_ABC)) {
                logger.warn("failed conversion of cell");
            }
        }
    }

    /**
     * Reads the vectors from the first model and the lengths and angles from row 0 of the second,
     * replacing both slots. A form is derived only when exactly one of them is valid, so two valid
     * but mutually inconsistent forms are both kept as entered.
     */
    public void createCellFromTableModel(TableModel[] modelCell) {
        if (modelCell == null) {
            logger.warn("invalid atom table.");
            return;
        }
        if (modelCell.length != 2 || modelCell[0] == null ||
            modelCell[1] == null) {
            logger.warn("invalid cell table.");
            return;
        }
        {
            TableModel model1 = modelCell[0];
            TableModel model2 = modelCell[1];
            String[] avec = new String[] {
                            (String) model1.getValueAt(0, 1),
                            (String) model1.getValueAt(0, 2),
                            (String) model1.getValueAt(0, 3)};
            String[] bvec = new String[] {
                            (String) model1.getValueAt(1, 1),
                            (String) model1.getValueAt(1, 2),
                            (String) model1.getValueAt(1, 3)};
            String[] cvec = new String[] {
                            (String) model1.getValueAt(2, 1),
                            (String) model1.getValueAt(2, 2),
                            (String) model1.getValueAt(2, 3)};
            Cell[] cell = new Cell[2];
            cell[0] = new Cell(avec, bvec, cvec);
            cell[1] = new Cell( (String) model2.getValueAt(0, 1),
                                                 (String) model2.getValueAt(0, 2),
                                                 (String) model2.getValueAt(0, 3),
                                                 (String) model2.getValueAt(0, 4),
                                                 (String) model2.getValueAt(0, 5),
                                                 (String) model2.getValueAt(0, 6));
            setCell(cell);
            if (isCellValid(Cell.CELL_ABC) &&
                !isCellValid(Cell.CELL_VEC)) {
                if (!convertCell(Cell.CELL_VEC)) {
                    logger.warn("failed conversion of cell");
                }
            } else if (!isCellValid(Cell.CELL_ABC) &&
                       isCellValid(Cell.CELL_VEC)) {
                if (!convertCell(Cell.CELL_ABC)) {
                    logger.warn("failed conversion of cell");
                }
            }
            return;
        }
    }

    public void updateTable() {
        updateTable(modelAt, modelCe);
    }

    /**
     * DEFAULT and any unknown code are written as "bohr", matching how the conversions treat
     * DEFAULT.
     */
    public String getUnitString(int u) {
        if (u == BOHR) {
            return "bohr";
        } else if (u == ANGSTROM) {
            return "angstrom";
        } else if (u == NM) {
            return "nm";
        }
        return "bohr";
    }

    /**
     * Null, empty and unknown strings map to BOHR, so DEFAULT written by getUnitString reads back
     * as BOHR.
     */
    public int getUnitInt(String u) {
        if (u == null || u.length() == 0) {
            return BOHR;
        }
        if (u.equalsIgnoreCase("bohr")) {
            return BOHR;
        } else if (u.equalsIgnoreCase("angstrom")) {
            return ANGSTROM;
        } else if(u.equalsIgnoreCase("nm")) {
            return NM;
        }
        return BOHR;
    }

		/**
		 * Produces a "frame" element with framenum, iscart and lengthunit attributes, for example
		 * framenum="3" iscart="true" lengthunit="angstrom", followed by the atom list and then
		 * whichever cell slots are present, vectors first.
		 */
		public Element getXMLElement(int numFrame) {
        Element element = new Element("frame");
        element.setAttribute(new Attribute("framenum",
                                           String.valueOf(numFrame)));
        element.setAttribute(new Attribute("iscart", String.valueOf(iscart)));
        String strunit = getUnitString(unit);
        element.setAttribute(new Attribute("lengthunit", strunit));
        Element elemList = atomList.getXMLElement();
        element.addContent(elemList);
        if (cell[0] != null) {
            element.addContent(cell[0].getXMLElement());
        }
        if (cell[1] != null) {
            element.addContent(cell[1].getXMLElement());
        }
        return element;
    }

    /**
     * Runs only when two cell models are registered, and then needs both cell slots filled.
     * Numbers are formatted with the shared formatter and unparsable entries are copied as
     * written; vectors go to rows 0 to 2, columns 1 to 3, and lengths then angles fill row 0 of
     * the second table at columns 1 + j + 3i, giving 1 to 6.
     */
    private void updateTableCell() {
        String form;
        if (modelCe == null) {
            return;
        }
        if (modelCe.length != 2) {
            return;
        }
        if (modelCe[0] == null || modelCe[1] == null) {
            return;
        }
        String[][] cell1 = getCell()[0].getCell();
        String[][] cell2 = getCell()[1].getCell();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                form = "";
                try {
                    form = formater.format(Double.parseDouble(cell1[i][j]));
                } catch (Exception ex) {
                    form = cell1[i][j];
                }
                modelCe[0].setValueAt(form, i, j + 1);
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                form = "";
                try {
                    form = formater.format(Double.parseDouble(cell2[i][j]));
                } catch (Exception ex) {
                    form = cell2[i][j];
                }
                modelCe[1].setValueAt(form, 0, 1 + j + i * 3);
            }
        }
    }

    /**
     * The atom model must already have at least four columns and one row per atom, since it is not
     * grown; otherwise the method logs and returns before touching the cell models. Column 0 gets
     * the 1-based atom number, column 1 the element, columns 2 to 4 the position, and each
     * auxiliary value goes to the column whose name matches its tag.
     */
    public void updateTable(TableModel model, TableModel[] modelCell) {
        if (model != null) {
            String[] columnName;
            int row = model.getRowCount();
            int column = model.getColumnCount();
            Utils.clearTableModel(model);
            columnName = new String[column];
            for (int i = 0; i < column; i++) {
                columnName[i] = model.getColumnName(i);
            }
            if (column < 4) {
                logger.warn("not a valid table model.");
                return;
            }
            if (row < atomList.size()) {
                logger.warn("not enough table size...");
                return;
            }
            logger.debug("updating table... atomList: " + atomList);
            for (int i = 0; i < atomList.size(); i++) {
                model.setValueAt(new Integer(i + 1), i, 0);
            }
            for (int i = 0; i < atomList.size(); i++) {
                logger.debug("setting info for atom " + i);
                Atom atom = atomList.getAtomAt(i);
                String name = atom.getElementName();
                String[] pos = atom.getPos();
                logger.debug("setting element name ..." + name);
                model.setValueAt(name, i, 1);
                logger.debug("pos for atom " + i + " is " + pos[0] + " " +
                             pos[1] + " " + pos[2]);
                for (int j = 0; j < 3; j++) {
                    model.setValueAt(pos[j], i, j + 2);
                }
                TaggedString[] auxil = atom.getAuxil();
                if (auxil != null) {
                    for (int j = 0; j < auxil.length; j++) {
                        String ident = auxil[j].getTag();
                        int ia = -1;
                        for (int k = 0; k < column; k++) {
                            if (ident.trim().equalsIgnoreCase(columnName[k].trim())) {
                                ia = k;
                                break;
                            }
                        }
                        // only auxiliary data with a matching column is written
                        if ( (ia != -1)) {
                            model.setValueAt(auxil[j].getValue(), i, ia);
                        }
                    }
                }
            }
        }

        // Cell values that are null are skipped and unparsable ones are only logged, so those
        // table cells keep whatever they held.
        if (modelCell != null) {
            for (int i = 0; i < 2; i++) {
                if (cell[i] == null) {
                    continue;
                }
                String[][] cellData = cell[i].getCell();
                int getaCol = 1;
                // The lengths-and-angles slot is laid out in a single row: icount runs 0 to 5,
                // putting a, b, c in columns 1 to 3 and alpha, beta, gamma in columns 4 to 6.
                if (i == 1) {
                    int icount = 0;
                    for (int j = 0; j < 2; j++) {
                        // iterating rows
                        for (int k = 0; k < 3; k++) {
                            // iterating columns
                            String ce;
                            if (j == 0) {
                                ce = cellData[0][k];
                            } else {
                                ce = cellData[1][k];
                            }
                            if (ce != null) {
                                try {
                                    modelCell[i].setValueAt(formater.format(
                                        Double.parseDouble(ce)), 0,
                                        icount + getaCol);
                                } catch (NumberFormatException nfe) {
                                    logger.debug("invalid cell");
                                }
                            }
                            icount++;
                        }
                    }
                } else if (i == 0) { // cart
                    for (int j = 0; j < 3; j++) {
                        // j - row
                        for (int k = 0; k < 3; k++) {
                            String ce = cellData[j][k];
                            if (ce != null) {
                                try {
                                    modelCell[i].setValueAt(formater.format(
                                        Double.parseDouble(ce)), j, k + getaCol);
                                } catch (NumberFormatException nfe) {
                                    logger.debug("invalid cell");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    
    public String toString() {
        return atomList.toString();
    }

    public void debug() {
        for (int i = 0; i < atomList.size(); i++) {
            Atom atom = atomList.getAtomAt(i);
            String[] pos = atom.getPos();
            logger.debug("atom no. " + i + ": ");
            logger.debug("element name: " + atom.getElementName() + " x: " +
                         pos[0] + " y: " + pos[1] + " z: " + pos[2]);
            TaggedString[] auxil = atom.getAuxil();
            if (auxil != null) {
                for (int j = 0; j < auxil.length; j++) {
                    logger.debug("auxil info no " + j + ", ident: " +
                                 auxil[j].getTag() + ", value: " +
                                 auxil[j].getValue());
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            Cell cell = this.cell[i];
            if (cell == null) {
                logger.debug("cell scheme no. " + i +
                             " has not been defined yet.");
                continue;
            }
            int cs = cell.getCellScheme();
            if (cs == Cell.CELL_VEC) {
                String[][] cc = cell.getCell();
                if (cc == null) {
                    continue;
                }
                logger.debug("cell scheme is CELL_VEC");
                logger.debug("a-vec: " + cc[0][0] + " " + cc[0][1] + " " +
                             cc[0][2]);
                logger.debug("b-vec: " + cc[1][0] + " " + cc[1][1] + " " +
                             cc[1][2]);
                logger.debug("c-vec: " + cc[2][0] + " " + cc[2][1] + " " +
                             cc[2][2]);
            } else if (cs == Cell.CELL_ABC) {
                String[][] cc = cell.getCell();
                if (cc == null) {
                    continue;
                }
                logger.debug("cell scheme is CELL_ABC");
                logger.debug("a: " + cc[0][0]);
                logger.debug("b: " + cc[0][1]);
                logger.debug("c: " + cc[0][2]);
                logger.debug("alpha: " + cc[1][0]);
                logger.debug("beta: " + cc[1][1]);
                logger.debug("gamma: " + cc[1][2]);
            }
        }
    }

    /**
     *
     * @param conv int indicates cell scheme to which the conversion should take place.
     * @return boolean
     */
    public boolean convertCell(int conv) {
        boolean ret = true;
        if (conv == Cell.CELL_VEC) {
            ret = abcToVec();
        }
        if (conv == Cell.CELL_ABC) {
            ret = vecToABC();
        }
        updateTableCell();
        return ret;
    }


		public void createBravaisLattice(InputInterface inputInterface,boolean primitive) {
        logger.debug("creating blat");
				// Because && binds tighter than ||, this returns when the array is null or when
				// both slots are null.
				if((this.cell == null) || (this.cell[0] == null) && (this.cell[1] == null)) {
						logger.debug("cell is null.");
						return;
				}
        // The conventional lattice is built from lengths and angles, deriving them first when only
        // vectors exist, together with the lattice system read from the interface. The primitive
        // branch uses the vector slot directly and marks the result as non-Bravais, so it needs
        // that slot to be filled.
        if (!primitive) {
						if(this.cell[1] == null) this.convertCell(Cell.CELL_ABC);
            Cell cellabc = getCell(Cell.CELL_ABC);
            double[][] dcell = cellabc.getDouble();
            blat = BravaisLattice.
                getBravaisLattice(dcell[0][0], dcell[0][1], dcell[0][2],
                                  dcell[1][0], dcell[1][1], dcell[1][2],
                BravaisLattice.getLatticeSystemFrom(inputInterface));
            logger.debug("created blat.");
        } else {
            Cell vec = getCell(Cell.CELL_VEC);
            double[][] celvec = vec.getDouble();
            blat = BravaisLattice.getBravaisLattice(
                celvec[0], celvec[1], celvec[2]);
            blat.isBravais(false);
        }
    }

    /**
     * Always rebuilds the conventional lattice first, replacing any stored one. When the interface
     * reports a Bravais lattice, the result is the reciprocal of its primitive vectors; otherwise
     * it is the reciprocal of the stored vector cell, or the abc cell when there are no vectors.
     */
    public double[][] getReciprocalLattice(InputInterface inputInterface) {
        if (this.cell == null || this.cell[0] == null && this.cell[1] == null) {
            return null;
        }
        double[][] rlat = null;
        this.createBravaisLattice(inputInterface,false);
        if(BravaisLattice.isBravais(inputInterface)) {
            if(blat != null) {
                double[][] primlat = blat.getPrimitiveLatticeVector();
                Cell primcel = new Cell(primlat[0], primlat[1], primlat[2]);
                rlat = primcel.getReciprocalLattice();
                return rlat;
            }
        }
        Cell cell = this.cell[0];
        if(cell == null) cell = this.cell[1];
        rlat = cell.getReciprocalLattice();
        return rlat;
    }

    public BravaisLattice getBravaisLattice() {
        return this.blat;
    }

    /**
     * Converts a length in the current unit to angstrom: with unit NM, 0.5 becomes 5.0. An unknown
     * unit is logged and the value returned unchanged.
     */
    private double getAngstrom(double d) {
        if (unit == ANGSTROM) {
            return d;
        } else if (unit == BOHR || unit == DEFAULT) {
            return d * bohr_2_ang;
        } else if(unit == NM) {
            return d*10.0;
        } else {
            logger.warn("wrong specification of unit!");
        }
        return d;
    }

    /**
     * Converts a length in the current unit to bohr: with unit NM, 0.5 becomes 0.5/0.529177*10,
     * about 9.449.
     */
    private double getBohr(double d) {
        if (unit == ANGSTROM) {
            return d / bohr_2_ang;
        } else if (unit == BOHR || unit == DEFAULT) {
            return d;
        } else if(unit == NM) {
            return d/bohr_2_ang*10.0;
        } else {
            logger.warn("wrong specification of unit!");
        }
        return d;
    }

    /**
     * Keeps each element once in order of first appearance, comparing without case and keeping the
     * first spelling: [Si, O, si] gives [Si, O].
     */
    private String[] distinctElements() {
        Vector elemReposit = new Vector();
        for (int i = 0; i < atomList.size(); i++) {
            boolean found = false;
            Atom atom = atomList.getAtomAt(i);
            String elem = atom.getElementName();
            for (int j = 0; j < elemReposit.size(); j++) {
                String compElem = (String) elemReposit.get(j);
                if (elem.equalsIgnoreCase(compElem)) {
                    found = true;
                }
            }
            if (!found) {
                elemReposit.addElement(elem);
            }
        }
        String[] ret = new String[elemReposit.size()];
        for (int i = 0; i < elemReposit.size(); i++) {
            ret[i] = (String) elemReposit.get(i);
        }
        return ret;
    }

    /**
     * A slot counts as valid only when it exists and all entries in its 3 (vectors) or 2 (lengths
     * and angles) rows are non-blank and parse as doubles: "5.4" passes, while "" or "x" fail.
     */
    private boolean checkCell(int cellScheme) {
        int numRows;
        if (cell == null || ((cell[cellScheme] == null) ||
                             (cell[cellScheme].getCell() == null))) {
            return false;
        }
        String[][] cellString = cell[cellScheme].getCell();
        if (cellScheme == Cell.CELL_VEC) {
            numRows = 3;
        } else {
            numRows = 2;
        }
        try {
            for (int i = 0; i < numRows; i++) {
                for (int j = 0; j < 3; j++) {
                    if (cellString[i][j] == null || cellString[i][j].trim().length() == 0) {
                        return false;
                    }
                    else {
                        Double.parseDouble(cellString[i][j]);
                    }
                }
            }
            return true;
        } catch (NumberFormatException ne) {
            logger.warn("not a valid cell.");
            return false;
        } catch (NullPointerException nle) {
            nle.printStackTrace();
            logger.warn("cell not allocated");
            return false;
        }
    }

    /**
     * Builds vectors from lengths and angles: a lies on x, b lies in the xy plane at gamma from a,
     * and c gets x = cos beta, y = t = (cos alpha - cos beta cos gamma)/sin gamma and z =
     * sqrt(sin^2 beta - t^2); each row is then scaled by its length. A cube with side 5 gives
     * about (5,0,0), (0,5,0), (0,0,5), with tiny nonzero terms from cos of 90 degrees in double
     * precision.
     */
    private boolean abcToVec() {
        String[][] cellData;
        double[] cellLength = new double[3],
            cellAng = new double[3];
        double alpha = 0, beta = 0, gamma = 0;
        try {
            cellData = cell[1].getCell();
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.warn("cell not allocated");
            return false;
        }
        try {
            for (int i = 0; i < 3; i++) {
                cellLength[i] = Double.parseDouble(cellData[0][i]);
            }
            // Angles are stored in degrees and converted to radians for Math.cos and Math.sin.
            alpha = Math.toRadians(Double.parseDouble(cellData[1][0]));
            beta = Math.toRadians(Double.parseDouble(cellData[1][1]));
            gamma = Math.toRadians(Double.parseDouble(cellData[1][2]));
        } catch (Exception ex) {
            return false;
        }

        double[][] cellVec = new double[3][3];
        double temp = 0;
        try {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    cellVec[i][j] = 0.0;
                }
            }
            cellVec[0][0] = 1.0;
            cellVec[1][0] = Math.cos(gamma);
            cellVec[2][0] = Math.cos(beta);
            cellVec[1][1] = Math.sin(gamma);
            temp = (Math.cos(alpha) -
                    Math.cos(beta) * Math.cos(gamma)) / Math.sin(gamma);
            cellVec[2][1] = temp;
            // Math.sqrt returns NaN for a negative argument and a zero sin gamma gives infinities,
            // neither of which throws, so impossible angle sets store NaN or infinite components
            // rather than reaching the catch.
            cellVec[2][2] = Math.sqrt(Math.sin(beta) * Math.sin(beta) -
                                      temp * temp);
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    cellVec[j][i] *= cellLength[j];
                }
            }
        } catch(Exception e) {
            return false;
        }


        String[] avec = new String[3];
        String[] bvec = new String[3];
        String[] cvec = new String[3];
        try {
            for (int i = 0; i < 3; i++) {
                avec[i] = Double.toString(cellVec[0][i]);
                bvec[i] = Double.toString(cellVec[1][i]);
                cvec[i] = Double.toString(cellVec[2][i]);
            }
        } catch(Exception ex) {
            return false;
        }
        cell[0] = new Cell(avec, bvec, cvec);
        return true;
    }

    /**
     * conversion from vec to abc
     *
     * @return boolean
     */
    private boolean vecToABC() {
        String[] avec_out, bvec_out, cvec_out;
        String[][] cellData;
        try {
            cellData = cell[0].getCell();
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.warn("cell not allocated");
            return false;
        }
        avec_out = cellData[0];
        bvec_out = cellData[1];
        cvec_out = cellData[2];
        double[] avec_double = new double[3],
            bvec_double = new double[3],
            cvec_double = new double[3];
        logger.debug("a_vec: " + avec_out[0] + " " + avec_out[1] + " " +
                     avec_out[2]);
        logger.debug("b_vec: " + bvec_out[0] + " " + bvec_out[1] + " " +
                     bvec_out[2]);
        logger.debug("c_vec: " + cvec_out[0] + " " + cvec_out[1] + " " +
                     cvec_out[2]);
				try {
						for (int i = 0; i < 3; i++) {
								avec_double[i] = Double.parseDouble(avec_out[i]);
								bvec_double[i] = Double.parseDouble(bvec_out[i]);
								cvec_double[i] = Double.parseDouble(cvec_out[i]);
						}
				} catch (Exception ex) {
						return false;
				}

        // calculate the length
        double ar = 0, br = 0, cr = 0;
        for (int i = 0; i < 3; i++) {
            ar += Math.pow(avec_double[i], 2);
            br += Math.pow(bvec_double[i], 2);
            cr += Math.pow(cvec_double[i], 2);
        }
        ar = Math.sqrt(ar);
        br = Math.sqrt(br);
        cr = Math.sqrt(cr);

        // based on the metric tensor

        // dotproduct of bc, ca and ab
        double cda = 0, cdb = 0, adb = 0;
        for (int i = 0; i < 3; i++) {
            cda += cvec_double[i] * avec_double[i];
            cdb += cvec_double[i] * bvec_double[i];
            adb += avec_double[i] * bvec_double[i];
        }
        double cosbeta = 0, cosalph = 0, cosgamm = 0;
        double beta = 0, alph = 0, gamm = 0;
				try {
						// A zero-length vector gives 0/0 = NaN here without throwing, and acos of
						// a value pushed past 1 by rounding is also NaN, so such angles are stored
						// as "NaN".
						cosbeta = cda / (cr * ar);
						cosalph = cdb / (cr * br);
						cosgamm = adb / (ar * br);
						beta = Math.toDegrees(Math.acos(cosbeta));
						alph = Math.toDegrees(Math.acos(cosalph));
						gamm = Math.toDegrees(Math.acos(cosgamm));
				} catch (Exception e) {
						return false;
				}

				try {
						String astr = Double.toString(ar);
						String bstr = Double.toString(br);
						String cstr = Double.toString(cr);

						String alstr = Double.toString(alph);
						String bestr = Double.toString(beta);
						String gastr = Double.toString(gamm);

						cell[1] = new Cell(astr, bstr, cstr, alstr, bestr,
																					 gastr);
						logger.debug(
								"finished conversion. values of a,b,c,alpha,beta and gamma:");
						logger.debug(astr + " " + bstr + " " + cstr + " " + alstr + " " +
												 bestr + " " + gastr);
						return true;
				} catch (Exception ex) {
						return false;
				}
    }

}
