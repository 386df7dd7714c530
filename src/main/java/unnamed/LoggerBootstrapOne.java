/*
 * Calls Loggers.forClass with this class once, during class initialization.
 */
package unnamed;

public final class LoggerBootstrapOne {
    static {
        Loggers.forClass(LoggerBootstrapOne.class);
    }
}
