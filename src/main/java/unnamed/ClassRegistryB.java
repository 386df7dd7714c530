/*
 * Loading this class runs ClassInitializer on it through the static block.
 */
package unnamed;

public final class ClassRegistryB {
    static {
        ClassInitializer.initialize(ClassRegistryB.class);
    }
}
