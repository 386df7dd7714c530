/*
 * Static helpers that join prefixes, values and suffixes into strings or StringBuilders, plus a
 * group that logs an error and hands back an IllegalArgumentException. Methods taking a
 * StringBuilder append to the caller's builder, so that builder is changed and the result includes
 * whatever it already held; the others start a fresh builder. Many methods only forward to another
 * member here (concatFour to concatAll, newBuilder to builderOf, each exception builder to
 * logAndCreateException), so changing the target changes them all. StringBuilder appends a null
 * part as the text "null".
 */
package unnamed;

/**
 * String building helpers. Each joins its parts in the order the text reads; where a value comes
 * before its prefix in the parameters, the prefix is still written first.
 */
public final class StringBuilderUtils {

    /**
     * Example: append("id=", 7) gives "id=7", and a null value gives "id=null".
     */
    public static String append(String prefix, Object value) {
        return new StringBuilder().append(prefix).append(value).toString();
    }

    /**
     * The builder's earlier content stays in front: a builder holding "a", with separator "/" and
     * name "b", yields "a/b" and keeps that text afterwards.
     */
    public static String appendAll(StringBuilder builder, String separator, String name) {
        return builder.append(separator).append(name).toString();
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String label, String last) {
        return builder.append(value).append(label).append(last).toString();
    }

    /**
     * Appends the throwable's toString (class name and message), not only its message; a null e
     * appends "null".
     */
    public static String appendAndGet(Throwable e, StringBuilder builder) {
        return builder.append(e).toString();
    }

    public static String appendDetails(Throwable e, StringBuilder builder) {
        return builder.append(e).toString();
    }

    public static String appendException(Throwable e, StringBuilder builder) {
        return builder.append(e).toString();
    }

    /**
     * Only the message is appended here, so e must not be null, and a throwable without a message
     * adds "null".
     */
    public static String appendMessage(Throwable e, StringBuilder builder) {
        return builder.append(e.getMessage()).toString();
    }

    public static String appendParts(StringBuilder builder, String base, String path) {
        return builder.append(base).append(path).toString();
    }

    public static String appendThreeParts(StringBuilder builder, String base, String path, Object id) {
        return builder.append(base).append(path).append(id).toString();
    }

    public static String appendThrowable(Throwable e, StringBuilder builder) {
        return builder.append(e).toString();
    }

    /**
     * The exception is returned, not thrown; callers write throw buildException(...), and the
     * error is logged before it leaves.
     */
    public static IllegalArgumentException buildException(String tag, String format, Object[] args, String message) {
        return logAndCreateException(tag, format, args, message);
    }

    public static String buildUrl(StringBuilder builder, String value, String query) {
        return builder.append(value).append(query).toString();
    }

    public static String buildUrlWithToken(StringBuilder builder, String url, String name, String token) {
        return builder.append(url).append(name).append(token).toString();
    }

    public static String buildWithException(Throwable e, StringBuilder builder) {
        return builder.append(e).toString();
    }

    public static String buildWithSuffix(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /**
     * Returns the builder itself so the caller can keep appending: builderOf(3, "n=", ";") holds
     * "n=3;".
     */
    public static StringBuilder builderOf(int value, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder builderOf(String prefix, Object value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static String concat(String prefix, Object value) {
        return new StringBuilder().append(prefix).append(value).toString();
    }

    public static String concat(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String concat(String prefix, Object first, Object second, String suffix) {
        return new StringBuilder().append(prefix).append(first).append(second).append(suffix).toString();
    }

    public static String concatAll(String prefix, Object first, String middle, Object second) {
        return new StringBuilder().append(prefix).append(first).append(middle).append(second).toString();
    }

    public static String concatFive(String prefix, Object first, String middle, Object second, String suffix) {
        return new StringBuilder().append(prefix).append(first).append(middle).append(second).append(suffix).toString();
    }

    public static String concatFiveStrings(String prefix, Object first, String middle, Object second, String suffix) {
        return concatFive(prefix, first, middle, second, suffix);
    }

    public static String concatFour(String prefix, Object first, String middle, Object second) {
        return concatAll(prefix, first, middle, second);
    }

    public static String concatStrings(String prefix, Object value) {
        return concat(prefix, value);
    }

    public static String concatWithError(Throwable e, StringBuilder builder) {
        return builder.append(e).toString();
    }

    /**
     * The int comes first in the parameters but is written after the prefix: concatWithInt(12,
     * "room ", "!") gives "room 12!".
     */
    public static String concatWithInt(int value, String prefix, String suffix) {
        return builderOf(value, prefix, suffix).toString();
    }

    /**
     * Returns the open builder, so the caller can append more before calling toString.
     */
    public static StringBuilder concatWithString(String prefix, Object first, String middle, Object second, String last) {
        return new StringBuilder().append(prefix).append(first).append(middle).append(second).append(last);
    }

    public static IllegalArgumentException createException(String tag, String format, Object[] args, String message) {
        return logAndCreateException(tag, format, args, message);
    }

    public static IllegalArgumentException createIllegalArgument(String tag, String format, Object[] args, String message) {
        return logAndCreateException(tag, format, args, message);
    }

    public static IllegalArgumentException exception(String tag, String format, Object[] args, String message) {
        return logAndCreateException(tag, format, args, message);
    }

    /** Logs the formatted text as an error and returns, without throwing, the exception. */
    public static IllegalArgumentException logAndCreateException(String tag, String format, Object[] args, String message) {
        // The log entry is made on every call, whether or not the caller goes on to throw the
        // result.
        AppLogger.error(tag, format, args);
        return new IllegalArgumentException(message);
    }

    public static IllegalArgumentException logIllegalArgument(String tag, String format, Object[] args, String message) {
        return logAndCreateException(tag, format, args, message);
    }

    public static StringBuilder newBuilder(int value, String prefix, String suffix) {
        return builderOf(value, prefix, suffix);
    }

    public static StringBuilder newBuilder(String message, String suffix) {
        return new StringBuilder().append(message).append(suffix);
    }

    public static StringBuilder newBuilder(String prefix, Object value, String suffix) {
        return builderOf(prefix, value, suffix);
    }

    public static StringBuilder newBuilder(String prefix, Object first, String middle, Object second, String suffix) {
        return new StringBuilder().append(prefix).append(first).append(middle).append(second).append(suffix);
    }

    public static IllegalArgumentException newException(String tag, String format, Object[] args, String message) {
        return logAndCreateException(tag, format, args, message);
    }

    /** Drops count characters from the end of text, keeping it from start on. */
    public static String trimEnd(int count, int start, String text) {
        // Keeps characters from start up to length minus count: trimEnd(2, 1, "abcde") gives "bc".
        // If count is larger than length minus start, substring throws
        // StringIndexOutOfBoundsException.
        return text.substring(start, text.length() - count);
    }

    /**
     * Starts with the value rather than a prefix; the builder is returned open for more appends.
     */
    public static StringBuilder withSuffix(Object value, String suffix) {
        return new StringBuilder().append(value).append(suffix);
    }
}
