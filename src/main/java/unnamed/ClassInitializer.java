package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the classes that registered themselves from their static blocks, each with its logger.
 */
public final class ClassInitializer {
    private static final Map<Class<?>, Logger2> registered = new LinkedHashMap<>();

    private ClassInitializer() {
    }

    public static synchronized Logger2 getLogger(Class<?> cls) {
        Logger2 logger = registered.get(cls);
        if (logger == null) {
            logger = new Logger2(cls.getSimpleName());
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
