package ciss.phase_viewer.acviewer;

import ciss.phase_viewer.inputinterface.InputInterface;

import java.util.Vector;

/**
 * What a viewer is given to show: the frames (AtomCoords) with the caller that made them, a
 * title, the input interface and atom-table tag they belong to, and the name of the file read.
 */
public class ACVData {

    private ACVCaller caller;
    private Vector frames;
    private String title;
    private InputInterface inputInterface;
    private String atomTag;
    private String fileName;

    public ACVData(ACVCaller caller, Vector frames, String title, InputInterface inputInterface, String atomTag) {
        this.caller = caller;
        this.frames = frames;
        this.title = title;
        this.inputInterface = inputInterface;
        this.atomTag = atomTag;
    }

    public Vector getFrames() {
        return frames;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
