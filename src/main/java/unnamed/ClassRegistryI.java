/*
 * Loading this class runs ClassInitializer on it through the static block.
 */
package unnamed;

public final class ClassRegistryI {
    static {
        ClassInitializer.initialize(ClassRegistryI.class);
    }
}
