/*
 * Registers itself with ClassInitializer when loaded and forwards other classes there.
 */
package unnamed;

public final class ClassRegistrar {
    static {
        ClassInitializer.register(ClassRegistrar.class);
    }

    public static void register(Class<?> cls) {
        ClassInitializer.register(cls);
    }
}
