package unnamed;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names one log file per day, yyyy-MM-dd, as LogReader expects, and formats each line as
 * "yyyy-MM-dd HH:mm:ss.SSS L/tag: message" with L the level letter.
 */
public class LogFormat {

    public String fileNameFor(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(time));
    }

    public String lineFor(long time, int priority, String tag, String message) {
        String level;
        switch (priority) {
            case Log.VERBOSE:
                level = "V";
                break;
            case Log.DEBUG:
                level = "D";
                break;
            case Log.INFO:
                level = "I";
                break;
            case Log.WARN:
                level = "W";
                break;
            case Log.ERROR:
                level = "E";
                break;
            default:
                level = "A";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(time)) + " " + level + "/" + tag + ": " + message;
    }
}
