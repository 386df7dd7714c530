package unnamed;

/**
 * String helpers; appendToString and appendMessage finish the given builder with a throwable's
 * text and return the whole string.
 */
public final class StringUtil {

    public static String appendMessage(Throwable e, StringBuilder builder) {
        return builder.append(e.getMessage()).toString();
    }

    public static String appendToString(Object value, StringBuilder builder) {
        return builder.append(value).toString();
    }

    /** Logs the formatted text as an error and returns, without throwing, the exception. */
    public static IllegalArgumentException buildException(String tag, String format, Object[] args, String message) {
        AppLogger.error(tag, format, args);
        return new IllegalArgumentException(message);
    }

    public static String buildString(StringBuilder builder, String name, String suffix) {
        return builder.append(name).append(suffix).toString();
    }

    public static String concat(String prefix, Object value) {
        return new StringBuilder().append(prefix).append(value).toString();
    }
}
