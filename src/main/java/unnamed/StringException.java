package unnamed;

/**
 * Carries a value's text as its message; ExceptionThrowers.throwStringified raises it.
 */
public class StringException extends RuntimeException {
    public StringException(String message) {
        super(message);
    }
}
