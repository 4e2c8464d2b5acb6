/*
 * Does all its work in the constructor. It loads one Importer through PluginLoader for each
 * importer entry of the supported-types document, offers each importer's filter, and shows a modal
 * open dialog. On approval it takes the importer whose filter is selected. The file is read inside
 * a listener that is fired either by the importer's options panel or directly by the constructor.
 * A null result shows an error message; otherwise the frames, the importer's type and the path go
 * to the caller.
 */
package ciss.phase_viewer.atomcoord.io;

import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.atomcoord.AtomCoords;
import ciss.phase_viewer.common.ChaseFileChooser;
import ciss.phase_viewer.jdom.XMLUtils;
import ciss.phase_viewer.main.PluginLoader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * File chooser offering one filter per importer of supported.xml. The importer whose filter is
 * chosen reads the file, after its options panel when it has one, and the caller gets the frames.
 */
public class ImportFileChooser extends ChaseFileChooser {

    private static Logger logger = Logger.getLogger(ImportFileChooser.class.getName());

    public ImportFileChooser(final Importable caller, final MainPanel parent) {
        super("atom", true);
        setDialogTitle("import atomic configuration file");
        setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Without the accept-all filter, every filter the user can select belongs to an importer,
        // so the lookup below finds a match.
        setAcceptAllFileFilterUsed(false);
        List list = XMLUtils.getDocumentFromURL(AtomCoordsIO.SUPPORTED_FILETYPE).getRootElement().getChildren("importer");
        Importer[] importers = new Importer[list.size()];
        FileFilter[] filters = new FileFilter[list.size()];
        for (int i = 0; i < importers.length; i++) {
            importers[i] = (Importer)PluginLoader.instantiate(((Element)list.get(i)).getChildTextTrim("loadclass"), null);
            filters[i] = importers[i].getFileFilter();
            addChoosableFileFilter(filters[i]);
        }
        // With no importer entries in the document, filters[0] throws
        // ArrayIndexOutOfBoundsException.
        setFileFilter(filters[0]);
        if (showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            // If the user cancels or the dialog fails, nothing is imported.
            return;
        }
        Importer chosen = null;
        for (int i = 0; i < filters.length; i++) {
            // Identity comparison is enough because the selected filter is one of the very objects
            // added above.
            if (filters[i] == getFileFilter()) {
                chosen = importers[i];
            }
        }
        final Importer importer = chosen;
        final String path = getSelectedFile().getAbsolutePath();
        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                AtomCoords[] coords = importer.getAtomCoordsFrom(path);
                if (coords == null) {
                    JOptionPane.showInternalMessageDialog(parent, "failed to import " + path, "import",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                caller.coordsImported(coords, importer.getType(), path);
            }
        };
        if (importer.hasOptions()) {
            importer.createOptionsPanel(false, listener, path);
        } else {
            // A null event is passed because the listener never reads its argument.
            listener.propertyChange(null);
        }
    }
}
