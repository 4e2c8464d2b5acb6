package ciss.phase_viewer.plugins.viewer.edit;

/**
 * Receives the in-plane vectors a1 and a2, each as integer multiples {i, j} of the cell vectors
 * a and b.
 */
interface A1A2Setter {
    public void setA1A2(int[] a1, int[] a2);
}
