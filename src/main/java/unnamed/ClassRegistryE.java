/*
 * Loading this class runs ClassInitializer on it through the static block.
 */
package unnamed;

public final class ClassRegistryE {
    static {
        ClassInitializer.initialize(ClassRegistryE.class);
    }
}
