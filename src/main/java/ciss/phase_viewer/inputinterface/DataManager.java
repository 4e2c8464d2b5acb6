package ciss.phase_viewer.inputinterface;

import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;
import ciss.phase_viewer.jdom.XMLUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * builds an InputInterface from a table specification: a resource whose root holds `entry`
 * elements (primitive entries, by name) and `table` elements (by tag) with their `column`
 * elements (name, optional default and ignoreonsave).
 */
public class DataManager {
    private static Logger logger = Logger.getLogger(DataManager.class.getName());
    private String fileName;
    private String tableSpec;
    private InputInterface inputInterface;

    /**
     * @param fileName name of the input file the entries belong to
     * @param tableSpec classpath resource of the table specification
     * @param readFile whether fileName is read for values; this program builds its input
     * interfaces from the specification alone and passes false
     */
    public DataManager(String fileName, String tableSpec, boolean readFile) {
        this.fileName = fileName;
        this.tableSpec = tableSpec;
    }

    public void parse() throws IOException {
        URL url = DataManager.class.getResource(tableSpec);
        Document doc = url == null ? null : XMLUtils.getDocumentFromURL(url);
        if (doc == null) {
            throw new IOException("no table specification " + tableSpec);
        }
        inputInterface = new InputInterface();
        Element root = doc.getRootElement();
        for (Iterator it = root.getChildren("entry").iterator(); it.hasNext(); ) {
            Element entry = (Element) it.next();
            inputInterface.addPrimitiveEntry(entry.getAttributeValue("name"),
                                             entry.getAttributeValue("default", ""));
        }
        for (Iterator it = root.getChildren("table").iterator(); it.hasNext(); ) {
            Element table = (Element) it.next();
            List cols = table.getChildren("column");
            InputInterfaceTableColumns[] columns = new InputInterfaceTableColumns[cols.size()];
            for (int i = 0; i < columns.length; i++) {
                Element col = (Element) cols.get(i);
                columns[i] = new InputInterfaceTableColumns(col.getAttributeValue("name"),
                    "true".equals(col.getAttributeValue("ignoreonsave")));
                if (col.getAttributeValue("default") != null) {
                    inputInterface.getDefaults().getDefaultValues().put(
                        columns[i].getName(), col.getAttributeValue("default"));
                }
            }
            inputInterface.addTable(table.getAttributeValue("tag"), columns);
        }
        logger.debug("parsed " + tableSpec + " for " + fileName);
    }

    /**
     * null until parse has run.
     */
    public InputInterface getInputInterface() {
        return inputInterface;
    }
}
