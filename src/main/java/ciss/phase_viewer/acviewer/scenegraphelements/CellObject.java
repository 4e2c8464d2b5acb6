package ciss.phase_viewer.acviewer.scenegraphelements;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

/**
 * The twelve edges of the cell, placed at the cell's corner by a TransformGroup.
 */
public class CellObject extends SceneGraphElementBG {
    private static Logger logger = Logger.getLogger(CellObject.class.getName());

    private TransformGroup transform = new TransformGroup();

    /**
     * @param cell rows are the cell vectors in scene units; null draws no edges
     * @param origin the cell's corner in scene units
     */
    public CellObject(double[][] cell, double[] origin) {
        setPickable(false);
        transform.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        transform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        Transform3D t = new Transform3D();
        t.setTranslation(new Vector3d(origin));
        transform.setTransform(t);
        addChild(transform);
        if (cell == null) {
            return;
        }
        // Four edges along each cell vector, starting at 0, a, b and a+b of the other two.
        LineArray edges = new LineArray(24, LineArray.COORDINATES);
        int n = 0;
        for (int i = 0; i < 3; i++) {
            double[] a = cell[(i + 1) % 3];
            double[] b = cell[(i + 2) % 3];
            for (int k = 0; k < 4; k++) {
                Point3d start = new Point3d();
                if (k % 2 == 1) {
                    start.add(new Point3d(a));
                }
                if (k >= 2) {
                    start.add(new Point3d(b));
                }
                Point3d end = new Point3d(start);
                end.add(new Point3d(cell[i]));
                edges.setCoordinate(n++, start);
                edges.setCoordinate(n++, end);
            }
        }
        Appearance app = new Appearance();
        app.setColoringAttributes(new ColoringAttributes(1f, 1f, 1f, ColoringAttributes.SHADE_FLAT));
        transform.addChild(new Shape3D(edges, app));
    }

    public TransformGroup[] getTransforms() {
        return new TransformGroup[] {transform};
    }
}
