package ciss.phase_viewer.atomcoord.symmetry;

import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.inputinterface.InputInterface;

import org.apache.log4j.Logger;

/**
 * a lattice given by its conventional cell and its centring (the lattice system entry of the
 * input), from which the primitive vectors follow.
 */
public class BravaisLattice {
    private static Logger logger = Logger.getLogger(BravaisLattice.class.getName());
    /**
     * the input entry that names the centring; empty when the cell is not a Bravais cell.
     */
    public static final String LATTICE_SYSTEM = "structure.symmetry.lattice_system";
    public static final String PRIMITIVE = "primitive", FACE_CENTERED = "facecentered",
        BODY_CENTERED = "bodycentered", BASE_CENTERED = "basecentered",
        RHOMBOHEDRAL = "rhombohedral";
    private static final String[] SYSTEMS = {
        PRIMITIVE, FACE_CENTERED, BODY_CENTERED, BASE_CENTERED, RHOMBOHEDRAL};
    /**
     * the primitive vectors of each system in units of the conventional a, b, c (rhombohedral:
     * hexagonal axes, obverse setting).
     */
    private static final double[][][] PRIMITIVE_IN_CONVENTIONAL = {
        {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}},
        {{0, .5, .5}, {.5, 0, .5}, {.5, .5, 0}},
        {{-.5, .5, .5}, {.5, -.5, .5}, {.5, .5, -.5}},
        {{.5, -.5, 0}, {.5, .5, 0}, {0, 0, 1}},
        {{2. / 3, 1. / 3, 1. / 3}, {-1. / 3, 1. / 3, 1. / 3}, {-1. / 3, -2. / 3, 1. / 3}}};
    private double[][] conventional;
    private int system;
    private boolean bravais = true;

    private BravaisLattice(double[][] conventional, int system) {
        this.conventional = conventional;
        this.system = system;
    }

    /**
     * the conventional vectors are oriented as AtomCoords orients an abc cell.
     */
    public static BravaisLattice getBravaisLattice(double a, double b, double c, double alpha,
                                                   double beta, double gamma, String latticeSystem) {
        double[][] vec = new Cell(a, b, c, alpha, beta, gamma).getVectorCell().getDouble();
        int system = 0;
        for (int i = 0; i < SYSTEMS.length; i++) {
            if (SYSTEMS[i].equalsIgnoreCase(latticeSystem)) {
                system = i;
            }
        }
        return new BravaisLattice(vec, system);
    }

    /**
     * a primitive lattice of the three vectors.
     */
    public static BravaisLattice getBravaisLattice(double[] avec, double[] bvec, double[] cvec) {
        return new BravaisLattice(new double[][] {avec, bvec, cvec}, 0);
    }

    /**
     * the input's lattice system; primitive when the input names none.
     */
    public static String getLatticeSystemFrom(InputInterface inputInterface) {
        InputInterface.PrimitiveEntry entry = inputInterface.getInputInterfacePrimitiveEntry(LATTICE_SYSTEM);
        if (entry == null || entry.getValue() == null || entry.getValue().trim().length() == 0) {
            return PRIMITIVE;
        }
        return entry.getValue().trim();
    }

    /**
     * whether the input marks its cell as a Bravais (conventional) cell, by naming its lattice
     * system.
     */
    public static boolean isBravais(InputInterface inputInterface) {
        InputInterface.PrimitiveEntry entry = inputInterface.getInputInterfacePrimitiveEntry(LATTICE_SYSTEM);
        return entry != null && entry.getValue() != null && entry.getValue().trim().length() > 0;
    }

    public void isBravais(boolean bravais) {
        this.bravais = bravais;
    }

    public double[][] getPrimitiveLatticeVector() {
        double[][] coef = PRIMITIVE_IN_CONVENTIONAL[system];
        double[][] ret = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    ret[i][k] += coef[i][j] * conventional[j][k];
                }
            }
        }
        return ret;
    }

    /**
     * writes the lattice system; an empty one for a lattice that is not a Bravais lattice.
     */
    public void saveToInputInterface(InputInterface inputInterface) {
        inputInterface.getInputInterfacePrimitiveEntry(LATTICE_SYSTEM).setValue(bravais ? SYSTEMS[system] : "");
    }
}
