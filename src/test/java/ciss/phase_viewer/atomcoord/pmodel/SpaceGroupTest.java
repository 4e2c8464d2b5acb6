/*
 * Checks every tabulated space-group setting. For each International Tables number from 1 to 230,
 * and each of its choices, the number of operations must equal the point-group order of its
 * crystal class times the centring multiplicity read from the Hall symbol. The orbit of a generic
 * point must also map onto itself under every operation. The crystal class index moves forward as
 * n reaches each entry of CLASS_START, and the settings counted over all numbers must total 530.
 */
package ciss.phase_viewer.atomcoord.pmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SpaceGroupTest {
    /** First International Tables number of each crystal class (231 closes the list). */
    private static final int[] CLASS_START = {1, 2, 3, 6, 10, 16, 25, 47, 75, 81, 83, 89, 99, 111,
        123, 143, 147, 149, 156, 162, 168, 174, 175, 177, 183, 187, 191, 195, 200, 207, 215, 221, 231};
    /** Order of the point group of each crystal class. */
    private static final int[] POINT_GROUP_ORDER = {1, 2, 2, 2, 4, 4, 4, 8, 4, 4, 8, 8, 8, 8, 16, 3,
        6, 6, 6, 12, 6, 6, 12, 12, 12, 12, 24, 12, 24, 24, 24, 48};

    /**
     * Rows 0 to 2 hold the linear part and row 3 the translation, so image_i = t_i + Σ_j R_ij x_j.
     */
    private static double[] apply(double[][] operation, double[] x) {
        double[] image = new double[3];
        for (int i = 0; i < 3; i++) {
            image[i] = operation[3][i];
            for (int j = 0; j < 3; j++) {
                image[i] += operation[i][j] * x[j];
            }
        }
        return image;
    }

    /**
     * Counts the points equal to x modulo a lattice translation: each coordinate difference must
     * lie within 1e-6 of an integer, so 1.1234 matches 0.1234.
     */
    private static long count(List<double[]> points, double[] x) {
        return points.stream().filter(p -> {
            boolean same = true;
            for (int i = 0; i < 3; i++) {
                double d = p[i] - x[i];
                same &= Math.abs(d - Math.rint(d)) < 1e-6;
            }
            return same;
        }).count();
    }

    /**
     * The orbit of a point off every symmetry element has one point per operation; the group is
     * closed when each operation maps the orbit onto itself.
     */
    @Test
    void everySettingIsAClosedGroupOfItsOrder() throws PmodelException {
        int settings = 0;
        int crystalClass = 0;
        for (int n = 1; n <= 230; n++) {
            // The closing 231 keeps crystalClass + 1 in range: the last class starts at 221, at
            // index 31, and index 32 is the sentinel.
            if (n == CLASS_START[crystalClass + 1]) {
                crystalClass++;
            }
            for (int choice = 0; choice < SpaceGroup.getMaxChoice(n); choice++, settings++) {
                String hall = SpaceGroup.HALL_SYMBOLS[n - 1][choice];
                // A leading minus marks a centrosymmetric group, so it is removed to reach the
                // lattice letter.
                char lattice = hall.replace("-", "").charAt(0);
                int centring = new int[] {1, 2, 2, 2, 2, 3, 4}["PABCIRF".indexOf(lattice)];
                List<double[][]> operations = new SpaceGroup(n, choice).operations;
                assertEquals(POINT_GROUP_ORDER[crystalClass] * centring, operations.size(), hall);
                List<double[]> orbit = new ArrayList<>();
                for (double[][] operation : operations) {
                    // The three distinct coordinates put the point on no symmetry element, so each
                    // operation gives a different image.
                    orbit.add(apply(operation, new double[] {0.1234, 0.3456, 0.7891}));
                }
                for (double[][] operation : operations) {
                    for (double[] x : orbit) {
                        // A count of 0 means the orbit is not closed; more than 1 means two
                        // operations gave the same image.
                        assertEquals(1, count(orbit, apply(operation, x)), hall);
                    }
                }
            }
        }
        assertEquals(530, settings);
    }
}
