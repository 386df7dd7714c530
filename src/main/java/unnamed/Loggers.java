package unnamed;

/**
 * Gives the logger of a class, registering the class with ClassInitializer.
 */
public final class Loggers {
    private Loggers() {
    }

    public static ClassLogger forClass(Class<?> cls) {
        return ClassInitializer.getLogger(cls);
    }
}
