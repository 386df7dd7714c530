/*
 * Loading this class runs ClassInitializer on it through the static block.
 */
package unnamed;

public final class ClassRegistryF {
    static {
        ClassInitializer.initialize(ClassRegistryF.class);
    }
}
