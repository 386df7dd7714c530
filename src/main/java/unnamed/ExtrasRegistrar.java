/*
 * Registers itself with ClassInitializer when the class is first loaded.
 */
package unnamed;

public final class ExtrasRegistrar {
    static {
        ClassInitializer.register(ExtrasRegistrar.class);
    }
}
