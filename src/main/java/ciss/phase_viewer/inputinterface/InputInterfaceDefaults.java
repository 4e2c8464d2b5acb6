package ciss.phase_viewer.inputinterface;

import java.util.HashMap;

/**
 * default values of table columns, by column name.
 */
public class InputInterfaceDefaults {
    private HashMap defaultValues = new HashMap();

    public HashMap getDefaultValues() {
        return defaultValues;
    }
}
