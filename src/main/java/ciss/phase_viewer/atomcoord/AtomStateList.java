package ciss.phase_viewer.atomcoord;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * records, while it is set on an AtomList, which atoms were added, removed, modified or left
 * unchanged, and where each atom moved.
 */
public class AtomStateList {
    private static Logger logger = Logger.getLogger(AtomStateList.class.getName());
    private int numOrig;
    private Vector states = new Vector();    // every atom's state, in the order they appeared
    private Vector current = new Vector();   // the state of each atom now in the list, by index

    public AtomStateList(int numAt) {
        numOrig = numAt;
        for (int i = 0; i < numAt; i++) {
            AtomState st = new AtomState(i, AtomState.UNCHANGED);
            states.add(st);
            current.add(st);
        }
    }

    void added(int index) {
        AtomState st = new AtomState(-1, AtomState.ADDED);
        states.add(st);
        current.add(index, st);
    }

    void removed(int index) {
        AtomState st = (AtomState) current.remove(index);
        if (st.mode == AtomState.ADDED) {
            states.remove(st);
        } else {
            st.mode = AtomState.REMOVED;
        }
    }

    void modified(int index) {
        AtomState st = (AtomState) current.get(index);
        if (st.mode == AtomState.UNCHANGED) {
            st.mode = AtomState.MODIFIED;
        }
    }

    /**
     * the saved atoms in their old order, then the added ones, each with its current index.
     */
    public AtomState[] getResults() {
        for (int i = 0; i < states.size(); i++) {
            AtomState st = (AtomState) states.get(i);
            st.index = current.indexOf(st);
        }
        AtomState[] ret = new AtomState[states.size()];
        states.copyInto(ret);
        return ret;
    }

    /**
     * old index to new index; -1 for a removed atom.
     */
    public int[] getIndexMap() {
        AtomState[] res = getResults();
        int[] map = new int[numOrig];
        for (int i = 0; i < numOrig; i++) {
            map[i] = res[i].index;
        }
        return map;
    }
}
