/*
 * Calls Loggers.forClass with this class once, during class initialization.
 */
package unnamed;

public final class LoggerBootstrapSix {
    static {
        Loggers.forClass(LoggerBootstrapSix.class);
    }
}
