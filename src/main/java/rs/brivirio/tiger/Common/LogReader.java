/*
 * Reads the app's dated log files and returns them as JSON for a caller. getLogWithFileNameList
 * first lists the names in the log folder that parse as yyyy-MM-dd dates, then checks the
 * requested date. It then has parseLog stream that date's file line by line, keep only lines at or
 * above the requested severity, and return the kept text gzip-compressed and Base64-encoded.
 * Severity is a small integer where a lower number means more severe; getLogLevelFromString maps a
 * one-letter code to that scale.
 */
package rs.brivirio.tiger.Common;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.ExceptionThrowers;
import unnamed.StringBuilderUtils;

public class LogReader {

    private static final String TAG = LogReader.class.getSimpleName();
    /**
     * Levels run from assert at 0 to verbose at 5, so a line passes the filter when its number is
     * less than or equal to the requested one.
     */
    private static final int LEVEL_DEBUG = 4;
    private static final int LEVEL_VERBOSE = 5;
    private static final int LEVEL_INFO = 3;
    private static final int LEVEL_WARN = 2;
    private static final int LEVEL_ERROR = 1;
    private static final int LEVEL_ASSERT = 0;

    /**
     * The result holds "available_files" (the date-named files in the log folder) and
     * "log_content" (the encoded, filtered log for date). The folder is listed before the log is
     * read, so a missing folder raises FileNotFoundException before the requested file is touched.
     */
    public JSONObject getLogWithFileNameList(String date, String level) throws FileNotFoundException, JSONException {
        if (date != null) {

            if (level != null) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("available_files", stringArrayListToJsonArray(listLogFiles(App.getLogFolderPath())));
                jsonObject.put("log_content", getLog(date, getLogLevelFromString(level)));

                return jsonObject;

            } else {
                AppLogger.logError(TAG, "NullPointerException : Log level is null");
                Checks.requireNotNull("Log level is null");
                return null;
            }

        } else {
            AppLogger.logError(TAG, "NullPointerException : Date is null");
            Checks.requireNotNull( "Date is null");
            return null;
        }
    }

    private JSONArray stringArrayListToJsonArray(ArrayList<String> array) {
        JSONArray jsonArray = new JSONArray();
        for (String item : array) {
            jsonArray.put(item);
        }
        return jsonArray;
    }

    /**
     * Only the single letters d, i, w, e and a are matched, ignoring case; anything else,
     * including "v", "verbose" or an empty string, falls to verbose (5), which as a filter keeps
     * every line.
     */
    private int getLogLevelFromString(String str) {
        int level = -1;
        String logLevel = str.toLowerCase();

        switch (logLevel) {
            case "d":
                level = LEVEL_DEBUG;
                break;
            case "i":
                level = LEVEL_INFO;
                break;
            case "w":
                level = LEVEL_WARN;
                break;
            case "e":
                level = LEVEL_ERROR;
                break;
            case "a":
                level = LEVEL_ASSERT;
                break;
            default:
                level = LEVEL_VERBOSE;
        }

        return level;
    }

    /**
     * Entries come back in whatever order listFiles gives, unsorted. A null from listFiles, for
     * example when the path is not a directory, yields an empty list rather than an error.
     */
    private ArrayList<String> listLogFiles(String logFolderPath) throws FileNotFoundException {
        ArrayList<String> logList = new ArrayList<>();
        File folder = new File(logFolderPath);

        if (!folder.exists()) {
            String message = StringBuilderUtils.concat("List log error, path does not exists: ", logFolderPath);
            AppLogger.logError(TAG, "FileNotFoundException : %s ", message);
            throw new FileNotFoundException(message);
        }

        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Date is format yyyy-MM-dd
                // There can be more log files on device with different name
                // Check if file name is valid date
                try {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    // parse(String) need not consume the whole text, so a name that starts with a
                    // valid date and has more characters after it is also accepted.
                    sdf.parse(file.getName());
                    logList.add(file.getName());
                    AppLogger.logInfo(TAG, "Log file found : file name [%s]", file.getName());

                } catch (ParseException e) {
                    // Ignore log file
                    AppLogger.logWarn(TAG, "Ignored log file due to invalid file name [%s]", file.getName());
                }
            }
        }

        AppLogger.logInfo(TAG, "Logs found size [%s]", logList.size());

        return logList;
    }

    /**
     * The date must parse as yyyy-MM-dd before it is used as a file name; the level is already an
     * integer from getLogLevelFromString.
     */
    private String getLog(String date, int level) {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            sdf.parse(date);

            return parseLog(date, level);

        } catch (ParseException e) {
            AppLogger.logError(TAG, "IOException : Invalid date %s ", e.getMessage());
            ExceptionThrowers.throwIoException( "Invalid date %s");
        }

        return null;
    }

    // Returns the log file's lines of logLevel and more severe, gzip-compressed and Base64-encoded
    private String parseLog(String date, int logLevel) {
        File file = getLogFile(date);

        // A date string that starts with a valid date but carries further path segments is joined
        // into the path by getLogFile. Comparing canonical paths refuses any such name that
        // resolves outside the log folder.
        if (!isInLogFolder(file)) {
            AppLogger.logError(TAG, "Log file not found : file name [%s]", date);
            ExceptionThrowers.throwIoException( StringBuilderUtils.concat("Log file not found: ", date));
            return null;
        }

        if (!file.exists()) {
            AppLogger.logError(TAG, "Log file not found : file name [%s]", date);
            ExceptionThrowers.throwIoException( StringBuilderUtils.concat("Log file not found: ", date));
            return null;
        }

        try (FileInputStream fileInputStream = new FileInputStream(file)
             ; ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()
             ; GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {

            // The whole compressed file is held in memory before encoding.
            // A line without a level (e.g. a stack trace line) goes with the line before it.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8));
            String line;
            // Starts true so lines before the first line with a level are kept.
            boolean keep = true;
            while ((line = reader.readLine()) != null) {
                int lineLevel = getLineLevel(line);
                // Only lines with a recognised shape change keep. For a requested level of "w"
                // (2), an "E" line (1) sets keep true and an "I" line (3) sets it false, and the
                // continuation lines after each follow that choice.
                if (lineLevel >= 0) keep = lineLevel <= logLevel;
                if (keep) gzipOutputStream.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
            // The gzip trailer is written only by finish() or close(), and close() runs only after
            // this block, so without this call toByteArray would return an incomplete stream.
            gzipOutputStream.finish();

            byte[] compressedData = byteArrayOutputStream.toByteArray();
            // NO_WRAP keeps the Base64 text on one line with no inserted line breaks, so it can
            // sit as a single JSON string value.
            return Base64.encodeToString(compressedData, Base64.NO_WRAP);


        } catch (IOException e) {

            AppLogger.logError(TAG, "Log error [%s]", e.getMessage());
            ExceptionThrowers.throwIoConcatenated(e, "Log error: ");
        }

        return null;
    }

    /**
     * The level of a line written as "yyyy-MM-dd HH:mm:ss.SSS L/tag: message", or -1 for a line
     * of another shape.
     */
    private int getLineLevel(String line) {
        // In "yyyy-MM-dd HH:mm:ss.SSS L/tag" the date is 10 chars, a space, the 12-char time
        // (indices 11–22), a space at 23, the level letter at 24 and '/' at 25. The length check
        // keeps charAt(25) in range.
        if (line.length() > 25 && line.charAt(25) == '/' && line.charAt(23) == ' ') {
            return getLogLevelFromString(line.substring(24, 25));
        }
        return -1;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling folder whose name only begins with the log folder's name from matching. Any
     * IOException counts as outside.
     */
    private boolean isInLogFolder(File file) {
        try {
            String folderPath = new File(App.getContext().getFilesDir(), App.getLogFolderName()).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds filesDir/<log folder name>/<fileName> without checking the name; isInLogFolder checks
     * the result.
     */
    private File getLogFile(String fileName) {
        return new File(App.getContext().getFilesDir(), StringBuilderUtils.appendAll(new StringBuilder().append(App.getLogFolderName()), File.separator, fileName));
    }
}
