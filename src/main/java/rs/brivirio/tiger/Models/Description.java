package rs.brivirio.tiger.Models;

import rs.brivirio.tiger.Constants;

public class Description extends Constants{
    /**
     * The author sits between two delimiters, as in "text ///name///".
     */
    private static final String DELIMITER = "///"; // Encloses the author name
    public static final String NO_AUTHOR = "No Author";

    private String author;
    private String description;

    public Description(String desc) {
        this.author = getAuthorFromString(desc);
        this.description = getDescriptionFromString(desc);
    }

    /* Creates a combined description string. The author name is placed at the end of the description */
    public static String createCombinedDescription(String descripion, String authorName) {
        // Both null and empty names become NO_AUTHOR. For example, ("Meeting", null) gives
        // "Meeting ///No Author///".
        String author = (authorName != null) && !authorName.equals("") ? authorName : NO_AUTHOR;
        return descripion + " " + DELIMITER + author + DELIMITER;
    }

    private String getAuthorFromString(String desc) {
        int index = desc.indexOf(DELIMITER) + DELIMITER.length();
        // Returns null when there is no closing delimiter after the first one, including when
        // there is no delimiter at all.
        int endIndex = desc.indexOf(DELIMITER, index);
        if (endIndex < 0) {
            return null;
        }
        return desc.substring(index, endIndex);
    }

    private String getDescriptionFromString(String desc) {
        // Removes every "///...///" pair with the space before it, so "Meeting ///X///"
        // becomes "Meeting".
        return desc.replaceAll(" ?" + DELIMITER + ".*?" + DELIMITER, "");
    }

    public String getAuthor() {
        return this.author;
    }

    public String getDescription() {
        return this.description;
    }

}
