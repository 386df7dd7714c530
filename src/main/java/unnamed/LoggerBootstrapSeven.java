/*
 * Calls Loggers.forClass with this class once, during class initialization.
 */
package unnamed;

public final class LoggerBootstrapSeven {
    static {
        Loggers.forClass(LoggerBootstrapSeven.class);
    }
}
