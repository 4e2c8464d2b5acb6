package ciss.phase_viewer.common;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class Utils {
    private static Logger logger = Logger.getLogger(Utils.class.getName());

    /**
     * "si" and "SI" become "Si"; null and "" are returned as they are.
     */
    public static String firstLetterCaps(String str) {
        if (str == null || str.trim().length() == 0) {
            return str;
        }
        String s = str.trim();
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * empties every cell of the model, keeping its size.
     */
    public static void clearTableModel(TableModel model) {
        for (int i = 0; i < model.getRowCount(); i++) {
            for (int j = 0; j < model.getColumnCount(); j++) {
                model.setValueAt(null, i, j);
            }
        }
    }
}
