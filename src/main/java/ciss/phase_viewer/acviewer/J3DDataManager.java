package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.common.ElementInfo;

import org.apache.log4j.Logger;

/**
 * Drawing data from ElementInfo. getElement() has an empty dummy at index 0, so an element's
 * index is its atomic number; getCovRad() (angstrom) is indexed by atomic number minus one.
 */
public class J3DDataManager {
    private static Logger logger = Logger.getLogger(J3DDataManager.class.getName());

    private ElementInfo info = ElementInfo.getElementInfo();
    private String[] element = new String[info.getNumElements() + 1];
    private double[] covRad = new double[info.getNumElements()];
    /**
     * Two atoms are bonded when closer than bondFactor times the sum of their covalent radii.
     */
    private double bondFactor = 1.2;
    /**
     * An atom's sphere radius is scaleAtom times its covalent radius.
     */
    private double scaleAtom = 0.5;
    private boolean drawCell = true;

    public J3DDataManager() {
        element[0] = "";
        for (int i = 1; i < element.length; i++) {
            element[i] = info.getSymbolFromNumber(i);
            covRad[i - 1] = info.getCovalentRadius(i);
        }
    }

    public String[] getElement() {
        return element;
    }

    public int getNumEl() {
        return element.length;
    }

    public double[] getCovRad() {
        return covRad;
    }

    public float[] getColor(int atomicNumber) {
        return info.getColor(atomicNumber);
    }

    public double getBondFactor() {
        return bondFactor;
    }

    public double getScaleAtom() {
        return scaleAtom;
    }

    public boolean getDrawCell() {
        return drawCell;
    }
}
