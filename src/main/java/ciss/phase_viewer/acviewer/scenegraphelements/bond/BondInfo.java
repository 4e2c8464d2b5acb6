package ciss.phase_viewer.acviewer.scenegraphelements.bond;

import org.apache.log4j.Logger;

/**
 * One bond found by a BondCalculator, in scene units: the two atom indices, the end points
 * {x1,y1,z1,x2,y2,z2}, the length, the squared length beyond which it breaks, and its drawing.
 */
public class BondInfo {
    private static Logger logger = Logger.getLogger(BondInfo.class.getName());

    private int[] indexPair;
    private double[] coordinates;
    private double bondLength;
    private double criticalDistanceSquared;
    private BondObject bond;

    public BondInfo(int i, int j, double[] coordinates, double bondLength,
                    double criticalDistanceSquared) {
        indexPair = new int[] {i, j};
        this.coordinates = coordinates;
        this.bondLength = bondLength;
        this.criticalDistanceSquared = criticalDistanceSquared;
    }

    public int[] getIndexPair() {
        return indexPair;
    }

    public void setIndexPair(int i, int j) {
        indexPair = new int[] {i, j};
    }

    public double[] getCoordinates() {
        return coordinates;
    }

    public double getBondLength() {
        return bondLength;
    }

    public double getCriticalDistanceSquared() {
        return criticalDistanceSquared;
    }

    public BondObject getBond() {
        return bond;
    }

    public void setBond(BondObject bond) {
        this.bond = bond;
    }

    public void nullify() {
        indexPair = null;
        coordinates = null;
        bond = null;
    }
}
