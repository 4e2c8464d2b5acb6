package ciss.phase_viewer.jdom;

import org.apache.log4j.Logger;

/**
 * helpers for the text of the program's own XML documents.
 */
public class MyElement {
    private static Logger logger = Logger.getLogger(MyElement.class.getName());

    /**
     * the settings documents hold plain text, so the text is returned as it is; null stays null.
     */
    public static String decode(String text) {
        return text;
    }
}
