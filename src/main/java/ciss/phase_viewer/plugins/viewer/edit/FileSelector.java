/*
 * A titled panel holding a path field and a "choose" button. The button opens a file chooser in
 * the folder of the typed path, and an approved choice overwrites the field with the chosen file's
 * absolute path. Callers read the trimmed text with getPath, test it with pathExists and follow
 * edits through addCaretListener.
 */
package ciss.phase_viewer.plugins.viewer.edit;

import ciss.phase_viewer.atomcoord.io.CIFImporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretListener;

import org.apache.log4j.Logger;

/**
 * A path field with a "choose" button; the chooser offers CIF files only when cif is true.
 */
class FileSelector extends JPanel {
    private static Logger logger = Logger.getLogger(FileSelector.class.getName());
    private JTextField tfpath = new JTextField(25);

    FileSelector(String label) {
        // With only a label, the chooser filters for CIF files.
        this(label, true);
    }

    FileSelector(String label, final boolean cif) {
        setBorder(new TitledBorder(label));
        JButton btnchoose = new JButton("choose");
        add(tfpath);
        add(btnchoose);
        btnchoose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // For an empty field or a bare file name, getParentFile gives null, and the
                // chooser then opens in the user's default folder.
                JFileChooser chooser = new JFileChooser(new File(getPath()).getParentFile());
                if (cif) {
                    chooser.setFileFilter(new CIFImporter().getFileFilter());
                }
                if (chooser.showOpenDialog(FileSelector.this) == JFileChooser.APPROVE_OPTION) {
                    logger.debug("chosen " + chooser.getSelectedFile());
                    tfpath.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
    }

    void addCaretListener(CaretListener listener) {
        tfpath.addCaretListener(listener);
    }

    String getPath() {
        return tfpath.getText().trim();
    }

    boolean pathExists() {
        // False for an empty path, a folder or a missing file.
        return new File(getPath()).isFile();
    }
}
