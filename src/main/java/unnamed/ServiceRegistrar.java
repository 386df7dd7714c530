/*
 * Registers this class with ClassRegistry once, on first class initialization.
 */
package unnamed;

public final class ServiceRegistrar {
    static {
        ClassRegistry.register(ServiceRegistrar.class);
    }
}
