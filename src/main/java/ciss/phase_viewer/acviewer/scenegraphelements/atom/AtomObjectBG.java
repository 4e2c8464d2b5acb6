/*
 * Adds the given atom's transform group as this element's only child at construction and keeps the
 * atom, so code holding just the group can get back the atom it shows.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import ciss.phase_viewer.acviewer.scenegraphelements.SceneGraphElementBG;

import org.apache.log4j.Logger;

/**
 * The detachable group holding one atom's sphere.
 */
public class AtomObjectBG extends SceneGraphElementBG {
    private static Logger logger = Logger.getLogger(AtomObjectBG.class.getName());

    private AtomObject atom;

    public AtomObjectBG(AtomObject atom) {
        this.atom = atom;
        addChild(atom.getTransformGroup());
    }

    public AtomObject getAssociatedAtomObject() {
        return atom;
    }
}
