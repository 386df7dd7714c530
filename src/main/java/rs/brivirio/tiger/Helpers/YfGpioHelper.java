package rs.brivirio.tiger.Helpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;
import unnamed.TextJoiner;

/**
 * YfGpioHelper: Interface for managing General Purpose Input/Output pins on supported devices.
 * <p>
 * Uses a single-scan approach to detect the hardware path (mygpio vs yhctl) at initialization.
 */
public class YfGpioHelper {

    // Standard sysfs paths
    private static final String BASE_PATH_YHCTL = "/sys/devices/platform/yhctl/GPIOctrl/";
    /**
     * Checked before the yhctl path in detectHardwarePaths, so on a device that exposes both banks
     * mygpio is used.
     */
    private static final String BASE_PATH_MYGPIO = "/sys/devices/platform/mygpio/GPIOctrl/";
    // Values
    private static final String IO_OUT_LOW = "0";
    /**
     * Written as-is with no trailing newline; setOutput sends this for true and IO_OUT_LOW for
     * false.
     */
    private static final String IO_OUT_HIGH = "1";
    private static final String TAG = "YfGpioHelper";
    // Singleton instance
    private volatile static YfGpioHelper instance;
    // Internal state
    private String activeBasePath = null;
    private Boolean available = null; // Null = not yet checked

    // Private constructor for Singleton
    private YfGpioHelper() {
        // Perform detection once upon first instantiation
        detectHardwarePaths();
    }

    /**
     * Scans known hardware paths to find which one exists.
     * Populates 'activeBasePath' and 'available' state.
     */
    private void detectHardwarePaths() {
        // Strategy: validation by attempting to check writability of ANY GPIO in the bank (1-4)
        if (isBaseWritable(BASE_PATH_MYGPIO)) {
            activeBasePath = BASE_PATH_MYGPIO;
            available = true;
            AppLogger.i(TAG, "Hardware path detected: mygpio");

        } else if (isBaseWritable(BASE_PATH_YHCTL)) {
            activeBasePath = BASE_PATH_YHCTL;
            available = true;
            AppLogger.i(TAG, "Hardware path detected: yhctl");

        } else {
            activeBasePath = null;
            available = false;
            AppLogger.w(TAG, "No writable GPIO hardware paths detected on this device.");
        }
    }

    /**
     * Returns the single instance of YfGpioHelper.
     */
    public static YfGpioHelper getInstance() {
        if (instance == null) {
            synchronized (YfGpioHelper.class) {
                if (instance == null) {
                    instance = new YfGpioHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Internal helper to read a string value from a FileBased node.
     *
     * @param path The full sysfs path
     * @return Trimmed string content or empty string on failure
     */
    private String getNodeString(String path) {
        String line = "";
        if (path == null) return "";

        // Only the first line is read. An empty node makes readLine return null, which becomes ""
        // below, the same as a read failure, so callers cannot tell the two apart.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            line = reader.readLine();
        } catch (IOException e) {
            AppLogger.e(TAG, StringBuilderUtils.concatWithError(e, StringBuilderUtils.builderOf("getNodeString path: ", path, " failed! ")));
        }
        return line != null ? line.trim() : "";
    }

    /**
     * Helper to get normalized path for a specific pin on the active bank.
     */
    private String getPathForPin(int pinIndex) {
        // 1. Safety check: Is the device initialized with valid paths?
        if (!isAvailable() || activeBasePath == null) {
            AppLogger.e(TAG, "Cannot get path: GPIO is not available on this device.");
            // A null path makes getNodeString return "" and setNodeString return false, so an
            // unavailable device or a bad pin never touches the filesystem.
            return null;
        }

        // 2. Safety check: Is the requested pin index valid?
        if (pinIndex < 1 || pinIndex > 4) {
            // Pins are 1 to 4, matching gpio1..gpio4; pin 2 on the mygpio bank becomes
            // /sys/devices/platform/mygpio/GPIOctrl/gpio2.
            AppLogger.e(TAG, StringBuilderUtils.concatWithInt(pinIndex, "Invalid GPIO pin: ", ". Must be between 1 and 4."));
            return null;
        }

        // 3. Construct the final path using the hardware bank we found earlier
        return activeBasePath + "gpio" + pinIndex;
    }

    /**
     * Helper to check if a base path bank is usable by testing file existence/permission.
     */
    private boolean isBaseWritable(String basePath) {
        // Check all 4 pins in the bank. If even one is writable, assume the bank is valid.
        return isWritable(TextJoiner.join(basePath, "gpio1"))
                || isWritable(TextJoiner.join(basePath, "gpio2"))
                || isWritable(TextJoiner.join(basePath, "gpio3"))
                || isWritable(TextJoiner.join(basePath, "gpio4"));
    }


    private boolean isWritable(String path) {
        java.io.File file = new java.io.File(path);
        // canWrite checks access for this process, so a node that exists but is read-only for the
        // app does not count.
        return file.exists() && file.canWrite();
    }

    /**
     * Internal helper to write a string value to a FileBased node.
     *
     * @param path The full sysfs path
     * @param val  The string value to write
     * @return true if successful, false otherwise
     */
    private boolean setNodeString(String path, String val) {
        boolean rv = false;
        if (path == null) return false;

        // FileWriter replaces the content rather than appending; the value is flushed when the
        // writer closes at the end of the try block.
        try (java.io.BufferedWriter writer = new java.io.BufferedWriter(new java.io.FileWriter(path))) {
            writer.write(val);
            rv = true;
        } catch (IOException e) {
            rv = false;
            AppLogger.e(TAG, StringBuilderUtils.concatWithError(e, StringBuilderUtils.builderOf("setNodeString write path: ", path, " failed! ")));
        }
        return rv;
    }

    // --- Input Reading Methods ---

    public String getGPIO1_INPUT() {
        return getInput(1);
    }

    public String getGPIO2_INPUT() {
        return getInput(2);
    }

    public String getGPIO3_INPUT() {
        return getInput(3);
    }

    public String getGPIO4_INPUT() {
        return getInput(4);
    }

    /**
     * Returns "" when the pin is out of range, GPIO is unavailable or the read fails.
     */
    public String getInput(int num) {
        return getNodeString(getPathForPin(num));
    }

    // --- Output Control Methods ---

    /**
     * Checks if GPIO is supported on this device.
     *
     * @return true if writable GPIO nodes were found
     */
    public boolean isAvailable() {
        // The constructor always sets available to true or false, so this branch does not run
        // after construction and the first detection result stays fixed.
        if (available == null) {
            detectHardwarePaths();
        }
        // If still null after detection, treat as false
        return available != null && available;
    }

    public void setGPIO1_OUTPUT(boolean value) {
        setOutput(1, value);
    }

    public void setGPIO2_OUTPUT(boolean value) {
        setOutput(2, value);
    }

    public void setGPIO3_OUTPUT(boolean value) {
        setOutput(3, value);
    }

    public void setGPIO4_OUTPUT(boolean value) {
        setOutput(4, value);
    }

    public void setOutput(int num, boolean stat) {
        // The result of setNodeString is dropped, so a failed write shows only in the log.
        setNodeString(getPathForPin(num), stat ? IO_OUT_HIGH : IO_OUT_LOW);
    }
}
