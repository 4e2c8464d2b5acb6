package ciss.phase_viewer.acviewer.measure;

import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;

import java.util.Stack;

/**
 * Something measured on picked atoms and drawn into the scene.
 */
public abstract class Measure {
    /**
     * How many picked atoms start a measurement; negative when picking never starts one.
     */
    public abstract int getNumberOfNecessaryAtoms();

    /**
     * Measures the atoms on top of the stack of picked AtomObjects.
     */
    public abstract void measure(Stack atoms);

    public abstract void draw();

    /**
     * Follows a change of the atoms, given the AtomObjects now shown.
     */
    public abstract void update(AtomObject[] atoms);
}
