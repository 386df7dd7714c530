/*
 * Registers this class with ClassInitializer when the class is initialized.
 */
package unnamed;

public final class KeepAliveZeta {
    static { ClassInitializer.register(KeepAliveZeta.class); }
}
