/*
 * Calls Loggers.forClass with this class once, during class initialization.
 */
package unnamed;

public final class LoggerBootstrapFive {
    static {
        Loggers.forClass(LoggerBootstrapFive.class);
    }
}
