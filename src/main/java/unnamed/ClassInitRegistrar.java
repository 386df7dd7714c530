package unnamed;

/**
 * Registration entry point that the ClassInit classes call from their static blocks.
 */
public final class ClassInitRegistrar {
    private ClassInitRegistrar() {
    }

    public static void register(Class<?> cls) {
        ClassInitializer.register(cls);
    }
}
