package ciss.phase_viewer.inputinterface.inputinterfacetable;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * a table of an input file: rows of strings under the columns of its specification.
 */
public class InputInterfaceTable {
    private static Logger logger = Logger.getLogger(InputInterfaceTable.class.getName());
    /**
     * the kind of change announced with setWillChangeRow.
     */
    public static final int REPLACE = 0;
    private String tag;
    private InputInterfaceTableColumns[] columns;
    private Vector tableData = new Vector();
    private Vector savedData;
    private int changeRow = -1, changeMode = REPLACE;

    public InputInterfaceTable(String tag, InputInterfaceTableColumns[] columns) {
        this.tag = tag;
        this.columns = columns;
    }

    public String getTag() {
        return tag;
    }

    public InputInterfaceTableColumns[] getTableColumns() {
        return columns;
    }

    public String[] getColumnIdentifiers() {
        String[] ret = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ret[i] = columns[i].getName();
        }
        return ret;
    }

    /**
     * the rows, each a String[] in column order.
     */
    public Vector getTableData() {
        return tableData;
    }

    public void removeAll() {
        tableData.clear();
    }

    /**
     * announces the change that the next call makes to a row.
     */
    public void setWillChangeRow(int row, int mode) {
        changeRow = row;
        changeMode = mode;
    }

    /**
     * keeps a copy of the rows as they are before the announced change.
     */
    public void saveState() {
        savedData = new Vector();
        for (int i = 0; i < tableData.size(); i++) {
            savedData.add(((String[]) tableData.get(i)).clone());
        }
    }

    /**
     * sets the row from values named by identifiers (matched to the columns ignoring case);
     * columns not named stay empty. A row past the end is added at the end, after empty rows
     * where needed.
     */
    public void replaceTableDataRow(String[] identifiers, String[] values, int row) {
        String[] data = new String[columns.length];
        for (int j = 0; j < columns.length; j++) {
            data[j] = "";
            for (int k = 0; k < identifiers.length; k++) {
                if (identifiers[k].equalsIgnoreCase(columns[j].getName())) {
                    data[j] = values[k];
                }
            }
        }
        while (tableData.size() < row) {
            tableData.add(new String[columns.length]);
        }
        if (row < tableData.size()) {
            tableData.set(row, data);
        } else {
            tableData.add(data);
        }
        changeRow = -1;
    }
}
