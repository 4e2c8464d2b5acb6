package ciss.phase_viewer.plugins.viewer.file;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.io.ExportFileChooser;
import ciss.phase_viewer.atomcoord.io.Exportable;

import java.awt.event.ActionEvent;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A class to handle an export2file action.
 */
public class Export2FileAction extends ACVAction implements Exportable
{
    private Logger logger = Logger.getLogger(Export2FileAction.class.getName());

    /**
     * Class constructor.
     *
     * @param parent the object which is using this action.
     */
    public Export2FileAction(MainPanel parent)
    {
        super(parent);
    }

    /**
     * Run this action.  Opens an ExportFileChooser for this action.
     *
     * @param e The event which caused this action
     */
    public void actionPerformed(ActionEvent e)
    {
        new ExportFileChooser(this, parent);
    }

    /**
     * Nothing is done after an export finishes.
     */
    public void coordsExported(AtomCoords[] coords, String type, String fileName)
    {
    }

    public AtomCoords[] getCoordsToExport()
    {
        // The message string is built before the debug level is checked, so this lookup runs on
        // every call and needs the viewer to show a frame with a current cell.
        logger.debug("c axis " + parent.getCD().getAtomCoords().getCell()[0].getDouble()[2][2]);
        Vector v = parent.getFramesAC();
        AtomCoords[] actmp = new AtomCoords[v.size()];
        // The array is sized to the vector, so every frame fits in order; no frames gives an empty
        // array.
        v.copyInto(actmp);
        return actmp;
    }
}
