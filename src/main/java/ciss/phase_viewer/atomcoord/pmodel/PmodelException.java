package ciss.phase_viewer.atomcoord.pmodel;

/**
 * Thrown when a CIF cannot be read or its symmetry or lattice cannot be built.
 */
public class PmodelException extends Exception {
    public PmodelException(String message) {
        super(message);
    }
}
