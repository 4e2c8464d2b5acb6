/*
 * Tests signed and unsigned distances from a plane given either by two spanning vectors and a
 * point or by a normal and a point, the null normal for parallel or two-component vectors, and 3×3
 * inversion with a singular case.
 */
package ciss.phase_viewer.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VectorOperationsTest {
    @Test
    void planeDistanceKeepsTheSideOnlyWithOrientation() {
        double[] a = {1, 0, 0}, b = {0, 1, 0}, origin = {0, 0, 1};
        // The plane through (0,0,1) spanned by x and y has normal a×b = +z, so z = 5 lies 4 above
        // it.
        assertEquals(4, VectorOperations.getDistanceFromPlane(new double[] {3, 3, 5}, a, b, origin, true), 1e-12);
        // With orientation on, the sign shows the side: z = −1 lies 2 below.
        assertEquals(-2, VectorOperations.getDistanceFromPlane(new double[] {3, 3, -1}, a, b, origin, true), 1e-12);
        // Swapping a and b turns the normal to −z, but without orientation the distance stays
        // positive.
        assertEquals(2, VectorOperations.getDistanceFromPlane(new double[] {3, 3, -1}, b, a, origin, false), 1e-12);
        // Normal form: (3 − 1) × (−1) = −2 along the normal (0,0,−1).
        assertEquals(-2, VectorOperations.getDistanceFromPlane(new double[] {0, 0, 3}, new double[] {0, 0, -1}, origin, true), 1e-12);
    }

    @Test
    void parallelOrShortVectorsGiveNoNormal() {
        // (−2,−4,−6) is −2 times (1,2,3), so the cross product is zero.
        assertNull(VectorOperations.getNormalVector(new double[] {1, 2, 3}, new double[] {-2, -4, -6}));
        // Parallel spanning vectors define no plane, and the distance comes back as 0.
        assertEquals(0, VectorOperations.getDistanceFromPlane(new double[] {0, 0, 5}, new double[] {1, 0, 0},
                new double[] {2, 0, 0}, new double[] {0, 0, 0}));
        assertNull(VectorOperations.getNormalVector(new float[] {1, 0}, new float[] {0, 1}));
    }

    @Test
    void invertsAMatrixAndRejectsASingularOne() {
        double[][] m = {{2, 1, 0}, {0, 1, 0}, {1, 0, 4}};
        double[][] inv = VectorOperations.getInverseMatrix(m);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                double sum = 0;
                for (int k = 0; k < 3; k++) {
                    sum += m[i][k] * inv[k][j];
                }
                // m·inv must match the identity entry by entry.
                assertEquals(i == j ? 1 : 0, sum, 1e-12);
            }
        }
        // Row 2 is twice row 1, so the determinant is zero.
        assertNull(VectorOperations.getInverseMatrix(new double[][] {{1, 2, 3}, {2, 4, 6}, {0, 0, 1}}));
    }
}
