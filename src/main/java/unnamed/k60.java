package unnamed;

/**
 * Registration entry point that the ClassInit classes call from their static blocks.
 */
public final class k60 {
    private k60() {
    }

    public static void d(Class<?> cls) {
        ClassInitializer.register(cls);
    }
}
