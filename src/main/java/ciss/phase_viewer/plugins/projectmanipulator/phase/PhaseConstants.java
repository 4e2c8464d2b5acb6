package ciss.phase_viewer.plugins.projectmanipulator.phase;

/**
 * names used for the input of the first-principles code.
 */
public class PhaseConstants {
    /**
     * the table specification resource read by DataManager.
     */
    public static final String TABLESPEC = "/ciss/phase_viewer/plugins/projectmanipulator/phase/tablespec.xml";
}
