/*
 * Registers this class with LoggerRegistry once, when it is first initialized.
 */
package unnamed;

public final class LibraryInit {
    static {
        LoggerRegistry.register(LibraryInit.class);
    }
}
