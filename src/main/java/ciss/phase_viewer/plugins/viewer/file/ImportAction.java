package ciss.phase_viewer.plugins.viewer.file;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.ACVCaller;
import ciss.phase_viewer.acviewer.ACVData;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.atomcoord.io.ImportFileChooser;
import ciss.phase_viewer.atomcoord.io.Importable;
import ciss.phase_viewer.common.StringConstants;
import ciss.phase_viewer.inputinterface.DataManager;
import ciss.phase_viewer.plugins.projectmanipulator.phase.PhaseConstants;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A class to handle an import file action.
 */
public class ImportAction extends ACVAction implements Importable, ACVCaller
{
    private Logger logger = Logger.getLogger(ImportAction.class.getName());

    /**
     * Class constructor.
     *
     * @param parent The object which is using this action.
     */
    public ImportAction(MainPanel parent)
    {
        super(parent);
    }


    /**
     * Run this action.  Opens an ImportFileChooser for this action.
     *
     * @param e The event which caused this action to be executed.
     */
    public void actionPerformed(ActionEvent e)
    {
        new ImportFileChooser(this, parent);
    }

    /**
     * Save the coordinates into a structure and open the viewer for the imported
     * data.
     *
     * @param coords The AtomCoords to be shown.
     * @param type The type of the imported file
     * @param fileName The name of the file read in
     */
    public void coordsImported(AtomCoords[] coords, String type, String fileName)
    {
        // Frames are copied into a vector in their array order; an empty array gives an empty
        // vector.
        Vector vlater = new Vector();
        for(int i = 0; i < coords.length; i++)
            vlater.addElement(coords[i]);
        DataManager dm = null;
        try
        {
            dm = new DataManager("foo", PhaseConstants.TABLESPEC, false);
            dm.parse();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        ACVData acvdata = new ACVData(this, vlater, "", dm.getInputInterface(), StringConstants.phase_atom_tag);
        // Only the base name is stored, so the directory part of the path is dropped.
        acvdata.setFileName(new File(fileName).getName());
        try
        {
            parent.setData(acvdata);
            parent.display3D();
            parent.setSelected(true);
        }
        catch (PropertyVetoException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Saving is not supported here.
     */
    public void save(ciss.phase_viewer.atomcoord.AtomCoords actmp)
    {}
}
