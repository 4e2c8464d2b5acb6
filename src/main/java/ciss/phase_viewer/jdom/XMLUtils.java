/*
 * Reads an XML document from a URL with JDOM's SAXBuilder and turns any failure into a logged
 * error and a null result, so callers such as DataManager test for null instead of catching
 * exceptions.
 */
package ciss.phase_viewer.jdom;

import java.net.URL;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class XMLUtils {
    private static Logger logger = Logger.getLogger(XMLUtils.class.getName());

    /**
     * null when the document cannot be read.
     */
    public static Document getDocumentFromURL(URL url) {
        try {
            return new SAXBuilder().build(url);
        } catch (Exception e) {
            logger.error("failed to read " + url + ": " + e.getMessage());
            return null;
        }
    }
}
