/*
 * Each atom is a unit sphere under its own TransformGroup, whose single transform both places the
 * sphere and scales it to the atom's radius. The constructor places it at a given scene position,
 * and configDataUpdate recomputes that position from the frame, COM and lenmax. The ID selects the
 * frame's position row, so it must be a positive integer string. Selecting and unselecting only
 * switch the material's emissive colour.
 */
package ciss.phase_viewer.acviewer.scenegraphelements.atom;

import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.J3DDataManager;
import ciss.phase_viewer.acviewer.scenegraphelements.DynamicallyEditable;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;

import javax.media.j3d.Appearance;
import javax.media.j3d.Material;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.geometry.Sphere;

import org.apache.log4j.Logger;

/**
 * One atom of the scene: a sphere in the element's colour, its radius scaleAtom times the
 * covalent radius, glowing while selected. The ID is the 1-based atom number.
 */
public class AtomObject implements DynamicallyEditable {
    private static Logger logger = Logger.getLogger(AtomObject.class.getName());

    /**
     * This emissive colour is added to the diffuse colour, so the atom glows yellowish; NONE
     * removes the glow.
     */
    private static final Color3f HIGHLIGHT = new Color3f(0.6f, 0.6f, 0f);
    private static final Color3f NONE = new Color3f(0f, 0f, 0f);

    private String id;
    private int atomicNumber;
    private boolean selected = false;
    private ConfigDataManager mCD;
    private J3DDataManager mACVD;
    private TransformGroup transformGroup = new TransformGroup();
    private Material material = new Material();

    /**
     * @param pos the position in scene units
     */
    public AtomObject(String id, int atomicNumber, double[] pos, ConfigDataManager cd,
                      J3DDataManager jd) {
        this.id = id;
        this.atomicNumber = atomicNumber;
        // This must come before place, which reads mACVD and mCD.
        register(cd, jd, null);
        // This lets setSelected and unSelect change the emissive colour while the atom is live.
        material.setCapability(Material.ALLOW_COMPONENT_WRITE);
        material.setDiffuseColor(new Color3f(jd.getColor(atomicNumber)));
        Appearance app = new Appearance();
        app.setMaterial(material);
        Sphere sphere = new Sphere(1f, Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING,
                                   24, app);
        // Picking the shape gives back this AtomObject.
        sphere.getShape().setUserData(this);
        // This lets configDataUpdate move the sphere while it is live.
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        transformGroup.addChild(sphere);
        place(pos);
    }

    TransformGroup getTransformGroup() {
        return transformGroup;
    }

    /**
     * The frame and drawing data that configDataUpdate reads; the scene is not needed.
     */
    public void register(ConfigDataManager cd, J3DDataManager jd, TGAtom tg) {
        mCD = cd;
        mACVD = jd;
    }

    /**
     * Moves the sphere to the atom's position in the frame and resizes it.
     */
    public void configDataUpdate() {
        // ID "5" reads row 4; an ID that is not a number makes parseInt throw.
        double[] pos = mCD.getPos()[Integer.parseInt(id) - 1];
        double[] scaled = new double[3];
        for (int j = 0; j < 3; j++) {
            // For example, pos 3.0, COM 1.0 and lenmax 4.0 give 0.5.
            scaled[j] = (pos[j] - mCD.getCOM()[j]) / mCD.getLenMax();
        }
        place(scaled);
    }

    private void place(double[] pos) {
        Transform3D t = new Transform3D();
        // The unit sphere's radius becomes covRad[Z-1]·scaleAtom/lenmax; for example 0.77·0.5/10 =
        // 0.0385. Z must be at least 1.
        t.setScale(mACVD.getCovRad()[atomicNumber - 1] * mCD.getScaleAtom() / mCD.getLenMax());
        t.setTranslation(new Vector3d(pos));
        transformGroup.setTransform(t);
    }

    public String getID() {
        return id;
    }

    public void setID(int id) {
        // This changes which position row configDataUpdate reads.
        this.id = String.valueOf(id);
    }

    public void setSelected() {
        selected = true;
        material.setEmissiveColor(HIGHLIGHT);
    }

    public void unSelect() {
        selected = false;
        material.setEmissiveColor(NONE);
    }

    public boolean isSelected() {
        return selected;
    }
}
