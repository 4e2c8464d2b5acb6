/*
 * Draws a 2D grid of lattice points spanned by the in-plane a and b vectors and lets the user pick
 * new in-plane vectors a1 and a2 by clicking. A first click on the tip of the current a1 or a2
 * enters a selection state that hides that vector; a second click on any other grid point stores
 * the new integer combination. paintComponent both draws the grid and fills the points array of
 * ellipses that processClick uses for hit testing, so a click is resolved against the most recent
 * paint. After painting outside selection, the chosen vectors are pushed to the A1A2Setter, except
 * when the change came in from that setter through setA1A2.
 */
package ciss.phase_viewer.plugins.viewer.edit;

import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.Cell;
import ciss.phase_viewer.settings.GlobalProperties;
import ciss.phase_viewer.settings.PropertiesManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.apache.log4j.Logger;

class LatticePointsPanel extends JPanel implements MouseListener, A1A2Setter {
	
	/**
	 * NOT_IN_SELECTION shows both vectors; the other two states hide the vector being re-chosen
	 * until a grid point is clicked.
	 */
	enum POINT_SELECTION_STATE { NOT_IN_SELECTION, SELECTING_A1, SELECTING_A2 } ;
	
	private Logger logger = Logger.getLogger(LatticePointsPanel.class.getName());
	private AtomCoords coords;
	
	private GlobalProperties props = PropertiesManager.getGlobalProperties(1, true);
	
	private int maxA = props.getIntProperty("latticepanel_maxA", 15);
	private int maxB = props.getIntProperty("latticepanel_maxB", 15);
	/**
	 * Half-ranges: the grid runs from -maxAh to maxAh along a, so maxA 15 gives 7 and 15 columns,
	 * while maxA 10 gives 5 and 11 columns.
	 */
	private int maxAh = maxA/2;
	private int maxBh = maxB/2;
	/**
	 * With the default 50, a vector of normalized length 1 spans 50 pixels.
	 */
	private int factor = props.getIntProperty("latticepanel_interval", 50); // number of pixels for the distance 
	private int rad  = props.getIntProperty("latticepanel_radius", 10); // the more, the larger dot
	private int lineWidth = props.getIntProperty("latticepanel_linewidth", 5);
	private Color a1Color = new Color(props.getIntProperty("latticepanel_a1ColorR", 0),
									  props.getIntProperty("latticepanel_a1ColorG", 0),
									  props.getIntProperty("latticepanel_a1ColorB", 255));
	private Color a2Color = new Color(props.getIntProperty("latticepanel_a2ColorR", 0),
									  props.getIntProperty("latticepanel_a2ColorG", 174),
									  props.getIntProperty("latticepanel_a2ColorB", 239));
	private Color oColor = new Color(props.getIntProperty("latticepanel_oColorR", 255),
									 props.getIntProperty("latticepanel_oColorG", 0),
									 props.getIntProperty("latticepanel_oColorB", 0));
	private Color pColor = new Color(props.getIntProperty("latticepanel_pColorR", 0),
			  props.getIntProperty("latticepanel_pColorG", 0),
			  props.getIntProperty("latticepanel_pColorB", 0));
	
	/**
	 * Current vectors as integer multiples {n_a, n_b} of the lattice vectors; a1 starts as a and
	 * a2 as b.
	 */
	private int[] currAPos = new int[]{ 1, 0 };
	private int[] currBPos = new int[]{ 0, 1 };
	/**
	 * Pixel margin that getMinXY subtracts, so the top-left lattice point sits this far from the
	 * panel edge.
	 */
	private int[] xyoff = props.getIntArrayProperty("latticepanel_xyoff", new int[]{ 50,50 });
	/**
	 * Hit-test shapes indexed [i+maxAh][-j+maxBh], rebuilt on each paint.
	 */
	private Ellipse2D[][] points = new Ellipse2D[maxAh*2+1][maxBh*2+1];
	private POINT_SELECTION_STATE state = POINT_SELECTION_STATE.NOT_IN_SELECTION;
	private A1A2Setter a1a2setter;
	/**
	 * Set during setA1A2 so painting does not echo the new vectors back to the setter that sent
	 * them.
	 */
	private boolean fromListener = false;
	
	private double[][] lat;
	private JTextField tfmaxa;
	private JTextField tfmaxb;
	
	LatticePointsPanel(AtomCoords coords, A1A2Setter a1a2setter){
		this.coords = coords; this.a1a2setter = a1a2setter;
		lat = coords.getCellDouble(Cell.CELL_VEC).clone();
		tfmaxa = new JTextField(10); tfmaxa.setHorizontalAlignment(JTextField.CENTER); tfmaxa.setText(String.valueOf(maxA));
		tfmaxb = new JTextField(10); tfmaxb.setHorizontalAlignment(JTextField.CENTER); tfmaxb.setText(String.valueOf(maxB));
		add(new JLabel("max a")); add(tfmaxa); add(new JLabel("max b")); add(tfmaxb);
		addMouseListener(this);
		CaretListener caretListener = new CaretListener(){
			@Override
			public void caretUpdate(CaretEvent e) {
				// Ignores non-numeric text, values below 2 and unchanged values; otherwise resizes
				// the grid and repaints at once.
				int newMaxA = 0, newMaxB = 0;
				try {
					newMaxA = Integer.parseInt(tfmaxa.getText().trim());
					newMaxB = Integer.parseInt(tfmaxb.getText().trim());
				}catch (NumberFormatException e1){return;}
				if ( newMaxA < 2 || newMaxB < 2 )
					return;
				if ( maxA == newMaxA && maxB == newMaxB )
					return;
				maxA = newMaxA; maxB = newMaxB;
				maxAh = maxA / 2; maxBh = maxB / 2;
				// The array must match the new half-ranges before paintComponent indexes into it.
				points = new Ellipse2D[maxAh*2+1][maxBh*2+1];
				update(getGraphics());
			}
		};
		tfmaxa.addCaretListener(caretListener);
		tfmaxb.addCaretListener(caretListener);
	}
	
	/**
	 * return the in-plane lattice scaled such that the longest vector has length 1
	 */
	private double[][] getNormalizedABLattce(){
		// Only the x and y parts of a and b are kept, but the divisor is the longer full 3D
		// length; for a=(3,0,0) and b=(0,4,0) the result is [[0.75,0],[0,1]].
		double[][] ret = new double[2][2];
		double longest = 0d;
		for ( int i = 0; i < 2; ++i ){
			double len = 0d;
			for ( int j = 0; j < 3; ++j )
				len += lat[i][j]*lat[i][j];
			len = Math.sqrt(len);
			if ( len > longest )
				longest = len;
		}
		for ( int i = 0; i < 2; ++i )
			for ( int j = 0; j < 2; ++j )
				ret[i][j] = lat[i][j] / longest;
			
		return ret;
	}
	
	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		double[][] lat = getNormalizedABLattce();
		
		// Offset that shifts every drawn point so the grid starts at xyoff regardless of lattice
		// shape.
		int[] minval = getMinXY(lat);
		
		Paint oPaint = g2d.getPaint();
		int[] origin = getXYCoordinates(0, 0, lat);
		// Stored vectors keep n_b, while getXYCoordinates subtracts j times b, so the second index
		// is negated here and in the point loop.
		int[] apos = getXYCoordinates(currAPos[0], -currAPos[1], lat);
		// Ellipses are drawn from their top-left corner, so adding half the radius puts the line
		// ends at the dot centres.
		final int radh = rad / 2;
		g2d.setStroke(new BasicStroke(lineWidth));
		if ( state != POINT_SELECTION_STATE.SELECTING_A1 ){
			g2d.setPaint(a1Color);
			g2d.draw(new Line2D.Double(origin[0]+radh-minval[0], origin[1]+radh-minval[1], apos[0]+radh-minval[0], apos[1]+radh-minval[1]));
		}
		if ( state != POINT_SELECTION_STATE.SELECTING_A2 ){
			apos = getXYCoordinates(currBPos[0], -currBPos[1], lat);
			g2d.setPaint(a2Color);
			g2d.draw(new Line2D.Double(origin[0]+radh-minval[0], origin[1]+radh-minval[1], apos[0]+radh-minval[0], apos[1]+radh-minval[1]));
		}
		g2d.setPaint(oPaint);
		
		int maxx = 0, maxy = 0;
		for ( int i = -maxAh; i <= maxAh; ++i )
			for ( int j = -maxBh; j <= maxBh; ++j ){
				int[] xy = getXYCoordinates(i, j, lat);
				int x = xy[0] - minval[0]; int y = xy[1] - minval[1];
				if ( x > maxx ) maxx = x;
				if ( y > maxy ) maxy = y;
				
				Color color = null;
				if ( i == 0 && j == 0 ){
					color = oColor;
				}else if ( i == currAPos[0] && j == -currAPos[1] && state != POINT_SELECTION_STATE.SELECTING_A1 ){
					color = a1Color;
				}else if ( i == currBPos[0] && j == -currBPos[1] && state != POINT_SELECTION_STATE.SELECTING_A2 )
					color = a2Color;
				else
					color = pColor;
				g2d.setPaint(color);
				Ellipse2D e2d = new Ellipse2D.Double(x, y, rad, rad);
				points[i+maxAh][-j+maxBh] = e2d;
				g2d.draw(e2d);
				g2d.fill(e2d);
				g2d.setPaint(oPaint);
			}
		
		// Preferred size covers the furthest point plus the margin so an enclosing scroll pane can
		// reach every dot.
		setPreferredSize(new Dimension(maxx + xyoff[0], maxy + xyoff[1]));
		// Reports the current vectors on every paint outside selection, not only after a click.
		if ( state == POINT_SELECTION_STATE.NOT_IN_SELECTION && !fromListener ){
			a1a2setter.setA1A2(currAPos, currBPos);
		}
	}
	
	private int[] getMinXY(double[][] lat){
		// Starts from a large sentinel and takes the smallest x and y over the whole grid, then
		// subtracts the margin.
		int[] minval = new int[]{10000000, 10000000};
		for ( int i = -maxAh; i <= maxAh; ++i )
			for ( int j = -maxBh; j <= maxBh; ++j ){
				for ( int k = 0; k < 2; ++k ){
					int[] xy = getXYCoordinates(i, j, lat);
					if ( xy[k] < minval[k] )
						minval[k] = xy[k];
				}
			}
		for ( int i = 0; i < 2; ++i )
			minval[i] -= xyoff[i];
			
		return minval;
	}
	
	// axis is right-handed
	private int[] getXYCoordinates(int i, int j, double[][] lat){
		// Centres the grid: with maxA 15 and factor 50, xoff is 375, so point (1,0) with a
		// normalized a of (0.75,0) lands at x 412.
		int yoff = maxB*factor/2;
		int xoff = maxA*factor/2;
		int x = (int) (factor*(i*lat[0][0] - j*lat[1][0])) + xoff;
		// Screen y grows downward, so the lattice y is negated to keep the drawn axes
		// right-handed.
		int y = -(int) (factor*(i*lat[0][1] - j*lat[1][1])) + yoff;
		return new int[]{ x, y };
	}


	public void mouseClicked(MouseEvent e) {
		processClick(e);
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
	
	public void setA1A2(int[] a1, int[] a2){
		// Stores the given arrays themselves, so later clicks that edit currAPos or currBPos in
		// place also change the caller's arrays.
		currAPos = a1; currBPos = a2;
		state = POINT_SELECTION_STATE.NOT_IN_SELECTION;
		
		fromListener = true; update(getGraphics()); revalidate(); fromListener = false;
	}
	
	private void processClick(MouseEvent e){
		boolean doneSomething = false;
		logger.debug("state "+state);
		// When both tips lie under the click, the a2 check runs last and wins.
		if ( state == POINT_SELECTION_STATE.NOT_IN_SELECTION ){
			logger.debug("not in selection");
			if ( isPointAt(currAPos, e) ){
				state = POINT_SELECTION_STATE.SELECTING_A1;
				doneSomething = true;
			}
			if ( isPointAt(currBPos, e) ){
				state = POINT_SELECTION_STATE.SELECTING_A2;
				doneSomething = true;
			}
		}else if ( state == POINT_SELECTION_STATE.SELECTING_A1 ){
			logger.debug("select a1");
			for ( int i = -maxAh; i <= maxAh; ++i )
				for ( int j = -maxBh; j <= maxBh; ++j ){
					// The loop rejects the origin and the current a2 tip, so a1 can never equal a2
					// or be zero.
					if ( i == 0 && j == 0 ){ // a1 cannot be the origin
						logger.debug("invalid point for a1");
						continue;
					}
					if ( i == currBPos[0] && j == -currBPos[1] ){
						logger.debug("invalid point for a1");
						continue;
					}
					if ( points[i+maxAh][-j+maxBh].contains(e.getX(), e.getY()) ){
						// Stores n_b as -j to undo the negated index used when drawing; a miss
						// leaves the state unchanged so the user can click again.
						currAPos[0] = i; currAPos[1] = -j;
						state = POINT_SELECTION_STATE.NOT_IN_SELECTION;
						doneSomething = true;
					}
				}
					
		}else if ( state == POINT_SELECTION_STATE.SELECTING_A2 ){
			logger.debug("select a2");
			for ( int i = -maxAh; i <= maxAh; ++i )
				for ( int j = -maxBh; j <= maxBh; ++j ){
					if ( i == 0 && j == 0 ){ // a2 cannot be the origin
						logger.debug("invalid point for a2");
						continue;
					}
					if ( i == currAPos[0] && j == -currAPos[1] ){
						logger.debug("invalid point for a2");
						continue;
					}
					// Mirror of the a1 branch with the roles of a1 and a2 swapped.
					if ( points[i+maxAh][-j+maxBh].contains(e.getX(), e.getY()) ){
						currBPos[0] = i; currBPos[1] = -j;
						state = POINT_SELECTION_STATE.NOT_IN_SELECTION;						
						doneSomething = true;
					}
				}			
		}
		if ( doneSomething ){
			// Repaints right away, which refreshes the hit-test shapes and, now that selection has
			// ended, notifies the setter.
			update(getGraphics());
			revalidate();
		}
	}
	
	/**
	 * A stored vector outside the grid, after max a or max b was lowered, has no point to click.
	 */
	private boolean isPointAt(int[] pos, MouseEvent e){
		// Uses the same row and column layout as the points array; the bounds checks run before
		// the lookup so an out-of-grid vector yields false.
		int i = pos[0]+maxAh, j = pos[1]+maxBh;
		return i >= 0 && i < points.length && j >= 0 && j < points[i].length && points[i][j].contains(e.getX(), e.getY());
	}

}
