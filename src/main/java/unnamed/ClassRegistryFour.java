package unnamed;

public final class ClassRegistryFour {
    // Registers this class when it is first loaded.
    static {
        ClassRegistrar.register(ClassRegistryFour.class);
    }
}
