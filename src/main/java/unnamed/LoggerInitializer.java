/*
 * Has no members; loading the class calls Loggers.forClass once with it.
 */
package unnamed;

public final class LoggerInitializer {
    static {
        Loggers.forClass(LoggerInitializer.class);
    }
}
