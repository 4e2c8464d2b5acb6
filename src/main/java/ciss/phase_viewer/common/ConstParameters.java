package ciss.phase_viewer.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * constants shared by the whole program.
 */
public class ConstParameters {
    /**
     * the format of numbers shown in the atom and cell tables.
     */
    public static final DecimalFormat formater =
        new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
}
