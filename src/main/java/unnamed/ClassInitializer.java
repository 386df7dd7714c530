/*
 * Maps each class to a single logger tagged with its simple name; the logger is created on first
 * request and reused afterwards. Both register and initialize only make sure that entry exists.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the classes that registered themselves from their static blocks, each with its logger.
 */
public final class ClassInitializer {
    /**
     * Insertion order is kept, and in the code shown only the synchronized getLogger reads or
     * writes this map.
     */
    private static final Map<Class<?>, ClassLogger> registered = new LinkedHashMap<>();

    private ClassInitializer() {
    }

    /**
     * A repeated call for the same class returns the same logger, so registering a class twice
     * changes nothing.
     */
    public static synchronized ClassLogger getLogger(Class<?> cls) {
        ClassLogger logger = registered.get(cls);
        if (logger == null) {
            logger = new ClassLogger(cls.getSimpleName());
            registered.put(cls, logger);
        }
        return logger;
    }

    public static void register(Class<?> cls) {
        getLogger(cls);
    }

    public static void initialize(Class<?> cls) {
        getLogger(cls);
    }
}
