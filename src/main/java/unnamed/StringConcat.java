package unnamed;

/**
 * Joins five parts into one string; a null part reads "null".
 */
public final class StringConcat {

    public static String join(String first, Object second, String third, Object fourth, String fifth) {
        return new StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth).toString();
    }
}
