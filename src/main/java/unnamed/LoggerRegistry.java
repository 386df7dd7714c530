package unnamed;

/**
 * Registers a class's logger with ClassInitializer.
 */
public final class LoggerRegistry {
    private LoggerRegistry() {
    }

    public static void register(Class<?> cls) {
        ClassInitializer.getLogger(cls);
    }
}
