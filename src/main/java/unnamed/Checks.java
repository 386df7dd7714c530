/*
 * Gathers one-line helpers that either turn a message into a chosen exception type or write it to
 * the log under the Checks tag. The throwing helpers differ only in the exception class they
 * raise, so the choice of helper decides which catch blocks in the caller see the failure. Each
 * helper is declared void, so the compiler does not know that a throwing one never returns;
 * callers still need their own return or throw for flow analysis.
 */
package unnamed;

import java.io.IOException;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Failure helpers shared by many classes. The fail, throw, illegal, null, require, missing,
 * notFound, notImplemented and raise helpers always throw; the report helpers, warn and showError
 * only log and return.
 */
public final class Checks {
    private static final String TAG = "Checks";

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * Despite its name, this throws an SSLPeerUnverifiedException rather than an
     * IllegalStateException, with the prefix followed by the certificate's string form as the
     * message.
     */
    public static void fail(Object certificate, String prefix) {
        throwUnverified(certificate, prefix);
    }

    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failState(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void missingParameter(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * This throws a NullPointerException, not a lookup exception, so a caller catching
     * NoSuchElementException will not catch it.
     */
    public static void notFound(String message) {
        throw new NullPointerException(message);
    }

    /**
     * This raises a plain RuntimeException, which only a catch of RuntimeException or wider will
     * see.
     */
    public static void notImplemented(String message) {
        throw new RuntimeException(message);
    }

    public static void nullArgument(String message) {
        throw new NullPointerException(message);
    }

    public static void nullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void raise(String message) {
        throw new RuntimeException(message);
    }

    /**
     * Passing the message as the argument of "%s" keeps any percent signs in it literal instead of
     * letting AppLogger parse them as a format.
     */
    public static void report(String message) {
        AppLogger.error(TAG, "%s", message);
    }

    public static void reportError(String message) {
        AppLogger.error(TAG, "%s", message);
    }

    public static void reportFailure(String message) {
        AppLogger.error(TAG, "%s", message);
    }

    public static void reportInvalid(String message) {
        AppLogger.error(TAG, "%s", message);
    }

    public static void reportMissing(String message) {
        AppLogger.error(TAG, "%s", message);
    }

    public static void require(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void requireNotNull(String message) {
        throw new NullPointerException(message);
    }

    public static void showError(String message) {
        AppLogger.error(TAG, "%s", message);
    }

    /**
     * The message is the prefix, then the status, then ": " and the body; for example, prefix
     * "HTTP ", status 404 and body "gone" give "HTTP 404: gone". Note that body is the first
     * parameter.
     */
    public static void throwHttpError(String body, String prefix, int statusCode) throws IOException {
        throw new IOException(prefix + statusCode + ": " + body);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwUnverified(Object certificate, String prefix) {
        // The checked SSLPeerUnverifiedException escapes undeclared, as the chain cleaners declare
        // none.
        ExceptionThrowers.rethrow(new SSLPeerUnverifiedException(prefix + certificate));
    }

    /**
     * Unlike the report helpers, which log at ERROR level, this one logs at WARN.
     */
    public static void warn(String message) {
        AppLogger.warn(TAG, "%s", message);
    }
}
