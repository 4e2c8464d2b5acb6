package ciss.phase_viewer.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * hands out the settings sets by number. Each set starts with the user's settings file,
 * ~/.phase_viewer.properties (a plain java.util.Properties file), when there is one; keys it
 * does not hold take the defaults their callers pass.
 */
public class PropertiesManager {
    private static Logger logger = Logger.getLogger(PropertiesManager.class.getName());
    private static HashMap sets = new HashMap();

    public static GlobalProperties getGlobalProperties(int id) {
        return getGlobalProperties(id, true);
    }

    /**
     * @param create whether a set that does not exist yet is made; without it, null is returned
     * for such a set
     */
    public static GlobalProperties getGlobalProperties(int id, boolean create) {
        GlobalProperties props = (GlobalProperties) sets.get(new Integer(id));
        if (props == null && create) {
            props = new GlobalProperties();
            File file = new File(System.getProperty("user.home"), ".phase_viewer.properties");
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    props.load(in);
                } catch (IOException e) {
                    logger.error("failed to read " + file + ": " + e.getMessage());
                }
            }
            sets.put(new Integer(id), props);
        }
        return props;
    }
}
