package ciss.phase_viewer.common;

/**
 * names shared by the whole program.
 */
public class StringConstants {
    /**
     * tag of the atom table in the input interface (see PhaseConstants.TABLESPEC).
     */
    public static final String phase_atom_tag = "structure.atom_list.atoms.table";
}
