package ciss.phase_viewer.main;

import org.apache.log4j.Logger;

/**
 * creates the classes that resources such as supported.xml name.
 */
public class PluginLoader {
    private static Logger logger = Logger.getLogger(PluginLoader.class.getName());

    /**
     * creates className with its constructor that takes arg, or with its no-argument constructor
     * when arg is null. Returns null when the class cannot be created.
     */
    public static Object instantiate(String className, Object arg) {
        try {
            Class cls = Class.forName(className);
            if (arg == null) {
                return cls.getConstructor().newInstance();
            }
            return cls.getConstructor(arg.getClass()).newInstance(arg);
        } catch (Exception e) {
            logger.error("failed to create " + className + ": " + e);
            return null;
        }
    }
}
