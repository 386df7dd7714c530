/*
 * Resolves fixed Charset instances once in the static initializer and exposes them as constants.
 * The two volatile fields are not assigned here and start as null.
 */
package unnamed;

import java.nio.charset.Charset;

public abstract class Charsets
{
    public static final Charset UTF_8;
    public static final Charset UTF_16BE;
    public static final Charset UTF_16LE;
    public static final Charset ISO_8859_1;
    public static volatile Charset defaultCharset;
    public static volatile Charset fallbackCharset;

    static
    {
        Charset charset = Charset.forName("UTF-8");
        // getClass() acts as a null check, so a null result throws during class initialization.
        charset.getClass();
        UTF_8 = charset;
        // UTF-16 and US-ASCII are looked up but not kept, so an unsupported name still fails class
        // initialization.
        Charset.forName("UTF-16").getClass();
        charset = Charset.forName("UTF-16BE");
        charset.getClass();
        UTF_16BE = charset;
        charset = Charset.forName("UTF-16LE");
        charset.getClass();
        UTF_16LE = charset;
        Charset.forName("US-ASCII").getClass();
        charset = Charset.forName("ISO-8859-1");
        charset.getClass();
        ISO_8859_1 = charset;
    }
}
