package ciss.phase_viewer.acviewer.scenegraphelements;

import javax.media.j3d.BranchGroup;

import org.apache.log4j.Logger;

/**
 * A piece of TGAtom's scene that can be detached while live.
 */
public abstract class SceneGraphElementBG extends BranchGroup {
    private static Logger logger = Logger.getLogger(SceneGraphElementBG.class.getName());

    public SceneGraphElementBG() {
        setCapability(ALLOW_DETACH);
    }
}
