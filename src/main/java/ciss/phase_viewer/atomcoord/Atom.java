/*
 * Keeps one atom's data as text, so that numbers keep the form in which they were read or typed.
 * The double-based setters store Double.toString forms, and getDouble and getForceDouble parse the
 * text back on each call. getCopy duplicates the position, force and auxiliary arrays, and
 * getXMLElement turns the atom into a JDOM element for saving.
 */
package ciss.phase_viewer.atomcoord;

import ciss.phase_viewer.common.TaggedString;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * one atom: element name, position (kept as text, as read or typed), force, auxiliary data and
 * valence electrons.
 */
public class Atom {
    private static Logger logger = Logger.getLogger(Atom.class.getName());
    private String elementName;
    private String[] pos;
    private String[] force;
    private TaggedString[] auxil;
    private int numValenceElectrons;
    private boolean boundaryAtom, subLatticeAtom, saveSubLatticeAtom, virtualAtom, invSymAtom;

    public Atom(String elementName, String[] pos) {
        this.elementName = elementName;
        // The array is stored as given, not copied, so later changes the caller makes to it show
        // through here.
        this.pos = pos;
    }

    public Atom(String elementName, double[] pos) {
        this.elementName = elementName;
        setPos(pos);
    }

    /**
     * @param auxil the auxiliary data, TaggedString elements
     */
    public Atom(String elementName, String[] pos, Vector auxil) {
        this(elementName, pos);
        this.auxil = new TaggedString[auxil.size()];
        // copyInto throws ArrayStoreException if an element of the Vector is not a TaggedString.
        auxil.copyInto(this.auxil);
    }

    public Atom(String elementName, double[] pos, TaggedString[] auxil) {
        this(elementName, pos);
        this.auxil = auxil;
    }

    public String getElementName() {
        return elementName;
    }

    public String[] getPos() {
        return pos;
    }

    /**
     * the position as a new array of numbers; non-numeric text throws NumberFormatException.
     */
    public double[] getDouble() {
        return toDouble(pos);
    }

    public void setPos(double[] dpos) {
        // This always makes a new three-element array, and entries of dpos past index 2 are
        // ignored. For example, {1.5, 0, -2} becomes {"1.5", "0.0", "-2.0"}.
        pos = new String[3];
        for (int i = 0; i < 3; i++) {
            pos[i] = Double.toString(dpos[i]);
        }
    }

    /**
     * null when no force was given.
     */
    public String[] getForce() {
        return force;
    }

    public double[] getForceDouble() {
        // A missing force stays null instead of being parsed.
        return force == null ? null : toDouble(force);
    }

    public void setForce(double[] dforce) {
        force = new String[3];
        for (int i = 0; i < 3; i++) {
            force[i] = Double.toString(dforce[i]);
        }
    }

    private static double[] toDouble(String[] str) {
        double[] ret = new double[str.length];
        for (int i = 0; i < str.length; i++) {
            // trim lets padded text such as " 1.5" parse, but an empty entry still throws
            // NumberFormatException.
            ret[i] = Double.parseDouble(str[i].trim());
        }
        return ret;
    }

    /**
     * null when the atom has no auxiliary data.
     */
    public TaggedString[] getAuxil() {
        return auxil;
    }

    public void setNumValenceElectrons(int numValenceElectrons) {
        this.numValenceElectrons = numValenceElectrons;
    }

    public boolean isBoundaryAtom() {
        return boundaryAtom;
    }

    public boolean isSubLatticeAtom() {
        return subLatticeAtom;
    }

    public boolean saveSubLatticeAtom() {
        return saveSubLatticeAtom;
    }

    public boolean isVirtualAtom() {
        return virtualAtom;
    }

    public boolean isInvSymAtom() {
        return invSymAtom;
    }

    public Atom getCopy() {
        Atom ret = new Atom(elementName, pos == null ? null : (String[]) pos.clone());
        ret.force = force == null ? null : (String[]) force.clone();
        // Array clone is shallow, so the copy shares the TaggedString objects with this atom.
        ret.auxil = auxil == null ? null : (TaggedString[]) auxil.clone();
        ret.numValenceElectrons = numValenceElectrons;
        return ret;
    }

    /**
     * an `atom` element with the element name and position as attributes and the auxiliary
     * data as `auxil` children.
     */
    public Element getXMLElement() {
        Element element = new Element("atom");
        element.setAttribute("element", elementName);
        // pos must hold at least three entries here and in toString.
        element.setAttribute("rx", pos[0]);
        element.setAttribute("ry", pos[1]);
        element.setAttribute("rz", pos[2]);
        // The null check inside the loop condition means an atom without auxiliary data gets no
        // auxil children.
        for (int i = 0; auxil != null && i < auxil.length; i++) {
            Element aux = new Element("auxil");
            aux.setAttribute("tag", auxil[i].getTag());
            aux.setText(auxil[i].getValue());
            element.addContent(aux);
        }
        return element;
    }

    public String toString() {
        return elementName + " " + pos[0] + " " + pos[1] + " " + pos[2];
    }
}
