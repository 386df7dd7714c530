/*
 * Registers this class with ClassRegistry once, when the JVM first initializes it.
 */
package unnamed;

public final class ComponentRegistrar {
    static {
        ClassRegistry.register(ComponentRegistrar.class);
    }
}
