/*
 * Registers this class with ClassRegistry once, on first class initialization.
 */
package unnamed;

public final class DeviceRegistrar {
    static {
        ClassRegistry.register(DeviceRegistrar.class);
    }
}
