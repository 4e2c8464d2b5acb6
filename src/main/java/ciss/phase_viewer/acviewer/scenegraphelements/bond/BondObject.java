package ciss.phase_viewer.acviewer.scenegraphelements.bond;

import ciss.phase_viewer.acviewer.scenegraphelements.DynamicallyEditable;
import ciss.phase_viewer.acviewer.scenegraphelements.SceneGraphElementBG;

import javax.media.j3d.Appearance;
import javax.media.j3d.Material;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Primitive;

import org.apache.log4j.Logger;

/**
 * A cylinder between two points in scene units: grey for a bond, thin and blue for a hydrogen
 * bond.
 */
public class BondObject extends SceneGraphElementBG implements DynamicallyEditable {
    private static Logger logger = Logger.getLogger(BondObject.class.getName());

    public static final int BOND = 0, HBOND = 1;
    /**
     * Radii in angstrom like the covalent radii.
     */
    private static final double RADIUS = 0.1, HBOND_RADIUS = 0.04;

    private TransformGroup transformGroup = new TransformGroup();
    private double radius;

    /**
     * @param coords {x1,y1,z1,x2,y2,z2}
     * @param lenmax the length that positions were divided by
     */
    public BondObject(double[] coords, int type, double lenmax) {
        setPickable(false);
        radius = (type == HBOND ? HBOND_RADIUS : RADIUS) / lenmax;
        Material material = new Material();
        material.setDiffuseColor(type == HBOND ? new Color3f(0.4f, 0.6f, 1f)
                                 : new Color3f(0.7f, 0.7f, 0.7f));
        Appearance app = new Appearance();
        app.setMaterial(material);
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        transformGroup.addChild(new Cylinder(1f, 1f, Primitive.GENERATE_NORMALS, app));
        addChild(transformGroup);
        recreate(coords);
    }

    /**
     * Moves the cylinder to run from {x1,y1,z1} to {x2,y2,z2}.
     */
    public void recreate(double[] coords) {
        Vector3d dir = new Vector3d(coords[3] - coords[0], coords[4] - coords[1],
                                    coords[5] - coords[2]);
        double length = dir.length();
        dir.normalize();
        // The cylinder lies along y: turn y onto dir, stretch it to the length, centre it.
        Vector3d axis = new Vector3d();
        axis.cross(new Vector3d(0, 1, 0), dir);
        Transform3D t = new Transform3D();
        t.setRotation(new AxisAngle4d(axis, Math.atan2(axis.length(), dir.y)));
        Transform3D scale = new Transform3D();
        scale.setScale(new Vector3d(radius, length, radius));
        t.mul(scale);
        t.setTranslation(new Vector3d((coords[0] + coords[3]) / 2, (coords[1] + coords[4]) / 2,
                                      (coords[2] + coords[5]) / 2));
        transformGroup.setTransform(t);
    }
}
