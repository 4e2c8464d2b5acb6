package ciss.phase_viewer.atomcoord.pmodel;

import ciss.phase_viewer.atomcoord.Cell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A crystal read from one data block of a CIF: cell, symmetry and atom sites, expanded by the space
 * group into all atoms of the cell.
 */
public class Pmodel {
    private static Logger logger = Logger.getLogger(Pmodel.class.getName());

    private Map<String, List<String>> items;
    private List<String> symmetryOperations;
    private int intTablesNum;
    private SpaceGroup spaceGroup;
    private double[][] cellVec;
    private String[] symbol;
    private double[][] internalPosition;

    /**
     * Reads data block dataBlock (1 for the first) of the file: the symmetry operations and the
     * International Tables number (0 when absent). Cell and atom sites are read by makeLattice.
     */
    public void readCIF(String fileName, int dataBlock) throws PmodelException {
        items = new Cif(fileName).getBlock(dataBlock);
        symmetryOperations = items.getOrDefault("_symmetry_equiv_pos_as_xyz",
                items.getOrDefault("_space_group_symop_operation_xyz", new ArrayList<>()));
        String numberTag = items.containsKey("_symmetry_int_tables_number")
                ? "_symmetry_int_tables_number" : "_space_group_it_number";
        intTablesNum = items.containsKey(numberTag) ? (int) number(numberTag, 0) : 0;
        logger.debug("space group number " + intTablesNum + ", " + symmetryOperations.size()
                + " symmetry operations");
    }

    public int getNumSymmetryEquivPosInCif() {
        return symmetryOperations.size();
    }

    public int getIntTablesNum() {
        return intTablesNum;
    }

    /**
     * Builds the space group from the symmetry operations of the file.
     */
    public void makeSpaceGroup() throws PmodelException {
        spaceGroup = new SpaceGroup(symmetryOperations);
    }

    /**
     * Builds the space group from the International Tables number and setting choice (0 for the
     * first; see SpaceGroup.getMaxChoice).
     */
    public void makeSpaceGroup(int choice) throws PmodelException {
        spaceGroup = new SpaceGroup(intTablesNum, choice);
    }

    /**
     * Makes the cell vectors as AtomCoords orients them (a along x, b in the xy plane) and
     * applies every operation of the space group to every atom site, keeping one atom of
     * positions equal modulo lattice translations.
     */
    public void makeLattice() throws PmodelException {
        cellVec = new Cell(number("_cell_length_a", 0), number("_cell_length_b", 0),
                           number("_cell_length_c", 0), number("_cell_angle_alpha", 0),
                           number("_cell_angle_beta", 0), number("_cell_angle_gamma", 0))
            .getVectorCell().getDouble();

        List<String> labels = items.getOrDefault("_atom_site_label", items.get("_atom_site_type_symbol"));
        if (labels == null) {
            throw new PmodelException("no atom sites");
        }
        List<String> names = new ArrayList<>();
        List<double[]> positions = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            double[] site = {number("_atom_site_fract_x", i), number("_atom_site_fract_y", i),
                number("_atom_site_fract_z", i)};
            for (double[][] operation : spaceGroup.operations) {
                double[] position = SpaceGroup.apply(operation, site);
                // Sites are written with few digits, so positions within 1e-3 count as one.
                if (positions.stream().noneMatch(p -> SpaceGroup.sameModuloLattice(p, position, 1e-3))) {
                    positions.add(position);
                    names.add(labels.get(i));
                }
            }
        }
        symbol = names.toArray(new String[0]);
        internalPosition = positions.toArray(new double[0][]);
        logger.debug(labels.size() + " sites give " + symbol.length + " atoms");
    }

    /**
     * returns the cell vectors a, b and c as rows.
     */
    public double[][] getCellVec() {
        return cellVec;
    }

    public int getNumberOfAtoms() {
        return symbol.length;
    }

    /**
     * returns the fractional positions of all atoms, in [0,1).
     */
    public double[][] getInternalPosition() {
        return internalPosition;
    }

    /**
     * returns the site label of each atom.
     */
    public String[] getSymbol() {
        return symbol;
    }

    /**
     * returns value index of tag as a number; an uncertainty such as the (5) of 0.1234(5) is dropped.
     */
    private double number(String tag, int index) throws PmodelException {
        List<String> values = items.get(tag);
        if (values == null || values.size() <= index) {
            throw new PmodelException("no value " + index + " of " + tag);
        }
        try {
            return Double.parseDouble(values.get(index).replaceAll("\\(.*\\)", ""));
        } catch (NumberFormatException e) {
            throw new PmodelException("not a number in " + tag + ": " + values.get(index));
        }
    }
}
