package ciss.phase_viewer.settings;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * settings read by key; every getter takes the default that its caller passes, used when the key
 * is absent or its value cannot be read.
 */
public class GlobalProperties extends Properties {
    private static Logger logger = Logger.getLogger(GlobalProperties.class.getName());

    public int getIntProperty(String key, int def) {
        try {
            return Integer.parseInt(getProperty(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public double getDoubleProperty(String key, double def) {
        try {
            return Double.parseDouble(getProperty(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * the values are separated by commas or blanks, e.g. "50, 50".
     */
    public int[] getIntArrayProperty(String key, int[] def) {
        try {
            String[] str = getProperty(key).trim().split("[,\\s]+");
            int[] ret = new int[str.length];
            for (int i = 0; i < str.length; i++) {
                ret[i] = Integer.parseInt(str[i]);
            }
            return ret;
        } catch (Exception e) {
            return def;
        }
    }
}
