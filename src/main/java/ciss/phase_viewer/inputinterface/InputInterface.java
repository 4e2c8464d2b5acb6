package ciss.phase_viewer.inputinterface;

import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTable;
import ciss.phase_viewer.inputinterface.inputinterfacetable.InputInterfaceTableColumns;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * the entries of an input file in memory: primitive entries by dotted name (for example
 * structure.unit_cell.a_vector) and tables by tag, as the table specification (DataManager)
 * declares them.
 */
public class InputInterface {
    private static Logger logger = Logger.getLogger(InputInterface.class.getName());
    private HashMap primitiveEntries = new HashMap();
    private HashMap tables = new HashMap();
    private HashMap tableSpecs = new HashMap();
    private InputInterfaceDefaults defaults = new InputInterfaceDefaults();
    private TableSpecManager specManager = new TableSpecManager();

    /**
     * a primitive entry: one value under a dotted name.
     */
    public static class PrimitiveEntry {
        private String name;
        private String value;

        PrimitiveEntry(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * gives the specification of each table: a table of the declared columns with no rows.
     */
    public class TableSpecManager {
        public InputInterfaceTable getTableSpec(String tag) {
            return new InputInterfaceTable(tag, (InputInterfaceTableColumns[]) tableSpecs.get(tag));
        }
    }

    void addPrimitiveEntry(String name, String value) {
        primitiveEntries.put(name, new PrimitiveEntry(name, value));
    }

    void addTable(String tag, InputInterfaceTableColumns[] columns) {
        tableSpecs.put(tag, columns);
        tables.put(tag, new InputInterfaceTable(tag, columns));
    }

    /**
     * entries are addressed by their full dotted names, so the root is the only block that is
     * ever selected.
     */
    public void selectRoot() {
    }

    /**
     * null for a name the specification does not declare.
     */
    public PrimitiveEntry getInputInterfacePrimitiveEntry(String name) {
        return (PrimitiveEntry) primitiveEntries.get(name);
    }

    public InputInterfaceTable getInputInterfaceTable(String tag) {
        return (InputInterfaceTable) tables.get(tag);
    }

    public TableSpecManager getInputInterfaceTableSpecManager() {
        return specManager;
    }

    /**
     * puts the table in place of the one with the same tag; source is who changed it.
     */
    public void replaceEntry(InputInterfaceTable table, InputInterfaceEntryChangeListener source) {
        tables.put(table.getTag(), table);
        logger.debug("table " + table.getTag() + " replaced by " + source);
    }

    public InputInterfaceDefaults getDefaults() {
        return defaults;
    }
}
