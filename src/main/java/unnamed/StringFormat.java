package unnamed;

/**
 * Builds a command of the form prefix, first value, separator, second value.
 */
public final class StringFormat {

    public static String format(int first, int second, String prefix, String separator) {
        return new StringBuilder().append(prefix).append(first).append(separator).append(second).toString();
    }
}
