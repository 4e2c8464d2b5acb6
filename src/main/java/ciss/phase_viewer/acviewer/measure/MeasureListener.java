package ciss.phase_viewer.acviewer.measure;

public interface MeasureListener {
    /**
     * The measure has measured the picked atoms.
     */
    public void measured(Measure measure);

    /**
     * The measure has followed a change of the atoms.
     */
    public void measureUpdated(Measure measure);
}
