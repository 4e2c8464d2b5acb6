/*
 * Java 3D behavior that wakes on each mouse click over the canvas and picks the closest shape
 * under the pointer within the pick root's subtree. When that shape's user data is an AtomObject,
 * it flips the atom's selection and reports the change to the TGAtom given by setParent. setParent
 * must be called before an atom is first clicked, since pick calls the parent without checking for
 * null.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Point3d;

import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import org.apache.log4j.Logger;

/**
 * A click on an atom selects it, a click on a selected atom deselects it; the parent TGAtom is
 * told either way.
 */
public class AtomPicker extends Behavior {
    private static Logger logger = Logger.getLogger(AtomPicker.class.getName());

    private PickCanvas pickCanvas;
    private TGAtom parent;
    /**
     * One wakeup condition is reused for every click, and processStimulus reads from it the mouse
     * events it collected.
     */
    private WakeupOnAWTEvent click = new WakeupOnAWTEvent(MouseEvent.MOUSE_CLICKED);

    public AtomPicker(Canvas3D canvas, BranchGroup pickRoot) {
        pickCanvas = new PickCanvas(canvas, pickRoot);
        // Picks against the shapes' geometry rather than their bounds, so a click beside a sphere
        // but inside its bounding box misses it.
        pickCanvas.setMode(PickTool.GEOMETRY);
        // An unbounded scheduling sphere keeps the behavior active wherever the view is.
        setSchedulingBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
    }

    public void setParent(TGAtom parent) {
        this.parent = parent;
    }

    public void initialize() {
        wakeupOn(click);
    }

    public void processStimulus(Enumeration criteria) {
        AWTEvent[] events = click.getAWTEvent();
        for (int i = 0; i < events.length; i++) {
            pick((MouseEvent) events[i]);
        }
        // The behavior must be re-armed each time, because Java 3D wakes it only once per wakeupOn
        // call.
        wakeupOn(click);
    }

    private void pick(MouseEvent e) {
        pickCanvas.setShapeLocation(e);
        PickResult result = pickCanvas.pickClosest();
        if (result == null) {
            return;
        }
        Object data = result.getNode(PickResult.SHAPE3D).getUserData();
        // Shapes whose user data is not an AtomObject are ignored.
        if (!(data instanceof AtomObject)) {
            return;
        }
        AtomObject atom = (AtomObject) data;
        logger.debug("picked atom " + atom.getID());
        if (atom.isSelected()) {
            atom.unSelect();
            parent.deselected(atom);
        } else {
            atom.setSelected();
            parent.selected(atom);
        }
    }
}
