package unnamed;

/**
 * Text helper for messages that put a prefix before a number.
 */
public final class Strings {

    public static String format(int value, String prefix) {
        return new StringBuilder().append(prefix).append(value).toString();
    }
}
