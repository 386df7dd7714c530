package unnamed;

/**
 * Carries two parts of a message; ExceptionThrowers.throwPairException raises it.
 */
public class PairException extends RuntimeException {
    public PairException(String first, String second) {
        super(first + ": " + second);
    }
}
