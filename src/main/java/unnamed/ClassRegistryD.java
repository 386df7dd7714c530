/*
 * Loading this class runs ClassInitializer on it through the static block.
 */
package unnamed;

public final class ClassRegistryD {
    static {
        ClassInitializer.initialize(ClassRegistryD.class);
    }
}
