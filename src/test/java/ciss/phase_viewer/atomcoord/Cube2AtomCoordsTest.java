/*
 * Cube2AtomCoords reads a Gaussian cube file, written to a temporary directory, into atoms, a cell
 * and volumetric data. The first test reads a plain density, and the second uses a negative atom
 * count to read two molecular orbitals.
 */
package ciss.phase_viewer.atomcoord;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Cube2AtomCoordsTest {
    private static final double BOHR = 0.52917725;

    /**
     * The count line puts the origin at (1,0,0) bohr, and each of the three axes has 2 points
     * spaced 2 bohr apart. A hydrogen sits at (1,1,1) and an oxygen at (3,1,1), followed by the
     * optional orbital line and then the values.
     */
    private static String cube(String count, String orbitals, String values) {
        return "title\ncomment\n" +
            " " + count + " 1.0 0.0 0.0\n" +
            " 2 2.0 0.0 0.0\n 2 0.0 2.0 0.0\n 2 0.0 0.0 2.0\n" +
            " 1 1.0 1.0 1.0 1.0\n 8 6.0 3.0 1.0 1.0\n" + orbitals + values;
    }

    private static Cube2AtomCoords reader(Path dir, String text) throws Exception {
        File file = dir.resolve("test.cube").toFile();
        Files.writeString(file.toPath(), text);
        return new Cube2AtomCoords(file.getPath());
    }

    @Test
    void readsAtomsCellAndDensityGrid(@TempDir Path dir) throws Exception {
        // Positions are shifted by the origin and scaled to angstrom, so hydrogen (1,1,1) becomes
        // (0,1,1)·BOHR. The cell edge is 2 points × 2 bohr = 4 bohr, and the Fortran exponent in
        // 8.5D-01 reads as 0.85.
        Cube2AtomCoords reader = reader(dir, cube("2", "", " 1 2 3 4\n 5 6 7 8.5D-01\n"));
        AtomCoords ac = reader.getAtomCoords();
        assertEquals(AtomCoords.ANGSTROM, ac.getUnit());
        assertArrayEquals(new String[] {"H", "O"}, ac.getElements());
        double[][] pos = ac.getPosDouble();
        assertArrayEquals(new double[] {0, BOHR, BOHR}, pos[0], 1e-5);
        assertArrayEquals(new double[] {2 * BOHR, BOHR, BOHR}, pos[1], 1e-5);
        assertEquals(4 * BOHR, ac.getCell(Cell.CELL_VEC).getDouble()[1][1], 1e-5);
        VolumetricData vd = reader.getChargeDensity();
        assertArrayEquals(new int[] {2, 2, 2}, vd.getNumDiv());
        assertEquals(0.85f, vd.getValues()[7], 1e-6);
        assertEquals(VolumetricData.DENSITY, vd.getMode());
        assertSame(vd, ac.getChargeDensity());
    }

    @Test
    void readsMolecularOrbitalsWithTheirIndices(@TempDir Path dir) throws Exception {
        // the values of both orbitals alternate, grid point by grid point
        String values = " 1 -1 2 -2 3 -3 4 -4\n 5 -5 6 -6 7 -7 8 -8\n";
        // The negative count means an orbital line follows, listing 2 orbitals with indices 5 and
        // 6.
        Cube2AtomCoords reader = reader(dir, cube("-2", "    2    5    6\n", values));
        assertEquals(2, reader.getAtomCoords().getNumAt());
        VolumetricData[] vd = reader.getChargeDensities();
        assertEquals(2, vd.length);
        assertEquals(VolumetricData.MOLECULAR_ORBITAL, vd[1].getMode());
        assertEquals("5", vd[0].getMolecularOrbitalIndices().get(0));
        assertEquals("6", vd[1].getMolecularOrbitalIndices().get(0));
        assertArrayEquals(new float[] {1, 2, 3, 4, 5, 6, 7, 8}, vd[0].getValues());
        assertArrayEquals(new float[] {-1, -2, -3, -4, -5, -6, -7, -8}, vd[1].getValues());
    }
}
