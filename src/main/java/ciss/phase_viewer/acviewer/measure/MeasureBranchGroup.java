/*
 * A yellow line segment between two scene points that cannot be picked. DistanceMeasure adds it
 * through TGAtom and detaches it when the line is replaced.
 */
package ciss.phase_viewer.acviewer.measure;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * A line between two points of the scene, drawn for a measure.
 */
public class MeasureBranchGroup extends BranchGroup {
    private static Logger logger = Logger.getLogger(MeasureBranchGroup.class.getName());

    public MeasureBranchGroup(double[] from, double[] to) {
        // DistanceMeasure detaches the line while it is live.
        setCapability(ALLOW_DETACH);
        // Clicks pass through the line to the atoms.
        setPickable(false);
        LineArray line = new LineArray(2, LineArray.COORDINATES);
        line.setCoordinate(0, new Point3d(from));
        line.setCoordinate(1, new Point3d(to));
        Appearance app = new Appearance();
        app.setColoringAttributes(new ColoringAttributes(1f, 1f, 0f, ColoringAttributes.SHADE_FLAT));
        addChild(new Shape3D(line, app));
    }
}
