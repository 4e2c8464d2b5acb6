package ciss.phase_viewer.atomcoord;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * values on a grid, such as a charge density or a molecular orbital: ndiv[i] points along each
 * step vector delta[i], starting at origin.
 */
public class VolumetricData {
    private static Logger logger = Logger.getLogger(VolumetricData.class.getName());
    public static final int DENSITY = 0, MOLECULAR_ORBITAL = 1;
    private float[] values;
    private int[] ndiv;
    private float[][] delta;
    private float[] origin;
    private int mode = DENSITY;
    private Vector molecularOrbitalIndices = new Vector();

    public VolumetricData(float[] values, int[] ndiv, float[][] delta, float[] origin) {
        this.values = values;
        this.ndiv = ndiv;
        this.delta = delta;
        this.origin = origin;
    }

    public float[] getValues() {
        return values;
    }

    public int[] getNumDiv() {
        return ndiv;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * @param index the orbital's index as read from the file
     */
    public void addMolecularOrbitalIndex(Object index) {
        molecularOrbitalIndices.add(index);
    }

    public Vector getMolecularOrbitalIndices() {
        return molecularOrbitalIndices;
    }
}
