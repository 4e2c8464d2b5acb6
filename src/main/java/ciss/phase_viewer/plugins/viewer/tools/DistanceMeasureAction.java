package ciss.phase_viewer.plugins.viewer.tools;

import ciss.phase_viewer.acviewer.ACVAction;
import ciss.phase_viewer.acviewer.MainPanel;
import ciss.phase_viewer.acviewer.measure.DistanceMeasure;
import ciss.phase_viewer.acviewer.scenegraphelements.TGAtom;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

/**
 * Starts measuring the distance between the next two atoms picked in the viewer; the viewer shows
 * the result.
 */
public class DistanceMeasureAction extends ACVAction {

    private static Logger logger = Logger.getLogger(DistanceMeasureAction.class.getName());

    public DistanceMeasureAction(MainPanel parent) {
        super(parent);
    }

    public void actionPerformed(ActionEvent e) {
        TGAtom tg = parent.getTGAtom();
        tg.registerMeasure(new DistanceMeasure(tg));
        parent.setStatus("distance: pick two atoms");
    }
}
