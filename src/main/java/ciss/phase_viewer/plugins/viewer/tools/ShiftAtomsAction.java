/*
 * Reads a fractional offset from an internal input dialog and hands it to the viewer's basic
 * operations, which shift the atoms and wrap them into the cell.
 */
package ciss.phase_viewer.plugins.viewer.tools;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.MainPanel;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Asks for a fractional offset (three numbers, each at most 0.5 in size) and shifts the viewer's
 * atoms by it, wrapping them into the cell.
 */
public class ShiftAtomsAction extends ACVAction {

    private static Logger logger = Logger.getLogger(ShiftAtomsAction.class.getName());

    public ShiftAtomsAction(MainPanel parent) {
        super(parent);
    }

    public void actionPerformed(ActionEvent e) {
        String text = JOptionPane.showInternalInputDialog(parent, "fractional offset along a, b, c (each from -0.5 to 0.5)",
                "shift atoms", JOptionPane.QUESTION_MESSAGE);
        // Null means the dialog was cancelled, and nothing is shifted.
        if (text == null) {
            return;
        }
        // Blanks and commas both separate fields, so "0.1, 0 -0.25" gives three fields; any fields
        // past the third are ignored.
        String[] fields = text.trim().split("[\\s,]+");
        double[] offset = new double[3];
        // Too few fields raise ArrayIndexOutOfBoundsException and non-numbers raise
        // NumberFormatException; both are RuntimeExceptions, so either one shows the error and
        // leaves the atoms as they are.
        try {
            for (int i = 0; i < 3; i++) {
                offset[i] = Double.parseDouble(fields[i]);
            }
        } catch (RuntimeException ex) {
            JOptionPane.showInternalMessageDialog(parent, "three numbers are needed", "shift atoms",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        parent.getTGAtom().getBasicOperations().shiftAtoms(offset);
    }
}
