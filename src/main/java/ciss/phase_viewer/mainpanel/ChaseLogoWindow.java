/*
 * Shows an undecorated splash window holding a scaled image, centered on screen. The constructor
 * reads the image path, x and y scale and sleep value from the splash_screen element of the
 * default properties document, then scales the image bilinearly and sizes the window to match.
 * paint draws that image at the origin, and getDefaultSleepTime hands the sleep value to the
 * caller.
 */
package ciss.phase_viewer.mainpanel;

import ciss.phase_viewer.jdom.MyElement;
import ciss.phase_viewer.main.PhaseViewerMain;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

class ChaseLogoWindow extends JFrame {

	private Logger logger = Logger.getLogger(ChaseLogoWindow.class.getName());
	
	private BufferedImage image;
	private int sleep;
	
	
	public ChaseLogoWindow(Frame frame){
		super("PHASE-Viewer");
		
		// pure image
		setUndecorated(true);
		
		Document doc = PhaseViewerMain.getDefaultPropertiesDocument();
		Element element = doc.getRootElement().getChild("splash_screen");		
		String imgpath = MyElement.decode(element.getChildTextTrim("imagefilepath"));
		String sx = MyElement.decode(element.getChildTextTrim("scale_x"));
		String sy = MyElement.decode(element.getChildTextTrim("scale_y"));
		String ssleep = MyElement.decode(element.getChildTextTrim("default_sleep"));
		
		double scalex = 0.7d;
		double scaley = 0.7d;
		sleep = 2000;
		
		// Values are parsed only when all three are present; a parse failure keeps the default for
		// that value and every later one, so a bad scale_y keeps the parsed scale_x but leaves
		// scaley 0.7 and sleep 2000.
		if(sx!= null && sy!= null && ssleep!= null){
			try{
				scalex = Double.parseDouble(sx);
				scaley = Double.parseDouble(sy);
				sleep = Integer.parseInt(ssleep);
			}catch(NumberFormatException ne){
				// resort to default scale and default sleep
			}
		}
		
		URL url = ChaseLogoWindow.class.getResource(imgpath.trim());
		BufferedImage bi = null;
		
		try {
			bi = ImageIO.read(url);
		}catch (Exception e){
		}
		
		// Returning here leaves image null, so paint draws nothing, and no size or location is
		// set.
		if(bi == null ){
			logger.error("unable to load splash screen.");
			return;
		}
		
		// A 400x300 image at 0.7 gives a 280x210 window, the size of the filtered image.
		int sizex = (int)(bi.getWidth()*scalex);
		int sizey = (int)(bi.getHeight()*scaley);
		
		AffineTransform trans = new AffineTransform();
		trans.scale(scalex, scaley);
		AffineTransformOp transform = new AffineTransformOp(trans, AffineTransformOp.TYPE_BILINEAR);
		image = transform.filter(bi, null);
		
		setSize(sizex, sizey);
		int scrx = ChaseGUI.getScreenWidth();
		int scry = ChaseGUI.getScreenHeight();
		
		// On a 1920x1080 screen, a 280x210 window lands at 820,435.
		int centerx = (scrx/2 - sizex/2);
		int centery = (scry/2 - sizey/2);
		
		setLocation(centerx, centery);
	}
	
	protected int getDefaultSleepTime(){
		return sleep;
	}
	
	public void paint(Graphics g){
		
		Graphics2D g2 = (Graphics2D)g;
		if(image != null){
			g2.drawImage(image, null, 0, 0);
		}
	}
}
