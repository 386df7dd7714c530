/*
 * Checked exception whose no-argument printStackTrace writes explicitly to System.err.
 */
package unnamed;

public final class StderrException extends Exception {
    public StderrException(String str) {
        super(str);
    }

    @Override
    public final void printStackTrace() {
        super.printStackTrace(System.err);
    }
}
