/*
 * A Java 3D viewer window. setData keeps the frames and the file name, and display3D builds a
 * scene from the first frame and swaps it into the universe. The getters give the actions the
 * shown frame's manager, the TGAtom, the root branch and the canvas. display3D needs setData first
 * and at least one frame; without data getFramesAC returns null and get(0) fails. cd and tg stay
 * null until display3D has run, which is why the actions that read them start disabled. Closing
 * the window cleans up the universe.
 */
package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.acviewer.measure.Measure;
import ciss.phase_viewer.acviewer.measure.MeasureListener;
import ciss.phase_viewer.acviewer.mouselistener.MyMouseRotate;
import ciss.phase_viewer.acviewer.mouselistener.MyMouseTranslate;
import ciss.phase_viewer.acviewer.scenegraphelements.SceneGraphElementCreator;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomPicker;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.mainpanel.InternalFrameChase;
import ciss.phase_viewer.plugins.viewer.edit.InterfaceAction;
import ciss.phase_viewer.plugins.viewer.file.Export2FileAction;
import ciss.phase_viewer.plugins.viewer.file.ImportAction;
import ciss.phase_viewer.plugins.viewer.tools.DistanceMeasureAction;
import ciss.phase_viewer.plugins.viewer.tools.ShiftAtomsAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.TransformGroup;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

import com.sun.j3d.utils.universe.SimpleUniverse;

/**
 * Viewer window of atomic coordinates: a Java 3D canvas showing the first frame of its data, with
 * menus for import, export, editing and measuring.
 */
public class MainPanel extends InternalFrameChase implements CoordsViewerInterface {

    private static Logger logger = Logger.getLogger(MainPanel.class.getName());

    private Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
    /**
     * The universe renders into this canvas, and every scene branch is added to it.
     */
    private SimpleUniverse universe = new SimpleUniverse(canvas);
    private JLabel status = new JLabel(" ");
    private ACVData data;
    private ConfigDataManager cd;
    private TGAtom tg;
    private BranchGroup rootBranch;
    // actions that need a shown frame
    private Action[] frameActions;

    public MainPanel() {
        super("viewer", new Dimension(600, 500));
        // The nominal viewing transform makes roughly -1 to 1 visible in x and y. Scene positions
        // are centred at COM and divided by lenmax, so a structure falls inside that range; an
        // atom 5 units from COM with lenmax 10 sits at 0.5.
        universe.getViewingPlatform().setNominalViewingTransform();
        getContentPane().add(canvas, BorderLayout.CENTER);
        getContentPane().add(status, BorderLayout.SOUTH);

        Action export = new Export2FileAction(this);
        Action shift = new ShiftAtomsAction(this);
        Action distance = new DistanceMeasureAction(this);
        // These three actions read cd or tg, so they stay disabled until display3D enables them.
        // Import is left out because it is what supplies the data.
        frameActions = new Action[]{export, shift, distance};
        for (int i = 0; i < frameActions.length; i++) {
            frameActions[i].setEnabled(false);
        }
        JMenu file = new JMenu("File");
        file.add(new ImportAction(this)).setText("Import...");
        file.add(export).setText("Export...");
        JMenu edit = new JMenu("Edit");
        edit.add(shift).setText("Shift atoms...");
        edit.add(new InterfaceAction(this)).setText("Interface...");
        JMenu measure = new JMenu("Measure");
        measure.add(distance).setText("Distance");
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        bar.add(edit);
        bar.add(measure);
        setJMenuBar(bar);

        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e) {
                // Releases the universe's rendering resources once the window is closed.
                universe.cleanup();
            }
        });
    }

    public void setData(ACVData data) {
        this.data = data;
        // Without a file name, the title stays as it was, first "viewer".
        if (data.getFileName() != null) {
            setTitle(data.getFileName());
        }
    }

    /**
     * Builds the scene of the first frame and puts it in place of the previous one: the root
     * branch holds the lights, the mouse behaviours and a branch with the rotated group that
     * holds the TGAtom.
     */
    public void display3D() {
        // Only frame 0 is shown; a fresh manager means COM and lenmax start at their defaults for
        // this scene.
        cd = new ConfigDataManager((AtomCoords)getFramesAC().get(0));
        tg = new TGAtom();
        tg.setParentFrame(this);
        tg.setSceneGraphElementCreator(new SceneGraphElementCreator(cd, new J3DDataManager()));

        BranchGroup root = new BranchGroup();
        // Detaching is needed so that the next display3D call can remove this branch while it is
        // live.
        root.setCapability(BranchGroup.ALLOW_DETACH);
        root.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        TransformGroup rotated = new TransformGroup();
        rotated.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        // The mouse behaviours write this transform, so both capabilities are needed.
        rotated.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        rotated.addChild(tg);
        BranchGroup scene = new BranchGroup();
        scene.addChild(rotated);
        BoundingSphere bounds = new BoundingSphere();
        // A radius of 100 around the origin amply covers a scene scaled to about ±1, so both
        // lights reach every atom.
        bounds.setRadius(100);
        AmbientLight ambient = new AmbientLight();
        ambient.setInfluencingBounds(bounds);
        DirectionalLight light = new DirectionalLight();
        light.setDirection(new Vector3f(-1, -1, -1));
        light.setInfluencingBounds(bounds);
        root.addChild(ambient);
        root.addChild(light);
        // Rotation and translation drive the same group, so their effects combine on it.
        root.addChild(new MyMouseRotate(rotated));
        root.addChild(new MyMouseTranslate(rotated));
        root.addChild(scene);
        // The picker gets the canvas and this root, which holds the atoms.
        tg.setPicker(new AtomPicker(canvas, root));
        tg.create();
        // The status bar shows the measure's text both when it first measures and when it follows
        // a change.
        tg.addMeasureListener(new MeasureListener() {
            public void measured(Measure measure) {
                status.setText(measure.toString());
            }

            public void measureUpdated(Measure measure) {
                status.setText(measure.toString());
            }
        });

        // The old branch is detached before the new one goes live, so only one scene is shown;
        // rootBranch is null on the first call.
        if (rootBranch != null) {
            rootBranch.detach();
        }
        rootBranch = root;
        universe.addBranchGraph(root);
        // Enabled only now, because cd and tg exist from this point.
        for (int i = 0; i < frameActions.length; i++) {
            frameActions[i].setEnabled(true);
        }
    }

    public ConfigDataManager getCD() {
        return cd;
    }

    public Vector getFramesAC() {
        if (data == null) {
            return null;
        }
        return data.getFrames();
    }

    public TGAtom getTGAtom() {
        return tg;
    }

    public BranchGroup getRootBranch() {
        return rootBranch;
    }

    public Canvas3D getCanvas() {
        return canvas;
    }

    /**
     * The densities of the shown frame, or null when it has none.
     */
    public VolumetricData[] getAssociatedVolumetricData() {
        // Needs display3D first, since cd is null until then.
        return cd.getAtomCoords().getChargeDensities();
    }

    public void setStatus(String text) {
        status.setText(text);
    }

    /**
     * False once the window is closed.
     */
    public boolean stillValid() {
        // The window counts as valid until it is closed.
        return !isClosed();
    }
}
