/*
 * Jakarta Mail Header that declares its own value field holding the whole raw line. The name is
 * parsed from the text before the first ':' (char 58), and getValue returns what follows it with
 * leading whitespace skipped.
 */
package unnamed;

import jakarta.mail.Header;

public final class HttpHeader extends Header {
    public String value;

    public HttpHeader(String rawHeader) {
        super("", "");
        int colonIndex = rawHeader.indexOf(58);
        if (colonIndex < 0) {
            this.name = rawHeader.trim();
        } else {
            this.name = rawHeader.substring(0, colonIndex).trim();
        }
        this.value = rawHeader;
    }

    public HttpHeader(String name, String value) {
        super(name, "");
        if (value != null) {
            // Stored in raw-line form so getValue can parse it back, e.g. ("X", "y") is kept as
            // "X: y" and read back as "y".
            this.value = name + ": " + value;
        } else {
            this.value = null;
        }

    }

    @Override
    public final String getValue() {
        int colonIndex = this.value.indexOf(58);
        if (colonIndex < 0) {
            return this.value;
        } else {
            int nonSpaceIndex;
            for (nonSpaceIndex = colonIndex + 1; nonSpaceIndex < this.value.length(); ++nonSpaceIndex) {
                if (!IsWhitespace(this.value.charAt(nonSpaceIndex)))
                    break;
            }

            return this.value.substring(nonSpaceIndex);
        }
    }

    private static boolean IsWhitespace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
    }

}
