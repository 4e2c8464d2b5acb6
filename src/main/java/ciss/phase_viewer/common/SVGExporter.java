package ciss.phase_viewer.common;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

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
	 * overload, and closes it afterwards.
	 */
	public final static void g2DtoSVG(Drawable drawable, File file, 
			int width, int height) throws IOException {
		try (FileOutputStream stream = new FileOutputStream(file)) {
			g2DtoSVG(drawable, stream, width, height);
		}
	}
	
	/**
	 * Writes what the drawable draws as an SVG document of the given size. The stream is flushed,
	 * not closed.
	 */
	public final static void g2DtoSVG( Drawable drawable,OutputStream stream,
			int width, int height) throws IOException {
		Document document = GenericDOMImplementation.getDOMImplementation()
				.createDocument("http://www.w3.org/2000/svg", "svg", null);
		SVGGraphics2D g2d = new SVGGraphics2D(document);
		g2d.setSVGCanvasSize(new Dimension(width, height));
		drawable.draw(g2d);
		Writer writer = new OutputStreamWriter(stream, "UTF-8");
		g2d.stream(writer, true);
		writer.flush();
	}
	
	
	
}
