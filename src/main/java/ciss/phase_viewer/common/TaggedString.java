package ciss.phase_viewer.common;

import org.apache.log4j.Logger;

/**
 * a value with the name (tag) it is known by, e.g. an auxiliary column of an atom.
 */
public class TaggedString {
    private static Logger logger = Logger.getLogger(TaggedString.class.getName());
    private String tag;
    private String value;

    public TaggedString(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return tag + "=" + value;
    }
}
