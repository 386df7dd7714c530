/*
 * Reads the latest absolute-axis input event from an input device within a time limit.
 * getLastEvent starts a reader thread running getevent on the path, and the thread parses each
 * EV_ABS line into a shared three-element array. The caller waits up to the timeout, then
 * interrupts the thread and destroys the process if it has not ended. It returns a copy that is
 * either {3, code, value} or {-1, -1, -1} when no line matched.
 */
package rs.brivirio.tiger.Helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;

public class EventHelper {
    private static final String TAG = "EventHelper";
    /**
     * Group 1 is the code token and group 2 the hex value. For "EV_ABS ABS_X 000001f4", group 1 is
     * "ABS_X" and group 2 gives 500.
     */
    private static final Pattern EVENT_PATTERN = Pattern.compile("EV_ABS\\s+([0-9a-fA-Z_]+)\\s+([0-9a-fA-F]+)");

    public static int[] getLastEvent(String devicePath, long timeoutMillis) {
        // One-element arrays let the lambda write back shared state; each is locked on itself
        // where both threads touch it.
        final int[] result = {-1, -1, -1};
        final boolean[] isFinished = {false};
        final Process[] running = {null};

        Thread readerThread = new Thread(() -> readEvents(devicePath, result, isFinished, running));
        readerThread.start();

        try {
            // Thread.join(0) waits with no limit, so a zero timeout blocks until the reader ends.
            readerThread.join(timeoutMillis);
        } catch (InterruptedException e) {
            AppLogger.error(TAG, "Thread interrupted: " + e.getMessage());
        }

        // Interrupting and destroying the getevent process makes the reader loop stop.
        if (!isFinished[0]) {
            readerThread.interrupt();
            synchronized (running) {
                if (running[0] != null) {
                    running[0].destroy();
                }
            }
        }

        synchronized (result) {
            // Cloning under the lock returns a triple that a concurrent write cannot tear.
            return result.clone();
        }
    }

    private static void readEvents(String devicePath, int[] result, boolean[] isFinished, Process[] running) {
        try {
            Process process = Runtime.getRuntime().exec("getevent -lt " + devicePath);
            synchronized (running) {
                running[0] = process;
            }
            // If the caller interrupted before running[0] was published, it found null and
            // destroyed nothing, so the reader destroys the process itself.
            if (Thread.currentThread().isInterrupted()) {
                process.destroy();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            while ((line = reader.readLine()) != null) {
                // The interrupt is checked only between lines; a blocked readLine ends when the
                // caller destroys the process.
                if (Thread.currentThread().isInterrupted()) break;

                Matcher matcher = EVENT_PATTERN.matcher(line);
                if (matcher.find()) {
                    try {
                        String codeStr = matcher.group(1);
                        String valueStr = matcher.group(2);

                        int code;
                        if (codeStr.startsWith("0x")) {
                            code = Integer.parseInt(codeStr.substring(2), 16);
                        } else if (codeStr.matches("[0-9a-fA-F]+")) {
                            code = Integer.parseInt(codeStr, 16);
                        } else {
                            // Symbolic codes such as ABS_X record -1 as the code, but the value is
                            // still stored.
                            AppLogger.warn(TAG, "Symbolic code encountered: " + codeStr);
                            code = -1;
                        }

                        // Eight-digit values above 7fffffff, such as ffffffff, overflow int and
                        // end in the parse-error log, so that line is skipped.
                        int value = Integer.parseInt(valueStr, 16);

                        // 3 is the EV_ABS event type
                        synchronized (result) {
                            // Each matching line overwrites the previous one, so the last line
                            // read before the stop wins.
                            result[0] = 3;
                            result[1] = code;
                            result[2] = value;
                        }

                        AppLogger.debug(TAG, "Code: " + code + ", Value: " + value);
                    } catch (NumberFormatException e) {
                        AppLogger.error(TAG, "Error parsing getevent output: " + line);
                    }
                }
            }

            process.destroy();
            reader.close();
            // Only set when the stream ends normally. After an IOException it stays false, and the
            // caller then interrupts the thread.
            isFinished[0] = true;
        } catch (IOException e) {
            AppLogger.error(TAG, StringBuilderUtils.appendDetails(e, new StringBuilder("Error running getevent: ")));
        }
    }
}
