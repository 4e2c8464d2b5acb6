package ciss.phase_viewer.inputinterface.inputinterfacetable;

import org.apache.log4j.Logger;

/**
 * one column of a table specification.
 */
public class InputInterfaceTableColumns {
    private static Logger logger = Logger.getLogger(InputInterfaceTableColumns.class.getName());
    private String name;
    private boolean ignoreOnSave;

    public InputInterfaceTableColumns(String name, boolean ignoreOnSave) {
        this.name = name;
        this.ignoreOnSave = ignoreOnSave;
    }

    public String getName() {
        return name;
    }

    /**
     * whether the column is left empty when atoms are written into the table.
     */
    public boolean ignoreOnSave() {
        return ignoreOnSave;
    }
}
