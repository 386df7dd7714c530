/*
 * Two static joiners: join writes first, separator, second; prefix puts the prefix before the int,
 * so prefix(4, "v") gives "v4".
 */
package unnamed;

/**
 * Joins command texts.
 */
public final class StringJoin {

    public static String join(String first, String separator, String second) {
        return new StringBuilder().append(first).append(separator).append(second).toString();
    }

    public static String prefix(int value, String prefix) {
        return new StringBuilder().append(prefix).append(value).toString();
    }
}
