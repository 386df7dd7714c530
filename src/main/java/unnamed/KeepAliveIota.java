/*
 * Registers this class with ClassInitializer when the class is initialized.
 */
package unnamed;

public final class KeepAliveIota {
    static { ClassInitializer.register(KeepAliveIota.class); }
}
