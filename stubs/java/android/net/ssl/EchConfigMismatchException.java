// Stand-in for the platform's android.net.ssl.EchConfigMismatchException (API 36), which the
// API 35 android-all jar of this build does not have: AccessibilityApi only tests for its type.
package android.net.ssl;

import javax.net.ssl.SSLException;

public class EchConfigMismatchException extends SSLException {
    public EchConfigMismatchException(String message) {
        super(message);
    }
}
