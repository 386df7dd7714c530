/*
 * Static helpers that build and throw exceptions, plus two CharSequence stream adapters and the
 * WindowInsets.CONSUMED constant. Message helpers join their parts with StringBuilder or
 * concatenation and add no separators, so callers must supply any spacing. Checked exceptions are
 * either declared, as with SQLException and XMLStreamException2, or thrown undeclared through
 * rethrowUnchecked. The class also acts as a DeviceAction and a PeerDbPostPolicy.Jitter, and each
 * of those hands straight off to a static method of another class.
 */
package unnamed;

import android.view.WindowInsets;

import com.sun.xml.stream.XMLStreamException2;
import com.sun.xml.stream.xerces.util.URI;

import java.util.stream.IntStream;

import java.sql.SQLException;

import rs.brivirio.tiger.Common.Sync.PeerDbPostPolicy;
import rs.brivirio.tiger.Common.Sync.SyncTask;
import rs.brivirio.tiger.Helpers.IoT.DeviceAction;
import rs.brivirio.tiger.Helpers.IoT.IotDevice;
import rs.brivirio.tiger.Helpers.IoT.SensorTask;

public final class ErrorThrowers implements DeviceAction, PeerDbPostPolicy.Jitter {
    public static WindowInsets consumedWindowInsets() {
        return WindowInsets.CONSUMED;
    }

    /**
     * Yields one int per Unicode code point, so a surrogate pair counts once. charStream instead
     * yields each UTF-16 unit separately.
     */
    public static IntStream codePointStream(CharSequence charSequence) {
        return charSequence.codePoints();
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    /**
     * The parts follow the column number with no separators and end with a single quote: 3, "a",
     * "b" gives "Problems with column 3ab'". The cause is kept in the chain.
     */
    public static void throwSqlProblemColumn(int columnIndex, Object pattern, Object replacement, Throwable cause) throws SQLException {
        throw new SQLException("Problems with column " + columnIndex + pattern + replacement + "'", cause);
    }

    public static void throwIllegalStateWithInt(int i, String prefix) {
        String message = new StringBuilder(prefix).append(i).toString();
        throw new IllegalStateException(message.toString());
    }

    public static void throwNetworkInterceptorState(Object interceptor, Object details) {
        String message = "network interceptor " + interceptor + details;
        throw new IllegalStateException(message.toString());
    }

    /**
     * The int is cast to char, so it is appended as a character rather than as digits: 65 appends
     * A.
     */
    public static void throwIllegalArgumentWithChar(Object value, String prefix, int c) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).append((char) c).toString());
    }

    /**
     * MalformedURIException is caught and handed to rethrowUnchecked, which throws the same
     * object, so it leaves this method without a throws clause.
     */
    public static void throwMalformedUri(String uri) {
        try {
            throw new URI.MalformedURIException(uri);
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    public static void throwIllegalStateThree(String first, Object second, Object third) {
        String message = new StringBuilder(first).append(second).append(third).toString();
        throw new IllegalStateException(message);
    }

    public static void throwRuntimeWithCause(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    /**
     * If the pattern does not fit args, String.format throws its own IllegalFormatException first.
     * That type is also an IllegalArgumentException, so callers catching that type still see it.
     */
    public static void throwFormattedIllegalArgument(String pattern, Object[] args) {
        String message = String.format(pattern, args);
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStateFromBuffer(StringBuffer buffer) {
        String message = buffer.toString();
        throw new IllegalStateException(message);
    }

    public static void throwXmlStreamWrapped(Throwable cause) throws XMLStreamException2 {
        throw new XMLStreamException2(cause);
    }

    public static IntStream charStream(CharSequence charSequence) {
        return charSequence.chars();
    }

    public static void throwXmlStream(String message) throws XMLStreamException2 {
        throw new XMLStreamException2(message);
    }

    public static void throwIllegalStateConcat(String prefix, Object middle, Object suffix) {
        String message = new StringBuilder(prefix).append(middle).append(suffix).toString();
        throw new IllegalStateException(message);
    }

    /**
     * Each device passed in goes to SensorTask.markDeviceUnreachable unchanged.
     */
    @Override
    public final void execute(IotDevice device) {
        SensorTask.markDeviceUnreachable(device);
    }

    @Override
    public final long nextMs(long retryCount) {
        return SyncTask.nextJitterMs(retryCount);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so any Throwable is thrown unchanged. The
        // RuntimeException return type exists only so callers can write throw in front of the
        // call.
        throw (T) thrown;
    }
}
