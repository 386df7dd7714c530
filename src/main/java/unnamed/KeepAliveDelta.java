/*
 * Registers this class with ClassInitializer when the class is initialized.
 */
package unnamed;

public final class KeepAliveDelta {
    static { ClassInitializer.register(KeepAliveDelta.class); }
}
