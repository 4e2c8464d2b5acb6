package ciss.phase_viewer.plugins.viewer.edit;

import ciss.phase_viewer.atomcoord.Atom;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.atomcoord.io.CIFImporter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * An interface model: crystal 2 stacked on crystal 1 along c, or a structure read back from a
 * model file.
 */
class Interface {
    private static Logger logger = Logger.getLogger(Interface.class.getName());

    /**
     * Where the in-plane axes a and b come from.
     */
    enum INITIAL_AB { AVERAGE, CRYSTAL1, CRYSTAL2 }

    /**
     * Whether the atoms keep their fractional or their Cartesian in-plane positions.
     */
    enum INITIAL_COORD { FRACTIONAL, CARTESIAN }

    private AtomCoords coords;

    /**
     * Each crystal becomes its supercell {na, nb, nc}; the result's c is the sum of both c
     * vectors, and crystal 2 starts at crystal 1's c. Along c every atom keeps the fraction of
     * its own crystal's c.
     */
    Interface(File cif1, File cif2, INITIAL_AB initialAB, INITIAL_COORD initialCoord,
              int[] supercell1, int[] supercell2) throws IOException {
        AtomicConfiguration crystal1 = readSuperCell(cif1, supercell1);
        AtomicConfiguration crystal2 = readSuperCell(cif2, supercell2);
        double[][] lat1 = crystal1.getLatVec(), lat2 = crystal2.getLatVec();
        double[][] lat = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (i == 2) {
                    lat[i][j] = lat1[i][j] + lat2[i][j];
                } else if (initialAB == INITIAL_AB.CRYSTAL1) {
                    lat[i][j] = lat1[i][j];
                } else if (initialAB == INITIAL_AB.CRYSTAL2) {
                    lat[i][j] = lat2[i][j];
                } else {
                    lat[i][j] = 0.5 * (lat1[i][j] + lat2[i][j]);
                }
            }
        }
        int n1 = crystal1.getElements().length, n2 = crystal2.getElements().length;
        String[] elements = new String[n1 + n2];
        double[][] pos = new double[n1 + n2][3];
        for (int n = 0; n < n1 + n2; n++) {
            AtomicConfiguration crystal = n < n1 ? crystal1 : crystal2;
            double[][] own = crystal.getLatVec();
            double[] f = crystal.getFracPos()[n < n1 ? n : n - n1];
            elements[n] = crystal.getElements()[n < n1 ? n : n - n1];
            for (int j = 0; j < 3; j++) {
                pos[n][j] = f[2] * own[2][j] + (n < n1 ? 0.0 : lat1[2][j]);
                for (int k = 0; k < 2; k++) {
                    pos[n][j] += f[k] * (initialCoord == INITIAL_COORD.FRACTIONAL ? lat[k][j] : own[k][j]);
                }
            }
        }
        coords = new AtomicConfiguration(lat, elements, pos, AtomCoords.ANGSTROM).getAtomCoords();
    }

    /**
     * Reads the first `frame` of a model file as AtomCoords.getXMLElement writes it: its atoms and
     * its first cell, the vector cell.
     */
    Interface(File modelFile) throws JDOMException, IOException {
        Element frame = new SAXBuilder().build(modelFile).getRootElement().getChild("frame");
        coords = new AtomCoords();
        coords.isCart(Boolean.parseBoolean(frame.getAttributeValue("iscart")));
        coords.setUnit(coords.getUnitInt(frame.getAttributeValue("lengthunit")));
        for (Object o : frame.getChild("atomlist").getChildren("atom")) {
            Element atom = (Element) o;
            coords.getAtomList().addAtom(new Atom(atom.getAttributeValue("element"), new String[] {
                atom.getAttributeValue("rx"), atom.getAttributeValue("ry"), atom.getAttributeValue("rz")}));
        }
        List rows = frame.getChild("cell").getChildren("row");
        String[][] cell = new String[3][];
        for (int i = 0; i < 3; i++) {
            cell[i] = ((Element) rows.get(i)).getTextTrim().split(" ");
        }
        coords.setCell(new Cell(cell[0], cell[1], cell[2]));
        logger.info("read " + coords.getNumAt() + " atoms from " + modelFile);
    }

    private static AtomicConfiguration readSuperCell(File cif, int[] supercell) throws IOException {
        AtomCoords[] crystal = new CIFImporter().getAtomCoordsFrom(cif.getAbsolutePath());
        if (crystal == null) {
            throw new IOException("failed to read " + cif);
        }
        logger.info("crystal " + cif.getName() + " as " + supercell[0] + "x" + supercell[1] + "x" + supercell[2]);
        return AtomicConfiguration.getAtomicConfiguration(crystal[0]).getSuperCell(new int[][] {
            {supercell[0], 0, 0}, {0, supercell[1], 0}, {0, 0, supercell[2]}});
    }

    AtomCoords getAtomCoordsObj() {
        return coords;
    }
}
