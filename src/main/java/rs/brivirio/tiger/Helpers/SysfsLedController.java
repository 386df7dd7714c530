/*
 * Sets an RGB indicator light by writing brightness values into three sysfs files, one per
 * channel. Each channel is written only if its file exists and can be written, with values clamped
 * to 0–255.
 */
package rs.brivirio.tiger.Helpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;

public class SysfsLedController {

    private static final String TAG = "SysfsLedController";

    private static final String LED_RED = "/sys/class/leds/light_red/brightness";
    private static final String LED_GREEN = "/sys/class/leds/light_green/brightness";
    private static final String LED_BLUE = "/sys/class/leds/light_blue/brightness";

    /**
     * Keeps values inside the brightness range: 300 becomes 255 and -5 becomes 0.
     */
    private static int clamp(int value) {
        if (value < 0) return 0;
        if (value > 255) return 255;
        return value;
    }

    /**
     * True if at least one channel file exists and can be written.
     */
    public static boolean isAvailable() {
        return isWritable(LED_RED) || isWritable(LED_GREEN) || isWritable(LED_BLUE);
    }

    private static boolean isWritable(String path) {
        File f = new File(path);
        return f.exists() && f.canWrite();
    }

    /**
     * Channels that cannot be written are skipped. An IOException on one channel skips the
     * channels after it, so if red fails, green and blue are not written.
     */
    public static void setColor(int r, int g, int b) {
        try {
            if (isWritable(LED_RED)) {
                writeValue(LED_RED, clamp(r));
            }
            if (isWritable(LED_GREEN)) {
                writeValue(LED_GREEN, clamp(g));
            }
            if (isWritable(LED_BLUE)) {
                writeValue(LED_BLUE, clamp(b));
            }
        } catch (IOException e) {
            AppLogger.error(TAG, StringBuilderUtils.appendThrowable(e, new StringBuilder("setColor error : ")));
        }
    }

    /**
     * Writes the value as decimal text and closes the file in finally, even when the write fails.
     */
    private static void writeValue(String path, int value) throws IOException {
        Writer writer = null;
        try {
            writer = new FileWriter(path);
            writer.write(String.valueOf(value));
            writer.flush();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
