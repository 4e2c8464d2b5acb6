package ciss.phase_viewer.acviewer.mouselistener;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;

import org.apache.log4j.Logger;

/**
 * Rotates the target with the mouse anywhere in the view.
 */
public class MyMouseRotate extends MouseRotate {
    private static Logger logger = Logger.getLogger(MyMouseRotate.class.getName());

    public MyMouseRotate(TransformGroup target) {
        super(target);
        setSchedulingBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
    }

    /**
     * The next drag starts a new rotation instead of continuing from the last mouse position.
     */
    public void init() {
        reset = true;
    }
}
