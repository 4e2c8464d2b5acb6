package ciss.phase_viewer.acviewer;

import java.util.Vector;

import javax.media.j3d.Node;
import javax.media.j3d.TransformGroup;

import org.apache.log4j.Logger;

/**
 * A TransformGroup whose children and transform can be read and changed while it is live.
 */
public class ChaseTransformGroup extends TransformGroup {
    private static Logger logger = Logger.getLogger(ChaseTransformGroup.class.getName());

    public ChaseTransformGroup() {
        setCapability(ALLOW_CHILDREN_READ);
        setCapability(ALLOW_CHILDREN_WRITE);
        setCapability(ALLOW_CHILDREN_EXTEND);
        setCapability(ALLOW_TRANSFORM_READ);
        setCapability(ALLOW_TRANSFORM_WRITE);
    }

    /**
     * The direct children that are instances of type, in child order.
     */
    public Node[] getChildren(Class type) {
        Vector ret = new Vector();
        for (int i = 0; i < numChildren(); i++) {
            if (type.isInstance(getChild(i))) {
                ret.addElement(getChild(i));
            }
        }
        Node[] nodes = new Node[ret.size()];
        ret.copyInto(nodes);
        return nodes;
    }
}
