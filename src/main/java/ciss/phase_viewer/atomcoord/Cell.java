package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.VectorOperations;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * a unit cell, kept as text: either the three vectors a, b, c (scheme 0) or the lengths a, b, c
 * and the angles alpha, beta, gamma in degrees (scheme 1).
 */
public class Cell {
    private static Logger logger = Logger.getLogger(Cell.class.getName());
    public static final int CELL_VEC = 0, CELL_ABC = 1;
    private int cellScheme;
    private String[][] cell;
    private double[] cellOffset = new double[3];

    public Cell(String[] avec, String[] bvec, String[] cvec) {
        cellScheme = CELL_VEC;
        cell = new String[][] {avec, bvec, cvec};
    }

    public Cell(double[] avec, double[] bvec, double[] cvec) {
        this(toStrings(avec), toStrings(bvec), toStrings(cvec));
    }

    public Cell(String a, String b, String c, String alpha, String beta, String gamma) {
        cellScheme = CELL_ABC;
        cell = new String[][] {{a, b, c}, {alpha, beta, gamma}};
    }

    public Cell(double a, double b, double c, double alpha, double beta, double gamma) {
        this(Double.toString(a), Double.toString(b), Double.toString(c),
             Double.toString(alpha), Double.toString(beta), Double.toString(gamma));
    }

    private static String[] toStrings(double[] d) {
        return new String[] {Double.toString(d[0]), Double.toString(d[1]), Double.toString(d[2])};
    }

    public int getCellScheme() {
        return cellScheme;
    }

    /**
     * 3 rows (a, b, c) for scheme 0, 2 rows (lengths, angles) for scheme 1.
     */
    public String[][] getCell() {
        return cell;
    }

    /**
     * getCell as numbers; null when an entry is missing or not a number.
     */
    public double[][] getDouble() {
        double[][] ret = new double[cell.length][3];
        try {
            for (int i = 0; i < cell.length; i++) {
                for (int j = 0; j < 3; j++) {
                    ret[i][j] = Double.parseDouble(cell[i][j].trim());
                }
            }
        } catch (Exception e) {
            return null;
        }
        return ret;
    }

    public Cell getCopy() {
        Cell ret = cellScheme == CELL_VEC ?
            new Cell((String[]) cell[0].clone(), (String[]) cell[1].clone(), (String[]) cell[2].clone()) :
            new Cell(cell[0][0], cell[0][1], cell[0][2], cell[1][0], cell[1][1], cell[1][2]);
        ret.cellOffset = (double[]) cellOffset.clone();
        return ret;
    }

    /**
     * where the cell's origin lies, added to the atom positions; zero unless set.
     */
    public double[] getCellOffset() {
        return cellOffset;
    }

    /**
     * this cell as vectors: itself for scheme 0, and for scheme 1 the vectors that AtomCoords
     * derives from a, b, c and the angles (a along x, b in the xy plane).
     */
    public Cell getVectorCell() {
        if (cellScheme == CELL_VEC) {
            return this;
        }
        AtomCoords coords = new AtomCoords(new Atom[0], new Cell[] {null, this});
        coords.convertCell(CELL_VEC);
        return coords.getCell(CELL_VEC);
    }

    /**
     * the reciprocal vectors b_i = 2 pi (a_j x a_k) / V; null for a cell that is not numeric.
     */
    public double[][] getReciprocalLattice() {
        double[][] a = getVectorCell().getDouble();
        if (a == null) {
            return null;
        }
        double vol = VectorOperations.dotProduct(a[0], VectorOperations.crossProduct(a[1], a[2]));
        double[][] ret = new double[3][];
        for (int i = 0; i < 3; i++) {
            ret[i] = VectorOperations.crossProduct(a[(i + 1) % 3], a[(i + 2) % 3]);
            for (int j = 0; j < 3; j++) {
                ret[i][j] *= 2 * Math.PI / vol;
            }
        }
        return ret;
    }

    /**
     * a `cell` element with the scheme as attribute and one `row` child per row.
     */
    public Element getXMLElement() {
        Element element = new Element("cell");
        element.setAttribute("scheme", String.valueOf(cellScheme));
        for (int i = 0; i < cell.length; i++) {
            element.addContent(new Element("row").setText(cell[i][0] + " " + cell[i][1] + " " + cell[i][2]));
        }
        return element;
    }
}
