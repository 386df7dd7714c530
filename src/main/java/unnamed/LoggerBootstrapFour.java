/*
 * Calls Loggers.forClass with this class once, during class initialization.
 */
package unnamed;

public final class LoggerBootstrapFour {
    static {
        Loggers.forClass(LoggerBootstrapFour.class);
    }
}
