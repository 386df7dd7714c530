package unnamed;

/**
 * Logs an error and hands back the exception for the caller to throw.
 */
public final class ExceptionFactory {

    public static IllegalArgumentException create(String tag, String format, Object[] args, String message) {
        AppLogger.error(tag, format, args);
        return new IllegalArgumentException(message);
    }
}
