/*
 * Loading this class runs ClassInitializer on it through the static block.
 */
package unnamed;

public final class ClassRegistryH {
    static {
        ClassInitializer.initialize(ClassRegistryH.class);
    }
}
