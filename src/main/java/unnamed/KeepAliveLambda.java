/*
 * Registers this class with ClassInitializer when the class is initialized.
 */
package unnamed;

public final class KeepAliveLambda {
    static { ClassInitializer.register(KeepAliveLambda.class); }
}
