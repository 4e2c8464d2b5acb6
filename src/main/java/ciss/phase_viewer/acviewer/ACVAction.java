package ciss.phase_viewer.acviewer;

import javax.swing.AbstractAction;

/**
 * An action of an atom-coordinate viewer; parent is the viewer it works on.
 */
public abstract class ACVAction extends AbstractAction {

    protected MainPanel parent;

    protected ACVAction(MainPanel parent) {
        this.parent = parent;
    }
}
