package unnamed;

/**
 * Holds no members; its only effect is the static registration below.
 */
public final class ClassRegistry {
    // Registers this class when it is first loaded.
    static {
        ClassRegistrar.register(ClassRegistry.class);
    }
}
