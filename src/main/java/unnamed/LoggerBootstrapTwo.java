/*
 * Calls Loggers.forClass with this class once, during class initialization.
 */
package unnamed;

public final class LoggerBootstrapTwo {
    static {
        Loggers.forClass(LoggerBootstrapTwo.class);
    }
}
