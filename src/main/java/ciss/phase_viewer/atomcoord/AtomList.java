package ciss.phase_viewer.atomcoord;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * the ordered atoms of an AtomCoords. While a state list is set, every change is recorded in it.
 */
public class AtomList {
    private static Logger logger = Logger.getLogger(AtomList.class.getName());
    private AtomCoords coords;
    private Vector atoms = new Vector();
    private AtomStateList state;
    private UndoRedo undoRedo = new UndoRedo();

    /**
     * the earlier values (such as the cells) that edits replaced, newest last.
     */
    public static class UndoRedo {
        private Vector entries = new Vector();

        public void addEntry(Object entry) {
            entries.add(entry);
        }
    }

    public AtomList(AtomCoords coords) {
        this.coords = coords;
    }

    public void setState(AtomStateList state) {
        this.state = state;
    }

    public UndoRedo getUndoRedoObject() {
        return undoRedo;
    }

    public int size() {
        return atoms.size();
    }

    public Atom getAtomAt(int i) {
        return (Atom) atoms.get(i);
    }

    public void addAtom(Atom atom) {
        atoms.add(atom);
        if (state != null) {
            state.added(atoms.size() - 1);
        }
    }

    /**
     * @param auxil the auxiliary data, TaggedString elements
     */
    public void addAtom(String elementName, String[] pos, Vector auxil) {
        addAtom(new Atom(elementName, pos, auxil));
    }

    public void removeAtomAt(int i) {
        atoms.remove(i);
        if (state != null) {
            state.removed(i);
        }
    }

    /**
     * does nothing when the atom is not in the list.
     */
    public void removeAtom(Atom atom) {
        int i = atoms.indexOf(atom);
        if (i >= 0) {
            removeAtomAt(i);
        }
    }

    public void replaceAtomAt(int i, Atom atom) {
        atoms.set(i, atom);
        if (state != null) {
            state.modified(i);
        }
    }

    public void clear() {
        for (int i = atoms.size() - 1; i >= 0; i--) {
            removeAtomAt(i);
        }
    }

    public void nullify() {
        atoms.clear();
        state = null;
    }

    /**
     * a list of copies of the atoms, with no state list set.
     */
    public AtomList getCopy() {
        AtomList ret = new AtomList(coords);
        for (int i = 0; i < atoms.size(); i++) {
            ret.atoms.add(getAtomAt(i).getCopy());
        }
        return ret;
    }

    public Element getXMLElement() {
        Element element = new Element("atomlist");
        for (int i = 0; i < atoms.size(); i++) {
            element.addContent(getAtomAt(i).getXMLElement());
        }
        return element;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < atoms.size(); i++) {
            buf.append(getAtomAt(i)).append("\n");
        }
        return buf.toString();
    }
}
