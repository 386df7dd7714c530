/*
 * Registers this class with ClassInitializer when the class is initialized.
 */
package unnamed;

public final class KeepAliveGamma {
    static { ClassInitializer.register(KeepAliveGamma.class); }
}
