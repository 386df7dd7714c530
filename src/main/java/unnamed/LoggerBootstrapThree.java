/*
 * Calls Loggers.forClass with this class once, during class initialization.
 */
package unnamed;

public final class LoggerBootstrapThree {
    static {
        Loggers.forClass(LoggerBootstrapThree.class);
    }
}
