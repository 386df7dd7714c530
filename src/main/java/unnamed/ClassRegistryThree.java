package unnamed;

public final class ClassRegistryThree {
    // Registers this class when it is first loaded.
    static {
        ClassRegistrar.register(ClassRegistryThree.class);
    }
}
