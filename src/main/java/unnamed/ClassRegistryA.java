/*
 * Loading this class runs ClassInitializer on it through the static block.
 */
package unnamed;

public final class ClassRegistryA {
    static {
        ClassInitializer.initialize(ClassRegistryA.class);
    }
}
