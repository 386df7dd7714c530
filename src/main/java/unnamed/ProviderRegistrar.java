/*
 * Registers this class with ClassRegistry once, when it is first initialized.
 */
package unnamed;

public final class ProviderRegistrar {
    static {
        ClassRegistry.register(ProviderRegistrar.class);
    }
}
