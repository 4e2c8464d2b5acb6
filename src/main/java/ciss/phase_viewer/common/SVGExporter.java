package ciss.phase_viewer.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * implemented as static only so far.
 */
public class SVGExporter {
	
	private static Logger logger = Logger.getLogger(SVGExporter.class.getName());
	
	/**
	 * Not instantiable; all members are static.
	 */
	private SVGExporter() {
	}
	
	/**
	 * Opens an output stream on the file, creating or truncating it, then hands it to the stream
	 * overload.
	 */
	public final static void g2DtoSVG(Drawable drawable, File file, 
			int width, int height) throws IOException {
		FileOutputStream stream = new FileOutputStream(file);
		g2DtoSVG(drawable, stream, width, height);
	}
	
	public final static void g2DtoSVG( Drawable drawable,OutputStream stream,
			int width, int height) throws IOException {
		// not implemented yet
	}
	
	
	
}
