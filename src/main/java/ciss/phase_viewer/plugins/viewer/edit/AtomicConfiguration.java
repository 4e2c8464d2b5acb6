package ciss.phase_viewer.plugins.viewer.edit;

import Jama.Matrix;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The lattice vectors and the atoms (element and fractional position) of one crystal, in the
 * length unit of the AtomCoords it was made from.
 */
class AtomicConfiguration {
    private static Logger logger = Logger.getLogger(AtomicConfiguration.class.getName());
    /**
     * Fractional coordinates this close to 1 count as 0 of the next cell.
     */
    private static final double EPS = 1e-6;
    private double[][] latVec;
    private String[] elements;
    private double[][] fracPos;
    private int unit;

    /**
     * cartPos are Cartesian positions in the unit of latVec; they are kept as fractions of the
     * rows of latVec.
     */
    AtomicConfiguration(double[][] latVec, String[] elements, double[][] cartPos, int unit) {
        this.latVec = latVec;
        this.elements = elements;
        this.unit = unit;
        fracPos = new Matrix(cartPos, cartPos.length, 3).times(new Matrix(latVec).inverse()).getArray();
    }

    /**
     * Returns null when coords has no valid vector cell.
     */
    static AtomicConfiguration getAtomicConfiguration(AtomCoords coords) {
        if (!coords.isCellValid(Cell.CELL_VEC)) {
            logger.error("no valid cell");
            return null;
        }
        return new AtomicConfiguration(coords.getCellDouble(Cell.CELL_VEC), coords.getElements(),
                                       coords.getPosDouble(), coords.getUnit());
    }

    /**
     * Rows a, b and c.
     */
    double[][] getLatVec() {
        return latVec;
    }

    String[] getElements() {
        return elements;
    }

    double[][] getFracPos() {
        return fracPos;
    }

    /**
     * The supercell whose lattice vectors are the rows of m times the lattice, e.g. {{1,1,0},
     * {-1,1,0}, {0,0,1}} gives a' = a+b, b' = b-a and twice the atoms. Every atom image whose
     * fractional position in the new cell lies in [0,1) is kept.
     */
    AtomicConfiguration getSuperCell(int[][] m) {
        double[][] lat = new double[3][3];
        double[][] dm = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                dm[i][j] = m[i][j];
                for (int k = 0; k < 3; k++) {
                    lat[i][j] += m[i][k] * latVec[k][j];
                }
            }
        }
        // The corners of the new cell, in old fractional coordinates, bound the translations to
        // try; one more on each side catches atoms stored just below 0 or 1.
        int[] lo = new int[3], hi = new int[3];
        for (int corner = 0; corner < 8; corner++) {
            for (int k = 0; k < 3; k++) {
                int s = 0;
                for (int i = 0; i < 3; i++) {
                    if (((corner >> i) & 1) == 1) {
                        s += m[i][k];
                    }
                }
                lo[k] = Math.min(lo[k], s - 1);
                hi[k] = Math.max(hi[k], s + 1);
            }
        }
        Matrix inv = new Matrix(dm).inverse();
        Vector<String> elems = new Vector<String>();
        Vector<double[]> pos = new Vector<double[]>();
        for (int t0 = lo[0]; t0 <= hi[0]; t0++) {
            for (int t1 = lo[1]; t1 <= hi[1]; t1++) {
                for (int t2 = lo[2]; t2 <= hi[2]; t2++) {
                    for (int n = 0; n < elements.length; n++) {
                        double[][] f = new double[][] {{fracPos[n][0] + t0, fracPos[n][1] + t1,
                                                         fracPos[n][2] + t2}};
                        double[] g = new Matrix(f).times(inv).getArray()[0];
                        boolean inside = true;
                        for (int k = 0; k < 3; k++) {
                            inside &= g[k] >= -EPS && g[k] < 1.0 - EPS;
                        }
                        if (inside) {
                            elems.addElement(elements[n]);
                            pos.addElement(new Matrix(new double[][] {g}).times(new Matrix(lat)).getArray()[0]);
                        }
                    }
                }
            }
        }
        logger.debug("supercell of " + pos.size() + " atoms");
        return new AtomicConfiguration(lat, elems.toArray(new String[0]),
                                       pos.toArray(new double[0][]), unit);
    }

    /**
     * Cartesian AtomCoords with the vector cell.
     */
    AtomCoords getAtomCoords() {
        AtomCoords coords = new AtomCoords();
        coords.isCart(true);
        coords.setUnit(unit);
        double[][] cart = new Matrix(fracPos, fracPos.length, 3).times(new Matrix(latVec)).getArray();
        for (int i = 0; i < elements.length; i++) {
            coords.getAtomList().addAtom(new Atom(elements[i], cart[i]));
        }
        coords.setCell(new Cell(latVec[0], latVec[1], latVec[2]));
        return coords;
    }
}
