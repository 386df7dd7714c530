/*
 * Registers this class with ClassInitializer when the class is initialized.
 */
package unnamed;

public final class KeepAliveBeta {
    static { ClassInitializer.register(KeepAliveBeta.class); }
}
