/*
 * Static helpers that build a message and throw a chosen exception type, plus a synchronized
 * key-set view of a Hashtable. Most messages are a prefix followed by each extra argument in
 * order, appended by StringBuilder with no separators, so a null argument prints as "null".
 * IOException, SQLException and several others are thrown through rethrowUnchecked, so callers
 * need no throws clause. throwSqlWithCause, throwMalformedCookie and the ServiceVersionException
 * helpers declare their checked types instead.
 */
package unnamed;

import org.apache.http.cookie.MalformedCookieException;

import biweekly.io.CannotParseException;

import java.util.Collections;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Set;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceValidationException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceVersionException;

public final class ExceptionThrowers {
    public static void throwIllegalStateWithObject(Object suffix, String prefix) {
        String message = new StringBuilder(prefix).append(suffix).toString();
        throw new IllegalStateException(message.toString());
    }

    /**
     * The cookie is turned into text with toString rather than append, so it must be non-null. The
     * message ends with a single quote after the cookie text.
     */
    public static void throwMalformedCookie(Object cookie, String message) throws MalformedCookieException {
        String full = new StringBuilder(message).append(cookie.toString()).append("'").toString();
        throw new MalformedCookieException(full);
    }

    public static Set synchronizedKeySet(Hashtable hashtable) {
        // The hashtable's key set synchronizes on the hashtable itself, so it shares the table's
        // lock. It is a live view of the keys.
        return Collections.synchronizedSet(hashtable.keySet());
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    /**
     * Example: 7 and "bad length " give an IOException with message "bad length 7", which reaches
     * the caller undeclared.
     */
    public static void throwIoWithInt(int value, String prefix) {
        try {
            String message = new StringBuilder(prefix).append(value).toString();
            throw new IOException(message);
        } catch (Throwable e) {
            throw ExceptionThrowers.rethrowUnchecked(e);
        }
    }

    public static void throwCannotParse(int position, Object[] args) {
        throw new CannotParseException(position, args);
    }

    /**
     * Calls toString directly, so a null object fails there before any StringException is built.
     */
    public static void throwStringified(Object object) {
        try {
            throw new StringException(object.toString());
        } catch (Throwable e) {
            throw ExceptionThrowers.rethrowUnchecked(e);
        }
    }

    /**
     * Unlike throwSqlWithCause, this SQLException carries no cause and is not declared.
     */
    public static void throwSqlException(Object suffix, String prefix) {
        try {
            String message = new StringBuilder(prefix).append(suffix).toString();
            throw new SQLException(message);
        } catch (Throwable e) {
            throw ExceptionThrowers.rethrowUnchecked(e);
        }
    }

    public static void throwIoException(String message) {
        try {
            throw new IOException(message);
        } catch (Throwable e) {
            throw ExceptionThrowers.rethrowUnchecked(e);
        }
    }

    /**
     * The numbers and middle part are appended in order: ("overflow ", 5, " + ", 7) gives
     * "overflow 5 + 7".
     */
    public static void throwArithmetic(String prefix, long first, Object middle, long last) {
        String message = new StringBuilder(prefix).append(first).append(middle).append(last).toString();
        throw new ArithmeticException(message);
    }

    public static void throwServiceVersion(String prefix, Object a, Object b) throws ServiceVersionException {
        String message = new StringBuilder(prefix).append(a).append(b).toString();
        throw new ServiceVersionException(message);
    }

    public static void throwIllegalArgument(String prefix, Object a, Object b, Object c) {
        String message = new StringBuilder(prefix).append(a).append(b).append(c).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * Four parts follow the prefix: ("v", 1, ".", 2, "") gives "v1.2".
     */
    public static void throwServiceVersionDetailed(String prefix, Object a, Object b, Object c, Object d) throws ServiceVersionException {
        String message = new StringBuilder(prefix).append(a).append(b).append(c).append(d).toString();
        throw new ServiceVersionException(message);
    }

    public static void throwPairException(String s, String s2) {
        try {
            throw new PairException(s, s2);
        } catch (Throwable e) {
            throw ExceptionThrowers.rethrowUnchecked(e);
        }
    }

    /**
     * Appends to the caller's own builder, so that builder still holds the suffix afterwards.
     */
    public static void throwIllegalStateFromBuilder(StringBuilder builder, Object suffix) {
        String message = builder.append(suffix).toString();
        throw new IllegalStateException(message);
    }

    public static void throwRuntime(Throwable cause) {
        throw new RuntimeException(cause);
    }

    /**
     * SQLException is declared here, so callers must catch or declare it. The cause is kept in the
     * chain.
     */
    public static void throwSqlWithCause(Throwable cause, String prefix, Object a, Object b, Object c) throws SQLException {
        String message = new StringBuilder(prefix).append(a).append(b).append(c).toString();
        throw new SQLException(message, cause);
    }

    public static void throwIllegalStateWithInt(int value, String prefix) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgumentWithObject(Object suffix, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(suffix).toString());
    }

    public static void throwValidation(String message) {
        try {
            throw new ServiceValidationException(message);
        } catch (Throwable e) {
            throw ExceptionThrowers.rethrowUnchecked(e);
        }
    }

    public static void throwIllegalArgumentThree(String prefix, Object a, Object b, Object c) {
        String message = new StringBuilder(prefix).append(a).append(b).append(c).toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentFour(String prefix, Object a, Object b, Object c, Object d) {
        String message = new StringBuilder(prefix).append(a).append(b).append(c).append(d).toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIoWithObject(Object object, String prefix) {
        try {
            String message = new StringBuilder(prefix).append(object).toString();
            throw new IOException(message);
        } catch (Throwable e) {
            throw ExceptionThrowers.rethrowUnchecked(e);
        }
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Same layout as throwIllegalArgumentFour: the prefix, then a through d.
     */
    public static void throwIllegalArgumentFive(String prefix, Object a, Object b, Object c, Object d) {
        String message = new StringBuilder(prefix).append(a).append(b).append(c).append(d).toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStateWithMessage(Object suffix, String prefix) {
        String message = new StringBuilder(prefix).append(suffix).toString();
        throw new IllegalStateException(message);
    }

    public static void throwIllegalStateConcatenated(Object suffix, String prefix) {
        String message = new StringBuilder(prefix).append(suffix).toString();
        throw new IllegalStateException(message);
    }

    public static void throwIoConcatenated(Object suffix, String prefix) {
        try {
            String message = new StringBuilder(prefix).append(suffix).toString();
            throw new IOException(message);
        } catch (Throwable e) {
            throw ExceptionThrowers.rethrowUnchecked(e);
        }
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    /**
     * Gives the same result as throwIoException: an IOException thrown without a declaration.
     */
    public static void throwIo(String message) {
        throwIoException(message);
    }

    /**
     * Throws the given object itself, checked or not, without wrapping it.
     */
    public static void rethrow(Throwable thrown) {
        throw ExceptionThrowers.rethrowUnchecked(thrown);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original Throwable leaves as is. The return
        // type only lets callers put throw before the call.
        throw (T) thrown;
    }
}
