package unnamed;

import android.util.Log;

/**
 * Joins short texts. Where an int comes first, the text after it is its prefix.
 */
public final class TextJoiner {

    public static String concat(String first, String second) {
        return new StringBuilder().append(first).append(second).toString();
    }

    public static String concat(int value, String prefix) {
        return new StringBuilder().append(prefix).append(value).toString();
    }

    public static String concat(String first, String separator, String second) {
        return new StringBuilder().append(first).append(separator).append(second).toString();
    }

    public static String concatThree(String prefix, String name, String suffix) {
        return concat(prefix, name, suffix);
    }

    public static String join(String first, String second) {
        return concat(first, second);
    }

    public static String join(int value, String prefix) {
        return concat(value, prefix);
    }

    public static String join(String first, Object middle, String last) {
        return new StringBuilder().append(first).append(middle).append(last).toString();
    }

    public static String joinInt(int value, String prefix) {
        return concat(value, prefix);
    }

    /** Logs message followed by the throwable's text as an error under tag. */
    public static void logError(String message, String tag, Throwable e) {
        Log.e(tag, message + e);
    }
}
