package ciss.phase_viewer.acviewer.scenegraphelements.bond;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.J3DDataManager;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Finds bonds between atoms at positions in scene units (centred and divided by lenmax). Two
 * atoms are bonded when no farther apart than the bond factor times the sum of their covalent
 * radii. A hydrogen bond joins H and N, O or F that are not bonded but at most HBOND_MAX apart.
 * Pairs marked in the ignore array ([lower index][higher index]) and atoms of unknown elements
 * are skipped.
 */
public class BondCalculator {
    private static Logger logger = Logger.getLogger(BondCalculator.class.getName());

    /**
     * The longest hydrogen bond, in angstrom like the covalent radii.
     */
    private static final double HBOND_MAX = 2.5;

    private J3DDataManager mACVD;
    private ConfigDataManager mCD;
    private boolean[][] ignore;
    private Vector bonds = new Vector();

    public BondCalculator(J3DDataManager mACVD, ConfigDataManager mCD) {
        this.mACVD = mACVD;
        this.mCD = mCD;
    }

    public void setIgnore(boolean[][] ignore) {
        this.ignore = ignore;
    }

    public void doIt(double[][] pos) {
        find(pos, false);
    }

    public void doHbond(double[][] pos) {
        find(pos, true);
    }

    /**
     * The bonds the last doIt or doHbond found, in a new Vector each time.
     */
    public Vector getBonds() {
        return bonds;
    }

    private void find(double[][] pos, boolean hbond) {
        bonds = new Vector();
        double[] covRad = mACVD.getCovRad();
        double lenmax = mCD.getLenMax();
        double hbond2 = Math.pow(HBOND_MAX / lenmax, 2);
        int[] z = new int[pos.length];
        for (int i = 0; i < pos.length; i++) {
            z[i] = mCD.getAtomicNumber(i);
        }
        for (int i = 0; i < pos.length; i++) {
            for (int j = i + 1; j < pos.length; j++) {
                if (z[i] < 1 || z[j] < 1 || (ignore != null && ignore[i][j])) {
                    continue;
                }
                double d2 = Math.pow(pos[i][0] - pos[j][0], 2) + Math.pow(pos[i][1] - pos[j][1], 2)
                    + Math.pow(pos[i][2] - pos[j][2], 2);
                double bond2 = Math.pow(mACVD.getBondFactor() * (covRad[z[i] - 1] + covRad[z[j] - 1])
                    / lenmax, 2);
                if (!hbond && d2 <= bond2) {
                    add(i, j, pos, d2, bond2);
                } else if (hbond && d2 > bond2 && d2 <= hbond2
                           && (z[i] == 1 && isAcceptor(z[j]) || z[j] == 1 && isAcceptor(z[i]))) {
                    add(i, j, pos, d2, hbond2);
                }
            }
        }
    }

    private boolean isAcceptor(int z) {
        return z == 7 || z == 8 || z == 9;
    }

    private void add(int i, int j, double[][] pos, double d2, double critical2) {
        bonds.addElement(new BondInfo(i, j, new double[] {pos[i][0], pos[i][1], pos[i][2],
            pos[j][0], pos[j][1], pos[j][2]}, Math.sqrt(d2), critical2));
    }
}
