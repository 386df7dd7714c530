package unnamed;

/**
 * Registers itself when loaded (static block below) and the classes handed to register.
 */
public final class ClassRegistry {
    // Registers this class when it is first loaded.
    static {
        ClassRegistrar.register(ClassRegistry.class);
    }

    public static void register(Class<?> cls) {
        ClassInitializer.register(cls);
    }
}
