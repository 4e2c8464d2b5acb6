package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.common.ElementInfo;
import ciss.phase_viewer.common.TaggedString;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The shown frame as the scene reads it, in the frame's own unit: positions, forces, cell,
 * elements and auxiliary data, plus the centre (COM) and the scale length (lenmax) that the
 * scene divides positions by. The cell's corner is the frame's origin.
 */
public class ConfigDataManager {
    private static Logger logger = Logger.getLogger(ConfigDataManager.class.getName());

    private AtomCoords frame;
    private Vector listeners = new Vector();
    private double[] com = new double[3];
    private double lenmax = 1.0;
    private double scaleAtom;
    private boolean forceUpdate = false;

    public ConfigDataManager(AtomCoords frame) {
        this.frame = frame;
    }

    public AtomCoords getAtomCoords() {
        return frame;
    }

    /**
     * Shows another frame and tells the listeners with a forced update, so they rebuild what
     * depends on the cell.
     */
    public void setAtomCoords(AtomCoords frame) {
        this.frame = frame;
        forceUpdate = true;
        for (int i = 0; i < listeners.size(); i++) {
            ((ConfigData) listeners.get(i)).configDataUpdate();
        }
        forceUpdate = false;
    }

    public void register(ConfigData data) {
        listeners.addElement(data);
    }

    public boolean forceUpdate() {
        return forceUpdate;
    }

    /**
     * COM becomes the mean atom position; lenmax the largest of the atoms' extents along x, y
     * and z and the cell vectors' lengths (1 when all are zero).
     */
    public void doShiftScale() {
        double[][] pos = getPos();
        double[] min = new double[3];
        double[] max = new double[3];
        com = new double[3];
        for (int i = 0; i < pos.length; i++) {
            for (int j = 0; j < 3; j++) {
                com[j] += pos[i][j] / pos.length;
                if (i == 0 || pos[i][j] < min[j]) {
                    min[j] = pos[i][j];
                }
                if (i == 0 || pos[i][j] > max[j]) {
                    max[j] = pos[i][j];
                }
            }
        }
        lenmax = 0.0;
        for (int j = 0; j < 3; j++) {
            lenmax = Math.max(lenmax, max[j] - min[j]);
        }
        double[][] cell = getCell();
        for (int i = 0; cell != null && i < 3; i++) {
            lenmax = Math.max(lenmax, Math.sqrt(cell[i][0] * cell[i][0] + cell[i][1] * cell[i][1]
                + cell[i][2] * cell[i][2]));
        }
        if (lenmax == 0.0) {
            lenmax = 1.0;
        }
        logger.debug("lenmax: " + lenmax);
    }

    public double getLenMax() {
        return lenmax;
    }

    public double[] getCOM() {
        return com;
    }

    /**
     * The cell's corner relative to COM; a new array on every call.
     */
    public double[] getCellOriginVector() {
        return new double[] {-com[0], -com[1], -com[2]};
    }

    /**
     * Rows are the cell vectors; null without a cell.
     */
    public double[][] getCell() {
        if (frame.getCell(Cell.CELL_VEC) == null) {
            return null;
        }
        return frame.getCellDouble(Cell.CELL_VEC);
    }

    public int getNumAt() {
        return frame.getNumAt();
    }

    public double[][] getPos() {
        return frame.getPosDouble();
    }

    public double[][] getForce() {
        return frame.getForceDouble();
    }

    public String[] getElements() {
        return frame.getElements();
    }

    public TaggedString[][] getAuxils() {
        return frame.getAuxils();
    }

    /**
     * 0 for an unknown element.
     */
    public int getAtomicNumber(int i) {
        return ElementInfo.getElementInfo().getNumberFromSymbol(
            frame.getAtomList().getAtomAt(i).getElementName());
    }

    public void setScaleAtom(double scaleAtom) {
        this.scaleAtom = scaleAtom;
    }

    public double getScaleAtom() {
        return scaleAtom;
    }
}
