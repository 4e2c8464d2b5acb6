package ciss.phase_viewer.common;

import java.awt.Graphics2D;

/**
 * something that can draw itself, e.g. into an SVG document (SVGExporter).
 */
public interface Drawable {
    public void draw(Graphics2D g);
}
