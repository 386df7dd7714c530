/*
 * Loading this class runs ClassInitializer on it through the static block.
 */
package unnamed;

public final class ClassRegistryG {
    static {
        ClassInitializer.initialize(ClassRegistryG.class);
    }
}
