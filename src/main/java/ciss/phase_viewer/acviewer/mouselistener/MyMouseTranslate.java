package ciss.phase_viewer.acviewer.mouselistener;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;

import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;

import org.apache.log4j.Logger;

/**
 * Translates the target with the mouse anywhere in the view.
 */
public class MyMouseTranslate extends MouseTranslate {
    private static Logger logger = Logger.getLogger(MyMouseTranslate.class.getName());

    public MyMouseTranslate(TransformGroup target) {
        super(target);
        setSchedulingBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
    }

    /**
     * The next drag starts a new translation instead of continuing from the last mouse position.
     */
    public void clear() {
        reset = true;
    }
}
