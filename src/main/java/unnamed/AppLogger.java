package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Static logging for the whole app. Every message goes to logcat; once App has set logger and
 * enabled, it is also appended to the day's log file. Certificate chain cleaners extend this
 * class for clean.
 */
public abstract class AppLogger {
    private static final String TAG = "AppLogger";
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static FileLogger logger;
    public static boolean enabled;

    /**
     * Formats message with args when there are any. A Throwable as the last argument also has its
     * stack trace appended. A null tag logs under "AppLogger".
     */
    public static void log(int priority, String tag, Object message, Object... args) {
        String text = String.valueOf(message);
        if (args.length > 0) {
            try {
                text = String.format(Locale.ENGLISH, text, args);
            } catch (IllegalFormatException e) {
                // A message that is not a format of its arguments is logged as it is, with them.
                text = text + " " + Arrays.toString(args);
            }
        }
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            text = text + '\n' + Log.getStackTraceString((Throwable) args[args.length - 1]);
        }
        write(priority, tag == null ? TAG : tag, text);
    }

    private static void write(int priority, String tag, String text) {
        Log.println(priority, tag, text);
        FileLogger fileLogger = logger;
        if (enabled && fileLogger != null) {
            fileLogger.write(priority, tag, text);
        }
    }

    public static void log(String tag, Object message, Object... args) {
        log(Log.DEBUG, tag, message, args);
    }

    public static void verbose(String tag, Object message, Object... args) {
        log(Log.VERBOSE, tag, message, args);
    }

    public static void trace(String tag, Object message, Object... args) {
        log(Log.VERBOSE, tag, message, args);
    }

    public static void debug(String tag, Object message, Object... args) {
        log(Log.DEBUG, tag, message, args);
    }

    public static void d(String tag, Object message, Object... args) {
        log(Log.DEBUG, tag, message, args);
    }

    public static void logDebug(String tag, Object message, Object... args) {
        log(Log.DEBUG, tag, message, args);
    }

    public static void logFormat(String tag, Object message, Object... args) {
        log(Log.DEBUG, tag, message, args);
    }

    public static void info(String tag, Object message, Object... args) {
        log(Log.INFO, tag, message, args);
    }

    public static void i(String tag, Object message, Object... args) {
        log(Log.INFO, tag, message, args);
    }

    public static void logInfo(String tag, Object message, Object... args) {
        log(Log.INFO, tag, message, args);
    }

    public static void infoDoublePersist(String tag, Object message, Object... args) {
        log(Log.INFO, tag, message, args);
    }

    public static void notice(String tag, Object message, Object... args) {
        log(Log.INFO, tag, message, args);
    }

    public static void success(String tag, Object message, Object... args) {
        log(Log.INFO, tag, message, args);
    }

    public static void warn(String tag, Object message, Object... args) {
        log(Log.WARN, tag, message, args);
    }

    public static void w(String tag, Object message, Object... args) {
        log(Log.WARN, tag, message, args);
    }

    public static void logWarn(String tag, Object message, Object... args) {
        log(Log.WARN, tag, message, args);
    }

    public static void logWarning(String tag, Object message, Object... args) {
        log(Log.WARN, tag, message, args);
    }

    public static void error(String tag, Object message, Object... args) {
        log(Log.ERROR, tag, message, args);
    }

    public static void error(String tag, Throwable th) {
        write(Log.ERROR, tag, Log.getStackTraceString(th));
    }

    public static void e(String tag, Object message, Object... args) {
        log(Log.ERROR, tag, message, args);
    }

    public static void logError(String tag, Object message, Object... args) {
        log(Log.ERROR, tag, message, args);
    }

    public static void logException(String message, Throwable th) {
        write(Log.ERROR, TAG, message + '\n' + Log.getStackTraceString(th));
    }

    // Rounds nanoseconds to µs, ms or s, right-aligned in 6 characters.
    public static String formatDuration(long nanos) {
        String text;
        if (nanos < 999_500) {
            text = (nanos + 500) / 1_000 + " µs";
        } else if (nanos < 999_500_000) {
            text = (nanos + 500_000) / 1_000_000 + " ms";
        } else {
            text = (nanos + 500_000_000) / 1_000_000_000 + " s ";
        }
        return String.format("%6s", text);
    }

    // Returns the chain from the leaf up to a trusted root, for the given host.
    public abstract List clean(String hostname, List chain);

    public static List singletonList(Object item) {
        return Collections.singletonList(item);
    }
}
