/*
 * Builds and maintains a Java 3D subtree for one atomic configuration: atom nodes under a
 * dedicated branch group, bond and hydrogen-bond nodes and the cell outline as direct children,
 * and measurement graphics. setSceneGraphElementCreator must run before create, because it wires
 * the config and display data managers and registers this group for config updates. create builds
 * everything once, in a fixed order. Later, atomUpdate re-syncs atom nodes, including added or
 * removed atoms and periodic shifting. configDataUpdate rechecks bond lengths, adds new bonds and
 * re-evaluates measures. Atom objects report picks through selected and deselected, which forward
 * them to selection canvases and feed a stack of picked atoms to the active Measure.
 */
package ciss.phase_viewer.acviewer.scenegraphelements;

import ciss.phase_viewer.acviewer.ChaseTransformGroup;
import ciss.phase_viewer.acviewer.ConfigData;
import ciss.phase_viewer.acviewer.ConfigDataManager;
import ciss.phase_viewer.acviewer.ConfigDataUpdateEvent;
import ciss.phase_viewer.acviewer.J3DDataManager;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.measure.Measurable;
import ciss.phase_viewer.acviewer.measure.Measure;
import ciss.phase_viewer.acviewer.measure.MeasureBranchGroup;
import ciss.phase_viewer.acviewer.measure.MeasureListener;
import ciss.phase_viewer.acviewer.mouselistener.MyMouseRotate;
import ciss.phase_viewer.acviewer.mouselistener.MyMouseTranslate;
import ciss.phase_viewer.acviewer.operations.BasicOperations;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObject;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomObjectBG;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomPicker;
import ciss.phase_viewer.acviewer.scenegraphelements.atom.AtomSelectionCanvas;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondCalculator;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondInfo;
import ciss.phase_viewer.acviewer.scenegraphelements.bond.BondObject;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.AtomState;
import ciss.phase_viewer.atomcoord.AtomStateList;
import ciss.phase_viewer.atomcoord.VolumetricData;
import ciss.phase_viewer.common.TaggedString;
import ciss.phase_viewer.common.VectorOperations;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

public class TGAtom 
	extends ChaseTransformGroup 
	implements AtomSelectionCanvas, Measurable, ConfigData{

	private static Logger logger = Logger.getLogger(TGAtom.class.getName());
	
	private SceneGraphElementCreator creator;
	private MainPanel mp;
	/**
	 * Normalizing length; it is set only inside applyPBC and read by getJusin, so it stays 0 until
	 * a shift has happened.
	 */
	private double lenmax;
	private double[] jusin;
	/**
	 * The active measurement. Picked atoms feed it until it has its required atom count.
	 */
	private Measure measure;
	private boolean measureAtWork = false;
	/**
	 * Atoms in pick order; this whole stack is what Measure.measure receives.
	 */
	private Stack selectedAtoms = new Stack();
	private ConfigDataManager mCD;
	private J3DDataManager mACVD;
	/**
	 * Dpos holds copies of positions, centered on the COM and divided by lenmax, in prepare;
	 * Dforce is the force array as returned by the config manager.
	 */
	private double[][] Dpos, Dforce;
	private int NumAt;
	private double[][] cellvec;
	private BondCalculator clcbnd;
	private BondCalculator hbondCalculator;
	/**
	 * Only reachable through the getter and setter; prepare takes its own flag parameter, which
	 * shadows this field.
	 */
	private boolean rescaleOnUpdate = true;
	private Transform3D buffer = new Transform3D();
	/**
	 * Every measure ever registered, until removeMeasureObjects empties it; each one is
	 * re-evaluated on every config update.
	 */
	private Vector measures;
	private Vector measureListeners;
	private GlobalProperties props = PropertiesManager.getGlobalProperties(1); 
	
	/**
	 * With GENERIC, bondUpdate recomputes each bond's critical distance from covalent radii; with
	 * any other mode it keeps the distance stored in the BondInfo.
	 */
	public static int ANIM = 0;
	public static int GENERIC = 1;
	private int updateMode = GENERIC;
	
	/**
	 * One AtomObjectBG per drawn atom; getAtomObjects and getAtomObjectBGs cast every child to
	 * that type.
	 */
	private BranchGroup atomBranchGroup;
	private TransformGroup atomTransformGroup;
	private Vector3d zero = new Vector3d(0,0,0);
	/**
	 * Starts as the shared zero vector and is reset to it after each shift; atomUpdate shifts only
	 * when this differs from zero.
	 */
	private Vector3d atomOffset = zero;
	private Vector atomSelectionCanvas;
	private BasicOperations basicOperations;
	private Vector3d offset;
	
	/**
	 * Must be set before deselectAll, setRotationEnabled, cleanUp or doShift, all of which read
	 * the panel.
	 */
	public void setParentFrame(MainPanel mp){
		this.mp = mp;
	}
	/**
	 * Created once on first call and bound to the panel current at that moment; a later
	 * setParentFrame does not rebind it.
	 */
	public BasicOperations getBasicOperations(){
		if(basicOperations == null){
		basicOperations = new BasicOperations(mp);
		}
		return basicOperations;
	}
	public MainPanel getParentFrame(){
		return mp;
	}
	/**
	 * The picker gets this group as its parent and is wrapped in its own BranchGroup so it can be
	 * attached as a child.
	 */
	public void setPicker(AtomPicker picker){
		picker.setParent(this);
		BranchGroup bg = new BranchGroup();
		bg.addChild(picker);
		addChild(bg);
	}
	
	/**
	 * Registered canvases receive every selected and deselected notification this group gets.
	 */
	public void addAtomSelectionCanvas(AtomSelectionCanvas canvas){
		if(atomSelectionCanvas == null){
			atomSelectionCanvas = new Vector();
		}
		atomSelectionCanvas.addElement(canvas);
	}
	
	public void removeAtomSelectionCanvas(AtomSelectionCanvas canvas){
		if(atomSelectionCanvas == null){
			return;
		}
		atomSelectionCanvas.remove(canvas);
	}
	
	public void setUpdateMode(int updateMode){
		this.updateMode = updateMode;
	}
	public void addMeasureListener(MeasureListener list){
		if(measureListeners == null){
			measureListeners = new Vector();
		}
		measureListeners.addElement(list);
	}
	
	public void removeMeasureListener(MeasureListener list){
		if(measureListeners == null){
			return;
		}
		measureListeners.remove(list);
	}
	
	/**
	 * The offset is in fractions of the cell vectors, since doShift multiplies it by the scaled
	 * cell rows. For example (0.25,0,0) is stored, while (0.6,0,0) leaves the previous offset in
	 * place. The vector is kept by reference, not copied.
	 */
	public void setAtomOffset(Vector3d off){
		// offsets beyond half a cell are ignored
		if(Math.abs(off.x) > 0.5 || 
		   Math.abs(off.y) > 0.5 || 
		   Math.abs(off.z) > 0.5){

		}else{
			atomOffset = off;
		}
	}
	
	public void setOffset(Vector3d offset){
		this.offset = offset;
	}

	public Vector3d getOffset(){
		return offset;
	}

	/**
	 * Each component is the negated sum of the cell origin and the accumulated cell offset scaled
	 * back by lenmax. For example, origin (1,0,0), offset (-0.1,0,0) and lenmax 10 give (0,0,0).
	 */
	public double[] getJusin(){
		double[] jusin_buff = getConfigData().getCellOriginVector();
		double[] celloff = getCellOffset();
		for(int i = 0; i < 3; i++){
			jusin_buff[i] = -(jusin_buff[i] + celloff[i]* lenmax);
		}
		return jusin_buff;
	}
	
	public Vector3d getAtomOffset(){
		return atomOffset;
	}
	
	/**
	 * Each row is one cell vector divided by the maximum length. For example, a row (10,0,0) with
	 * lenmax 20 becomes (0.5,0,0). Returns null when no cell is defined.
	 */
	public float[][] getEffectiveBounds(){
		double[][] ce = mCD.getCell();
		double len = mCD.getLenMax();
		logger.debug("lenmax: "+len);
		if(ce == null){
			return null;
		}
		float[][] ret = new float[3][3];
		for(int i = 0; i < 3; i++){
			for(int j = 0; j < 3; j++){
				ret[i][j] = (float)(ce[i][j] / len);
			}
		}
		
		return ret;
	}

	/**
	 * For each axis j, takes the min and max of ce[i][j]/len over the three cell vectors. For a
	 * cubic cell of edge 10 with lenmax 10, x gives min 0 (from b and c) and max 1 (from a). The
	 * cell origin is not included.
	 */
	public float[][] getEffectiveBounds2(){
		double[][] ce = mCD.getCell();
		double len = mCD.getLenMax();
		logger.debug("lenmax: "+len);
		if(ce == null){
			return null;
		}
		float[][] ret = new float[3][2];
		float[] min = new float[3];
		float[] max = new float[3];
		for(int i = 0; i < 3; i++){
			min[i] = 1E11f;	
			max[i] = -1E11f;	
		}
		for(int i = 0; i < 3; i++){
			for(int j = 0; j < 3; j++){
				if(min[j] > ce[i][j] / len){
					min[j] = (float)(ce[i][j]/len);
				}
				if(max[j] < ce[i][j] / len){
					max[j] = (float)(ce[i][j]/len);
				}
			}
		}
		
		for(int i = 0; i < 3; i++){
			ret[i][0] = min[i];
			ret[i][1] = max[i];
		}
		return ret;
	}
	
	public void registerMeasure(Measure measure){
		registerMeasure(measure, true);
	}

	/**
	 * Registering a measure of the same class as the active one ends the active one first, which
	 * clears the selection. The new measure is always appended to measures, so
	 * updateMeasureObjects re-evaluates it from then on.
	 */
	public void registerMeasure(Measure measure, boolean deselctAll){
		if(this.measure != null && measure != null){
			if(this.measure.getClass().getName().equals(measure.getClass().getName())){
				endMeasure();
			}
		}
		this.measure = measure;
		if(measures == null){
			measures = new Vector();
		}
		measures.add(measure);
		startMeasure(deselctAll);
	}
	
	/**
	 * Returns null rather than an empty array when no MeasureBranchGroup child exists.
	 */
	public MeasureBranchGroup[] getExistingMeasures(){
		Node[] bgroups = getChildren(MeasureBranchGroup.class);
		if(bgroups == null || bgroups.length == 0){
			return null;
		}
		MeasureBranchGroup[] ret = new MeasureBranchGroup[bgroups.length];
		for(int i = 0; i < bgroups.length; i++){
			ret[i] = (MeasureBranchGroup)bgroups[i];
		}
		return ret;
	}
	
	public void toggleMeasure(){
		if(measureAtWork == true && this.measure != null){
			endMeasure();
		}else{
			startMeasure();
		}
	}
	
	public void startMeasure() {
		startMeasure(true);
	}
	
	public void startMeasure(boolean deselectAll){
		if(deselectAll) {
			deselectAll();
		}
		measureAtWork = true;
		logger.debug("start measure");
	}
	
	/**
	 * Unlike stopMeasure, this clears the selection and drops the measure, so a later
	 * toggleMeasure starts fresh.
	 */
	public void endMeasure() {
		deselectAll();
		measureAtWork = false;
		measure = null;
		logger.debug("end measure");
	}
	/**
	 * Pauses only: the measure and the picked atoms are kept, and restartMeasure resumes
	 * collecting.
	 */
	public void stopMeasure(){
		measureAtWork = false;
	}
	public void restartMeasure(){
		measureAtWork = true;
	}
	/**
	 * Every pick is pushed even with no active measure. When measuring and the stack reaches the
	 * measure's atom count, the measure is computed, drawn and reported, and the selection is
	 * cleared. For example, with a two-atom measure the first pick leaves the size at 1 and the
	 * second reaches 2 and triggers it.
	 */
	public void selected(AtomObject obj) {
		if(atomSelectionCanvas != null){
			for(int i = 0; i < atomSelectionCanvas.size(); i++){
				((AtomSelectionCanvas) atomSelectionCanvas.get(i)).selected(obj);
			}	
		}
		
		selectedAtoms.push(obj);
		
		
	// A negative required count means this measure is never triggered automatically by picks.
	if(measure == null || measure.getNumberOfNecessaryAtoms() < 0){
		return;
	}
			if (measureAtWork == true && selectedAtoms.size() >= measure.getNumberOfNecessaryAtoms()) {

			measure.measure(selectedAtoms);
			measure.draw();
			// deselectAll replaces the stack, so the next measurement starts with no leftover
			// atoms.
			deselectAll();
			if(measureListeners != null){
				for(int i = 0; i < measureListeners.size(); i++){
					MeasureListener list = (MeasureListener)measureListeners.get(i);
					list.measured(measure);
				}
			}
			return;

		}
		
		
	}
	
	private void doBond(){
	}
	
	/**
	 * Measure graphics are detached and the measure list emptied, so later config updates no
	 * longer recompute them.
	 */
	public void removeMeasureObjects(){
		Enumeration enumeration = getAllChildren();
		while(enumeration.hasMoreElements()){
			Object obj = enumeration.nextElement();
			if(obj instanceof MeasureBranchGroup){
				((MeasureBranchGroup)obj).detach();
			}
		}
		if(measures == null){
			return;
		}
		for(int i = measures.size()-1; i >= 0; i--){
			measures.remove(i);
		}
	}
	
	/**
	 * Each measure is recomputed against the current atom objects, and all listeners are told
	 * after that measure and before the next one.
	 */
	public void updateMeasureObjects(){
		if(measures == null){
			return;
		}
		for(int i = 0; i < measures.size(); i++){
			((Measure)measures.get(i)).update(getAtomObjects());
			if(measureListeners != null){
				for(int j = 0; j < measureListeners.size(); j++){
					((MeasureListener)measureListeners.get(j)).measureUpdated((Measure)measures.get(i));
				}
			}
		}
	}
	
	public void addShape(BranchGroup shape) {
		addChild(shape);
	}
	
	public SceneGraphElementCreator getCreator() {
		return creator;
	}

	/**
	 * Removes the atom from the pick stack wherever it sits, then notifies the canvases.
	 */
	public void deselected(AtomObject obj) {
		if(selectedAtoms.remove(obj)) {
			logger.debug("removed atom "+obj.getID() +" from 'selected' list");
		}
		if(atomSelectionCanvas != null){
			for(int i = 0; i < atomSelectionCanvas.size(); i++){
				((AtomSelectionCanvas) atomSelectionCanvas.get(i)).deselected(obj);
			}	
		}
	}

	/**
	 * Unselects each selected atom and notifies the canvases, then resets the stack and clears and
	 * re-enables every MyMouseTranslate under the root. When nothing is selected, it returns early
	 * and neither the stack nor the behaviors are touched.
	 */
	public void deselectAll(){
		AtomObject[] selected = getSelectedAtoms();
		if(selected == null){
			return;
		}
		logger.debug("removing all atoms.");
		int n = selected.length;
		for(int i = 0; i < n; i++){
			selected[i].unSelect();

			if(atomSelectionCanvas != null){
				for(int j = 0; j < atomSelectionCanvas.size(); j++){
					((AtomSelectionCanvas) atomSelectionCanvas.get(j)).deselected(selected[i]);
				}
			
			}
		}
		BranchGroup root = mp.getRootBranch();
		Enumeration enu = root.getAllChildren();
		selectedAtoms = new Stack();
		while(enu.hasMoreElements()){
			Object object = enu.nextElement();
			if(object instanceof MyMouseTranslate){
				((MyMouseTranslate) object).clear();
				((Behavior) object).setEnable(true);
			}
		}
	}
	
	/**
	 * Each MyMouseRotate under the root branch is reinitialised before being enabled or disabled.
	 */
	public void setRotationEnabled(boolean enable){
		BranchGroup root = mp.getRootBranch();
		Enumeration enu = root.getAllChildren();
		while(enu.hasMoreElements()){
			Object object = enu.nextElement();
			if(object instanceof MyMouseRotate){
				((MyMouseRotate) object).init();
				((Behavior) object).setEnable(enable);
			}
		}
	}
	
	public double getLenMax(){
		return mCD.getLenMax();
	}
	
	public double[] getCOM(){
		return mCD.getCOM();
	}

	/**
	 * Afterwards bonds is null, so bondUpdate returns immediately, and the frame list of the panel
	 * is emptied.
	 */
	public void cleanUp(){
		if(bonds != null){
			for(int i = 0; i < bonds.size(); i++){
				((BondInfo)bonds.get(i)).nullify();
			}
			bonds.clear();
			bonds = null;
		}
		if(mCD != null){
			if(mCD.getAtomCoords() != null){
				mCD.getAtomCoords().nullify();	
			}
		}
		Dpos = null;
		if(mp != null){
			if(mp.getFramesAC() != null){
				Vector vec = mp.getFramesAC();
				for(int i = 0; i < vec.size(); i++){
					AtomCoords co = (AtomCoords)vec.get(i);
					co.nullify();
				}
				vec.clear();
			}
		}
		
	}
	
	/**
	 * Must precede create and any update: it caches both managers and registers this group as
	 * ConfigData with the config manager.
	 */
	public void setSceneGraphElementCreator(SceneGraphElementCreator creator) {
		this.creator = creator;
		mCD = creator.getConfigData();
		mACVD = creator.getACVData();
		mCD.register(this);
	}

	public ConfigDataManager getConfigData() {
		return creator.getConfigData();
	}
	
	public J3DDataManager getACVData() {
		return creator.getACVData();
	}

	/**
	 * prepare sets NumAt, Dpos and Dforce, which addAtoms and addHbonds read. The bond calculators
	 * created here are reused by later updates.
	 */
	public void create() {
		prepare(true);
		addAtoms();
		addBond();
		addHbonds();
		addCell();
	}

	/**
	 * Re-selects atoms whose zero-based index (ID minus 1) is in the buffer, only when the atom
	 * count still equals the count recorded by getLastNumAt. For example, {0,4} selects the atoms
	 * with IDs "1" and "5".
	 */
	public void restoreSelection(int last, int[] selectedBuffer){
		logger.debug("restoreing selection...");
		logger.debug("numat now: "+mCD.getNumAt()+", previous numat: "+last);
		if(selectedBuffer == null || selectedBuffer.length == 0){
			return;
		}
		logger.debug("size of 'selected' buffer: "+selectedBuffer.length);
		if(mCD.getNumAt() == last){
			AtomObject[] atoms = getAtomObjects();
			if(atoms == null || selectedBuffer == null){
				return;
			}
		for(int i = 0; i < atoms.length; i++){
			for(int j = 0;j < selectedBuffer.length; j++){
				if(Integer.parseInt(atoms[i].getID())-1 == selectedBuffer[j]){
					atoms[i].setSelected();
				}
			}
		}
		}
	}
	
	private void prepare(){
		prepare(false);
	}

	/**
	 * Positions are copied so the manager's array is left untouched. When asked, the manager
	 * rescales before COM and lenmax are read. For example, x=12 with COM 10 and lenmax 4 gives
	 * 0.5. With no positions it returns early and keeps the previous Dpos.
	 */
	public void prepare(boolean rescaleOnUpdate){
		NumAt = mCD.getNumAt();
		double[][] DposOrig = mCD.getPos();
		if(DposOrig == null){
			return;
		}
		Dpos = new double[NumAt][3];
		for(int i = 0; i < NumAt; i++){
			for(int j = 0; j < 3; j++){
				Dpos[i][j] = DposOrig[i][j];
			}
		}

		if(rescaleOnUpdate){
			mCD.doShiftScale();
		}
		double lenmax = mCD.getLenMax();
		double[] COM = mCD.getCOM();
		for(int i = 0; i < NumAt; i++){
			for(int j = 0; j < 3; j++){
				Dpos[i][j] = (Dpos[i][j] - COM[j]) / lenmax;
			}
		}

		Dforce = mCD.getForce();
	}

	/**
	 * Accumulated shift of the cell, in scaled units; doShift subtracts each applied offset from
	 * it.
	 */
	private double[] cellOffset = new double[]{0,0,0};
	private String[] elements;
	private TaggedString[][] auxils;
	/**
	 * BondInfo lists; each entry holds the BondObject drawn for it as a child of this group.
	 */
	private Vector bonds, Hbonds;
	private SceneGraphElementBG cellObject;
	
	
	public double[] getCellOffset(){
		return cellOffset;
	}
	
	/**
	 * Wraps positions back into the cell in place, working in unscaled units relative to the COM.
	 * Each face is spanned by two cell vectors and passes through the origin or the opposite
	 * corner. A negative value from VectorOperations.getDistanceFromPlane for a face moves the
	 * atom by the third vector. Each face pair causes at most one move, so an atom more than one
	 * cell out stays outside.
	 */
	private boolean[] applyPBC(double[][] coords){
		float[][] ce = getEffectiveBounds();
		double[][] ced = new double[3][3];
		double[][] sced = new double[3][3];
		double[][] plane01 = new double[2][3];
		double[][] plane02 = new double[2][3];
		double[][] plane12 = new double[2][3];
		lenmax = mCD.getLenMax();
		double[] com = mCD.getCOM();
		double[] orig = new double[3];
		double[] coff = getCellOffset();
		double[] corig = mCD.getCellOriginVector();
		// The cell origin is moved by the accumulated cell offset, converted back to unscaled
		// units.
		for(int i = 0; i < com.length; i++){
			orig[i] = corig[i] + coff[i]*lenmax;
			logger.debug("cell offset, cell origin, jusin: "+coff[i]+", " + corig[i]/lenmax+", "+com[i]/lenmax);
		}

		for(int i = 0; i < 3; i++){
			ced[0][i] = ce[0][i] * lenmax;
			ced[1][i] = ce[1][i] * lenmax;
			ced[2][i] = ce[2][i] * lenmax;
			sced[0][i] = ced[0][i] + orig[i];
			sced[1][i] = ced[1][i] + orig[i];
			sced[2][i] = ced[2][i] + orig[i];
			plane01[0][i] = ced[0][i];
			plane01[1][i] = ced[1][i];
			plane02[0][i] = ced[2][i];
			plane02[1][i] = ced[0][i];
			plane12[0][i] = ced[1][i];
			plane12[1][i] = ced[2][i];
		}
		int shifted = 0;
		// Per atom, true when at least one move happened; atomUpdate uses it to refresh only those
		// atoms.
		boolean[] bshifted = new boolean[coords.length];
		for(int i = 0; i < coords.length; i++){
			// pos aliases coords[i], so the moves below change the caller's array directly.
			double[] pos = coords[i];
			for(int j = 0; j < 3; j++){
				pos[j] -= com[j];
			}
			double r01 = VectorOperations.getDistanceFromPlane(pos, plane01[0], plane01[1], orig, true);
			double r10 = VectorOperations.getDistanceFromPlane(pos, plane01[1], plane01[0], sced[2], true);
			double r02 = VectorOperations.getDistanceFromPlane(pos, plane02[0], plane02[1], orig, true);
			double r20 = VectorOperations.getDistanceFromPlane(pos, plane02[1], plane02[0], sced[1], true);
			double r12 = VectorOperations.getDistanceFromPlane(pos, plane12[0], plane12[1], orig, true);
			double r21 = VectorOperations.getDistanceFromPlane(pos, plane12[1], plane12[0], sced[0], true);
			if(r01 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j = 0; j < 3; j++){
					pos[j] += ced[2][j];
				}
			}else if(r10 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j = 0; j < 3; j++){
					pos[j] -= ced[2][j];
				}
			}
			
			if(r02 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j = 0; j < 3; j++){
					pos[j] += ced[1][j];
				}
			}else if(r20 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j = 0; j < 3; j++){
					pos[j] -= ced[1][j];
				}
			}

			if(r12 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j = 0; j < 3; j++){
					pos[j] += ced[0][j];
				}
			}else if(r21 < 0){
				shifted++;
				bshifted[i] = true;
				for(int j = 0; j < 3; j++){
					pos[j] -= ced[0][j];
				}
			}
			for(int j = 0; j < 3; j++){
				pos[j] += com[j];
			}
			coords[i] = pos;
		}
		logger.debug("shifted atoms count: "+shifted);
		return bshifted;
	}
	
	/**
	 * Returns null when no cell exists. Otherwise it shifts the atoms and the group transform,
	 * keeps the cell outline in place, wraps atoms back into the cell and clears the pending
	 * offset.
	 */
	private boolean[] doShift(){
		float[][] ce = getEffectiveBounds();
		if(ce == null){
			return null;
		}
		VolumetricData[] vdata = mp.getAssociatedVolumetricData();
		if(vdata != null){
			logger.debug("vdata update start");
			// With volumetric data, the offset snaps to the first data set's grid. For example, 51
			// divisions and 0.25 give n=(int)12.75=12, then 12/50=0.24.
			int n1 = (int)(vdata[0].getNumDiv()[0]*atomOffset.x);
			int n2 = (int)(vdata[0].getNumDiv()[1]*atomOffset.y);
			int n3 = (int)(vdata[0].getNumDiv()[2]*atomOffset.z);
			atomOffset.x = n1/(vdata[0].getNumDiv()[0]-1.0);
			atomOffset.y = n2/(vdata[0].getNumDiv()[1]-1.0);
			atomOffset.z = n3/(vdata[0].getNumDiv()[2]-1.0);
			logger.debug("vdata update end");
		}
		
		// Converts the fractional offset to scaled Cartesian units as a sum of the cell rows.
		double xoff = atomOffset.x*ce[0][0]+atomOffset.y*ce[1][0]+atomOffset.z*ce[2][0];
		double yoff = atomOffset.x*ce[0][1]+atomOffset.y*ce[1][1]+atomOffset.z*ce[2][1];
		double zoff = atomOffset.x*ce[0][2]+atomOffset.y*ce[1][2]+atomOffset.z*ce[2][2];
		logger.debug("offset: "+xoff+", "+yoff+", "+zoff);
		Transform3D currtrans = new Transform3D();
		getTransform(currtrans);
		Vector3d tra = new Vector3d();
		currtrans.get(tra);
		Matrix3d rot = new Matrix3d();
		currtrans.get(rot);
		// Rotating back, adding and rotating forward equals adding R·offset to the translation, so
		// the contents move by the offset in their own unrotated frame.
		rot.invert();
		rot.transform(tra);
		tra.add(new Vector3d(xoff, yoff, zoff));
		rot.invert();
		rot.transform(tra);
		currtrans.setTranslation(new Vector3d(tra));
		setTransform(currtrans);
		// The cell transforms are moved back by the same offset, so the outline stays where it was
		// while the atoms move.
		CellObject co = getCellObject();
		if(co != null){
			logger.debug("shifting cell back.");
			TransformGroup[] cs = co.getTransforms();
			co.detach();
			addChild(co);
			for(int i = 0; i < cs.length; i++){
				cs[i].getTransform(currtrans);
				currtrans.get(tra);
				tra.sub(new Vector3d(xoff, yoff, zoff));
				currtrans.setTranslation(tra);
				cs[i].setTransform(currtrans);
			}
		}
		cellOffset[0] -= xoff;
		cellOffset[1] -= yoff;
		cellOffset[2] -= zoff;
		getAtomObjects();
		mCD.getCOM();
		mCD.getLenMax();
		double[][] newcoords = mCD.getPos();
		// Wrapped positions are written back to the atom coordinates, so the model data matches
		// the drawing.
		boolean[] valid = applyPBC(newcoords);
		getConfigData().getAtomCoords().setPosDouble(newcoords);
		atomOffset = zero;
		return valid;
	}
	
	/**
	 * With no pending offset all atoms count as valid. After a shift, only atoms that applyPBC
	 * moved are refreshed, since the group transform already carries the rest.
	 */
	public void atomUpdate(){
		logger.debug("updating atom...");
		boolean[] valid = new boolean[getAtomObjects().length];
		for(int i = 0; i < valid.length; i++){
			valid[i] = true;
		}
		if(atomOffset.epsilonEquals(zero, 0.0) == false){
			valid = doShift();
			if(valid == null){
				logger.error("invalid cell...");
				return;
			}
		}
		// A null state means the atom list did not change in size, so only positions need
		// refreshing.
		AtomStateList state = getConfigData().getAtomCoords().getAtomState();
		if(state == null){
			if(mCD.forceUpdate()){
				mCD.setScaleAtom(mACVD.getScaleAtom());
			}
			AtomObject[] aobj = getAtomObjects();
			for(int i = 0; i < aobj.length; i++){
				if(valid[i] == true)aobj[i].configDataUpdate();
			}
			logger.debug("done atom update");
			return;
		}
		logger.debug("num. atoms may have changed...");
		AtomObjectBG[] obj = getAtomObjectBGs();
		elements = mCD.getAtomCoords().getElements();
		auxils = mCD.getAtomCoords().getAuxils();
		AtomState[] res = state.getResults();
		// Removals and renumbering run before additions, which are indexed by the new numbering.
		// IDs are always the new index plus 1.
		for(int i = 0; i < res.length; i++){
			if(res[i].origIndex < obj.length){
				if(res[i].mode == AtomState.REMOVED){
					obj[res[i].origIndex].detach();
					obj[res[i].origIndex] = null;
				}
				if(res[i].mode == AtomState.MODIFIED){
					obj[res[i].origIndex].getAssociatedAtomObject().setID(res[i].index+1);
					obj[res[i].origIndex].getAssociatedAtomObject().configDataUpdate();
				}
				if(res[i].mode == AtomState.UNCHANGED){
					obj[res[i].origIndex].getAssociatedAtomObject().setID(res[i].index+1);
				}
			}
		}
		for(int i = 0; i < res.length; i++){
			if(res[i].mode == AtomState.ADDED){
				int ind = res[i].index;
				logger.debug("adding atom : "+ind);
				BranchGroup bg = createAtom(ind);
				if(bg == null){
					logger.debug("null atom at : "+ind);
				}else{
					// New atoms go to their index position when it exists, otherwise they are
					// appended at the end.
					if(ind >= atomBranchGroup.numChildren()){
						atomBranchGroup.addChild(bg);
					}else{
						atomBranchGroup.insertChild(bg, ind);
					}
				}
			}
		}
		// Bond index pairs are mapped to the new numbering; pairs outside the map keep their old
		// indices.
		int[] map = state.getIndexMap();
		for(int i = 0; i < bonds.size(); i++){
			BondInfo inf = (BondInfo)bonds.get(i);
			int[] pair = inf.getIndexPair();
			if(map.length > pair[0] && map.length > pair[1]){
				logger.debug("old index pair & new index pair: "+pair[0]+", "+pair[1]+"  :  "+map[pair[0]]+", "+map[pair[1]]);
				pair[0] = map[pair[0]];
				pair[1] = map[pair[1]];
				inf.setIndexPair(pair[0], pair[1]);
			}

		}
		int currnat = mCD.getAtomCoords().getNumAt();
		int drawnnat = obj.length;
		logger.debug("nat nat nat "+currnat+" "+drawnnat);
		logger.debug("done atom update");
	}

	/**
	 * The atomic number is the index of the matching name in the display element table, and the
	 * last match wins; with no match it stays 1. Returns null for an atom without an element name,
	 * and callers then skip it.
	 */
	private BranchGroup createAtom(int i){
		int atomicNumber = 1;
		if(i < elements.length && 
		elements[i] != null && 
		elements[i].length() != 0){
			for(int j = 0; j < mACVD.getNumEl(); j++){
				if(elements[i].equals(mACVD.getElement()[j])){
					atomicNumber = j;
				}
			}
			int[] mw = getMobileAndWeight(auxils, i); 
			int mobile = mw[0];
			int weight = mw[1];
			String ID = new Integer(i+1).toString();
			BranchGroup at = creator.getSceneGraphElement(ID, atomicNumber, Dpos[i], Dforce[i], mobile, weight);
			((AtomObjectBG)at).getAssociatedAtomObject().register(mCD, mACVD, this);
			return at;
		}
		return null;
	}
	
	/**
	 * Scans row i of the auxiliary tags for "mobile" and "weight", trimmed and case-insensitive.
	 * Values that cannot be parsed keep the defaults 0 and 1. A null table, row or tag resets
	 * both. For example, tags " Mobile " and "weight" with values "1" and "x" give {1,1}.
	 */
	public static int[] getMobileAndWeight(TaggedString[][] auxs, int i){
		int mobile = 0;
		int weight = 1;
		try{
			for(int au = 0; au < auxs[0].length; au++){
				TaggedString ts = auxs[i][au];
				if(ts.getTag().trim().equalsIgnoreCase("mobile")){
					try{
						mobile = Integer.parseInt(ts.getValue());
					}catch(NumberFormatException e){}
				}else if(ts.getTag().trim().equalsIgnoreCase("weight")){
					try{
						weight = Integer.parseInt(ts.getValue());
					}catch(NumberFormatException e){}
				}
			}
		}catch(NullPointerException npe){
			mobile = 0;
			weight = 1;
		}
		return new int[]{mobile, weight};
	}

	/**
	 * The child capabilities allow the addChild and insertChild calls atomUpdate makes once the
	 * group is live. Because null atoms are skipped, the child index may differ from the atom
	 * index.
	 */
	private void addAtoms(){
		atomBranchGroup = new BranchGroup();
		atomBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		atomBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		atomBranchGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		atomTransformGroup = new  TransformGroup();
		atomTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		atomTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		atomTransformGroup.addChild(atomBranchGroup);
		elements = mCD.getElements();
		auxils = mCD.getAuxils();
		mCD.setScaleAtom(mACVD.getScaleAtom());
		
		for(int i = 0; i < NumAt; i++){
			BranchGroup bg = createAtom(i);
			if(bg != null){
				atomBranchGroup.addChild(bg);
			}
		}
		addChild(atomTransformGroup);

	}
	
	/**
	 * When the property is not "true", all hydrogen bonds are detached and dropped. When they were
	 * never built, they are built fresh. Otherwise, each one is redrawn or removed by length, and
	 * new ones are searched with existing pairs ignored.
	 */
	private void HbondUpdate(){
		
		if(new Boolean(props.getProperty("hbond_draw_hbonds")).booleanValue() == false){
			
			if(Hbonds != null){
				for(int i = Hbonds.size()-1; i >= 0; i--){
					BondInfo binf = (BondInfo)Hbonds.get(i);
					int[] indpair = binf.getIndexPair();
					double[] at1 = Dpos[indpair[0]];
					double[] at2 = Dpos[indpair[1]];
					binf.getBond().detach();
					Hbonds.removeElementAt(i);
				}
				Hbonds = null;
			}
			return;
		}
		if(Hbonds == null){
			addHbonds();
			return;
		}
		// Sized from NumAt of the last prepare; marks pairs the calculator must not report again.
		boolean[][] ignore = new boolean[NumAt][NumAt];
		double[][] postmp = getScaledPos();
		for(int i = Hbonds.size()-1; i >= 0; i--){
			BondInfo binf = (BondInfo)Hbonds.get(i);
			int[] indpair = binf.getIndexPair();
			if(indpair[0] < postmp.length && 
			   indpair[1] < postmp.length && 
			   indpair[0] >= 0 && indpair[1] >= 0){
				double crtdst = binf.getCriticalDistanceSquared();
				double[] at1 = postmp[indpair[0]];
				double[] at2 = postmp[indpair[1]];
				if(crtdst < Math.pow((at1[0]-at2[0]), 2) + 
					Math.pow((at1[1]-at2[1]), 2) + 
					Math.pow((at1[2]-at2[2]), 2)){
					binf.getBond().detach();
					Hbonds.removeElementAt(i);
				}else{
					binf.getBond().recreate(new double[]{at1[0], at1[1], 
							at1[2], at2[0], at2[1], at2[2]});
				}		
				// Marked even when the bond was just removed, so a pair that broke this round is
				// not re-found in the same round.
				ignore[indpair[0]][indpair[1]] = true;
			}else{
				binf.getBond().detach();
				Hbonds.removeElementAt(i);
			}
		}
		hbondCalculator.setIgnore(ignore);
		hbondCalculator.doHbond(postmp);
		Vector newHbonds = hbondCalculator.getBonds();
		for(int i = 0; i < newHbonds.size(); i++){
			BondInfo binf = (BondInfo)newHbonds.get(i);
			double[] coords = binf.getCoordinates();
			SceneGraphElementBG bond = creator.getSceneGraphElement(coords, BondObject.HBOND);
			binf.setBond((BondObject)bond);
			addChild(bond);
			Hbonds.addElement(binf);
		}
	}

	/**
	 * Always detaches the drawing; removes the list entry only if the index is still in range.
	 */
	private void remBond(BondInfo binf, int i){
		binf.getBond().detach();
		if(i < bonds.size()){
			bonds.removeElementAt(i);
		}
	}
	/**
	 * A forced update removes every bond first, so all bonds are rebuilt by the calculator. The
	 * list is walked backwards so removals do not skip entries.
	 */
	private void bondUpdate(){
		if(bonds == null){
			return;
		}
		boolean[][] ignore = new boolean[NumAt][NumAt];
		getAtomObjects();
		if(mCD.forceUpdate()){
			for(int i = bonds.size()-1; i >= 0; i--){
			BondInfo binf = (BondInfo)bonds.get(i);
			remBond(binf, i);
			}
		}
		
		double[][] postmp = getScaledPos();
		for(int i = bonds.size()-1; i >= 0; i--){
			BondInfo binf = (BondInfo)bonds.get(i);
			int[] indpair = binf.getIndexPair();
			double crtdst = binf.getCriticalDistanceSquared();
			if(indpair[0] < postmp.length && 
			   indpair[1] < postmp.length && 
			   indpair[0] >= 0 && indpair[1] >= 0){
				double[] at1 = postmp[indpair[0]];
				double[] at2 = postmp[indpair[1]];
				if(updateMode == GENERIC){
					// Atomic numbers below 1 have no covalent radius entry, so such bonds are
					// removed.
					int atnum1 = mCD.getAtomicNumber(indpair[0])-1;
					int atnum2 = mCD.getAtomicNumber(indpair[1])-1;
					if(atnum1 < 0 || atnum2 < 0){
						remBond(binf, i);
						continue;
					}
					// The critical distance is squared and scaled. For example, factor 1.2, radii
					// 0.7 and 0.7, and lenmax 10 give (1.2*1.4/10)^2 = 0.028224.
					crtdst = Math.pow(
						mACVD.getBondFactor()*
						(mACVD.getCovRad()[atnum1]+
						mACVD.getCovRad()[atnum2]) / mCD.getLenMax(), 2);

				}
				if(crtdst < Math.pow((at1[0]-at2[0]), 2) + 
					Math.pow((at1[1]-at2[1]), 2) + 
					Math.pow((at1[2]-at2[2]), 2)){
					remBond(binf, i);
				}else{
					binf.getBond().recreate(new double[]{at1[0], at1[1], 
							at1[2], at2[0], at2[1], at2[2]});
					// Only kept bonds are marked, so the calculator may report a bond that was
					// just removed as new again.
					ignore[indpair[0]][indpair[1]] = true;
				}
			}else{
				remBond(binf, i);
				
			}
		}
		
		clcbnd.setIgnore(ignore);
		clcbnd.doIt(postmp);
		Vector newBonds = clcbnd.getBonds();
		for(int i = 0; i < newBonds.size(); i++){
			BondInfo binf = (BondInfo)newBonds.get(i);
			double[] coords = binf.getCoordinates();
			SceneGraphElementBG bond = creator.getSceneGraphElement(coords);
			binf.setBond((BondObject)bond);
			addChild(bond);
			bonds.addElement(binf);
		}
	}
	
	private void addBond(){
		clcbnd = new BondCalculator(mACVD, mCD);
		mCD.getPos();
		double[][] postmp = getScaledPos();
		clcbnd.doIt(postmp);
		bonds = clcbnd.getBonds();
		for(int i = 0; i < bonds.size(); i++){
			BondInfo binf = (BondInfo)bonds.get(i);
			double[] coords = binf.getCoordinates();
			SceneGraphElementBG bond = creator.getSceneGraphElement(coords);
			binf.setBond((BondObject)bond);
			addChild(bond);
		}
	}
	
	/**
	 * Same centering and scaling as prepare, but from the manager's current positions and without
	 * rescaling; COM and lenmax are fetched for every element.
	 */
	private double[][] getScaledPos(){
		double[][] dp = mCD.getPos();
		double[][] postmp = new double[dp.length][3];
		for(int i = 0; i < postmp.length; i++){
			for(int j = 0; j < 3; j++){
				postmp[i][j] = (dp[i][j]-mCD.getCOM()[j])/mCD.getLenMax();
				
			}
		}
		return postmp;
	}
	
	/**
	 * Skipped while the property is off, which leaves Hbonds null; HbondUpdate then builds them
	 * once the property turns on.
	 */
	private void addHbonds(){
		if(new Boolean(props.getProperty("hbond_draw_hbonds")).booleanValue() == false){
			return;
		}
		hbondCalculator = new BondCalculator(mACVD, mCD);
		hbondCalculator.doHbond(Dpos);
		
		Hbonds = hbondCalculator.getBonds();
		if(Hbonds == null){
			return;
		}
		logger.debug("num hbonds: "+Hbonds.size());
		for(int i = 0; i < Hbonds.size(); i++){
			BondInfo binf = (BondInfo)Hbonds.get(i);
			logger.debug("bond info; bondlength: "+ binf.getBondLength()*mCD.getLenMax());
			double[] coords = binf.getCoordinates();
			SceneGraphElementBG bond = creator.getSceneGraphElement(coords, BondObject.HBOND);
			binf.setBond((BondObject)bond);
			addChild(bond);
		}
	}

	/**
	 * Any earlier cell is detached first, so there is never more than one cell object from here.
	 */
	private void addCell(){
		logger.debug("at addCell()");
		if(cellObject != null){
			cellObject.detach();
		}
		if(mACVD.getDrawCell()){
			cellObject = creator.getSceneGraphElementBG(SceneGraphElementCreator.CELL);
			addChild(cellObject);
		}
	}

	public int getSelectedAtomCount(){
		int ret = 0;
		AtomObject[] aobjs = getAtomObjects();
		if(aobjs == null){
			return ret;
		}
		for(int i = 0; i < aobjs.length; i++){
			if(aobjs[i].isSelected()){
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Returns zero-based indices (ID minus 1), the format restoreSelection expects, or null when
	 * nothing is selected.
	 */
	public int[] getSelectedAtomsIndex(){
		Vector vret = new Vector();
		AtomObject[] aobjs = getAtomObjects();
		if(aobjs == null){
			return null;
		}
		for(int i = 0; i < aobjs.length; i++){
			if(aobjs[i].isSelected()){
				vret.addElement(aobjs[i].getID());
			}
		}
		if(vret.size() == 0){
			return null;
		}
		int[] ret = new int[vret.size()];
		for(int i = 0; i < vret.size(); i++){
			ret[i] = Integer.parseInt((String)vret.elementAt(i))-1;
		}
		return ret;
	}

	
	public void setRescaleOnUpdate(boolean rescaleOnUpdate){
		this.rescaleOnUpdate = rescaleOnUpdate;
	}
	
	public boolean getRescaleOnUpdate(){
		return rescaleOnUpdate;
	}
	
	/**
	 * Both arguments are ignored.
	 */
	public void configDataUpdate(boolean rescaleOnUpdate, ConfigDataUpdateEvent e) {
		configDataUpdate();
	}
	/**
	 * Bonds are updated first, then hydrogen bonds, then measures; the cell is rebuilt only on a
	 * forced update.
	 */
	public void configDataUpdate() {
		logger.debug("start bond update");
		bondUpdate();
		HbondUpdate();
		doBond();
		logger.debug("end bond update");
		updateMeasureObjects();
		if(mCD.forceUpdate()){
			addCell();
		}
	}
	
	/**
	 * Callers record this before an update and pass it to restoreSelection afterwards.
	 */
	public int getLastNumAt(){
		int last = mCD.getNumAt();
		logger.debug("stored selection; numat now: "+last);
		return last;
	}

	public boolean needsUpdate(){
		return true;
	}
	
	/**
	 * Atoms come first, then every BondObject child, which includes hydrogen bonds since they are
	 * direct children as well.
	 */
	public DynamicallyEditable[] getDynamicallyEditableElements(){
		Vector retvec = new Vector();
		AtomObject[] aobjs = getAtomObjects();
		BondObject[] bobjs = getBondObjects();
		for(int i = 0; i < aobjs.length; i++){
			retvec.addElement(aobjs[i]);
		}
		if(bobjs != null){
			for(int i = 0; i < bobjs.length; i++){
			retvec.addElement(bobjs[i]);
			}
		}
		if(retvec.size() == 0){
			return null;
		}
		DynamicallyEditable[] rets = new DynamicallyEditable[retvec.size()];
		retvec.copyInto(rets);
		return rets;
	}

	/**
	 * Returns the first direct CellObject child, or null.
	 */
	public CellObject getCellObject(){
		for(int i = 0; i < numChildren(); i++){
			if(getChild(i)instanceof CellObject){
				return (CellObject)getChild(i);
			}
		}
		return null;
	}
	private BondObject[] getBondObjects(){
		Vector retvec = new Vector();
		for(int i = 0; i < numChildren(); i++){
			if(getChild(i)instanceof BondObject){
				retvec.addElement(getChild(i));
			}
		}
		if(retvec.size() == 0){
			return null;
		}
		BondObject[] rets = new BondObject[retvec.size()];
		retvec.copyInto(rets);
		return rets;
	}
	public AtomObjectBG[] getAtomObjectBGs(){
		Vector retvec = new Vector();
		for(int i = 0; i < atomBranchGroup.numChildren(); i++){
			retvec.addElement(atomBranchGroup.getChild(i));
		}
		if(retvec.size() == 0){
			return null;
		}
		AtomObjectBG[] rets = new AtomObjectBG[retvec.size()];
		retvec.copyInto(rets);
		return rets;
	}
	public AtomObject[] getAtomObjects(){
		Vector retvec = new Vector();
		for(int i = 0; i < atomBranchGroup.numChildren(); i++){
			retvec.addElement(atomBranchGroup.getChild(i));
		}
		if(retvec.size() == 0){
			return null;
		}
		AtomObject[] rets = new AtomObject[retvec.size()];
		for(int i = 0; i < rets.length; i++){
			rets[i] = ((AtomObjectBG)retvec.get(i)).getAssociatedAtomObject();
		}
		return rets;
	}
	
	/**
	 * Returns atoms in child order, not pick order as selectedAtoms does; returns null when none
	 * is selected.
	 */
	public AtomObject[] getSelectedAtoms(){
		AtomObject[] all = getAtomObjects();
		if(all == null){
			return null;
		}
		Vector retvec = new Vector();
		for(int i = 0; i < all.length; i++){
			if(all[i].isSelected()){
				retvec.addElement(all[i]);
			}
		}
		if(retvec.size() == 0){
			return null;
		}
		AtomObject[] rets = new AtomObject[retvec.size()];
		retvec.copyInto(rets);
		return rets;
	}
}
