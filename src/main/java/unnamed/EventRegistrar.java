/*
 * Registers this class with ClassRegistry once, when the JVM first initializes it.
 */
package unnamed;

public final class EventRegistrar {
    static {
        ClassRegistry.register(EventRegistrar.class);
    }
}
