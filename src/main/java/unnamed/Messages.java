package unnamed;

/**
 * Logs an error and hands back the exception for the caller to throw.
 */
public final class Messages {

    public static NullPointerException error(String tag, String format, Object[] args, String message) {
        AppLogger.error(tag, format, args);
        return new NullPointerException(message);
    }
}
