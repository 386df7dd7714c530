/*
 * Loading this class runs ClassInitializer on it through the static block.
 */
package unnamed;

public final class ClassRegistryC {
    static {
        ClassInitializer.initialize(ClassRegistryC.class);
    }
}
