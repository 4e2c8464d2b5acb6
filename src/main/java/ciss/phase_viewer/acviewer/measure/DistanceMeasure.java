package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.common.VectorOperations;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * The distance between the last two picked atoms, in the frame's own length unit, drawn as a
 * line between them.
 */
public class DistanceMeasure extends Measure {
    private static Logger logger = Logger.getLogger(DistanceMeasure.class.getName());

    private TGAtom tg;
    private AtomObject first, second;
    private double value;
    private MeasureBranchGroup line;

    public DistanceMeasure(TGAtom tg) {
        this.tg = tg;
    }

    public int getNumberOfNecessaryAtoms() {
        return 2;
    }

    public void measure(Stack atoms) {
        first = (AtomObject) atoms.get(atoms.size() - 2);
        second = (AtomObject) atoms.get(atoms.size() - 1);
        double[][] pos = tg.getConfigData().getPos();
        value = VectorOperations.calDist(pos[index(first)], pos[index(second)]);
        logger.debug(toString());
    }

    /**
     * Replaces the line drawn before.
     */
    public void draw() {
        if (line != null) {
            line.detach();
        }
        line = new MeasureBranchGroup(scenePosition(first), scenePosition(second));
        tg.addShape(line);
    }

    /**
     * Measures and draws again while both atoms are still shown; otherwise the line goes.
     */
    public void update(AtomObject[] atoms) {
        if (line == null) {
            return;
        }
        List shown = Arrays.asList(atoms == null ? new AtomObject[0] : atoms);
        if (shown.contains(first) && shown.contains(second)) {
            Stack pair = new Stack();
            pair.push(first);
            pair.push(second);
            measure(pair);
            draw();
        } else {
            line.detach();
            line = null;
        }
    }

    public double getValue() {
        return value;
    }

    public String toString() {
        return String.format(Locale.ROOT, "d(%s-%s) = %.4f", first.getID(), second.getID(), value);
    }

    private int index(AtomObject atom) {
        return Integer.parseInt(atom.getID()) - 1;
    }

    /**
     * Centred at COM and divided by lenmax, as TGAtom places its atoms.
     */
    private double[] scenePosition(AtomObject atom) {
        double[] pos = tg.getConfigData().getPos()[index(atom)];
        double[] ret = new double[3];
        for (int j = 0; j < 3; j++) {
            ret[j] = (pos[j] - tg.getCOM()[j]) / tg.getLenMax();
        }
        return ret;
    }
}
