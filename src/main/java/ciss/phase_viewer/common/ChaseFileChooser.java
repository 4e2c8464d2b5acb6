package ciss.phase_viewer.common;

import java.io.File;
import java.util.HashMap;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;

/**
 * a file chooser that starts in the folder last used for the same key.
 */
public class ChaseFileChooser extends JFileChooser {
    private static Logger logger = Logger.getLogger(ChaseFileChooser.class.getName());
    private static HashMap lastDirectories = new HashMap();
    private String key;
    private boolean remember;

    /**
     * @param key the kind of file chosen, e.g. "atom"
     * @param remember whether an approved choice becomes the folder the next chooser of this key
     * starts in
     */
    public ChaseFileChooser(String key, boolean remember) {
        super((File) lastDirectories.get(key));
        this.key = key;
        this.remember = remember;
    }

    public void approveSelection() {
        if (remember) {
            lastDirectories.put(key, getCurrentDirectory());
        }
        super.approveSelection();
    }
}
