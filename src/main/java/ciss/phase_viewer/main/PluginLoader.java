package ciss.phase_viewer.main;

import org.apache.log4j.Logger;

/**
 * creates the classes that resources such as supported.xml name.
 */
public class PluginLoader {
    private static Logger logger = Logger.getLogger(PluginLoader.class.getName());

    /**
     * creates className with its no-argument constructor; the callers pass a null arg. Returns
     * null when the class cannot be created.
     */
    public static Object instantiate(String className, Object arg) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            logger.error("failed to create " + className + ": " + e);
            return null;
        }
    }
}
