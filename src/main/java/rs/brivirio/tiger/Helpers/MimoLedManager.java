/*
 * Sets an LED color either over up to three USB serial ports (left, right, bottom) or through two
 * sysfs files. A shared instance created when the class loads picks sysfs paths from Build.MODEL
 * and scans /sys/class/tty, storing ports and paths in static fields that the static setColor
 * reads. setColor prefers serial output, falls back to sysfs, and otherwise marks the LED SDK
 * unavailable in DeviceInfo. Writes run on one worker thread, and closeConnections releases the
 * ports and stops that thread.
 */
package rs.brivirio.tiger.Helpers;

import android.os.Build;

import com.ys.serialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.AppLogger;

public class MimoLedManager {

    private static final String TAG = "MimoLedManager";
    /**
     * A single worker thread means LED writes run one at a time, in submission order. After
     * closeConnections shuts it down, setColor does nothing.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Null means no tty device matched that position.
     */
    private static SerialPort ttyLeft;
    private static SerialPort ttyRight;
    private static SerialPort ttyBottom;

    /**
     * Stay empty unless the model matches one of the three branches; sysfs output needs both to be
     * non-empty.
     */
    private static String pathRedLed = "";
    private static String pathGreenLed = "";
    // Detection runs once, when the class is first used.
    private static final MimoLedManager detected = new MimoLedManager();

    public enum LedPosition {
        LEFT,
        RIGHT,
        BOTTOM
    }

    /**
     * Every new instance reruns detection on the shared static fields; a path is replaced only
     * when the model matches, and a port is released only when a new device for its position is
     * found.
     */
    public MimoLedManager() {
        initializeHardware();
    }

    private void initializeHardware() {
        String model = Build.MODEL;
        AppLogger.info(TAG, "Initializing LEDs for model: " + model);

        // Branches are tested in order and the first match wins, so a model containing "3188",
        // "10P" and "7N" takes the first branch.
        if(model.contains("3188") && model.contains("10P")) {
            pathRedLed = "/sys/class/leds/led-front-red/brightness";
            pathGreenLed = "/sys/class/leds/led-front-green/brightness";
        } else if(model.contains("3288") && model.contains("10P")) {
            pathRedLed = "/sys/class/leds/egpio_o1/brightness";
            pathGreenLed = "/sys/class/leds/egpio_o2/brightness";
        } else if (model.contains("7N") && model.contains("3188")) {
            // Presence of a su binary chooses between the /sys/class/gpio and
            // /sys/devices/virtual/gpio forms of the same value files.
            boolean isRooted = new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
            pathRedLed = isRooted ? "/sys/class/gpio/gpio252/value" : "/sys/devices/virtual/gpio/gpio252/value";
            pathGreenLed = isRooted ? "/sys/class/gpio/gpio253/value" : "/sys/devices/virtual/gpio/gpio253/value";
        }

        // Runs whatever the model check found; setColor later prefers any serial port over the
        // sysfs paths.
        discoverSerialPorts();
    }

    private void discoverSerialPorts() {
        File sysTtyDir = new File("/sys/class/tty/");
        if (sysTtyDir.exists() && sysTtyDir.isDirectory()) {
            File[] devices = sysTtyDir.listFiles();
            if (devices != null) {
                try {
                    for (File device : devices) {
                        // The canonical path resolves the tty entry's symlink to its device path,
                        // and the bus-port segment inside it decides the LED position.
                        String canonicalPath = device.getCanonicalPath();
                        String devPath = "/dev/" + device.getName();

                        // A path matching both the right and bottom lists, such as one containing
                        // "3-1.6:1.0", becomes the right port because that branch is tested first.
                        if (canonicalPath.contains("2-1.2:1.0") ||
                                canonicalPath.contains("3-1.2:1.0") ||
                                canonicalPath.contains("4-1.2:1.0") ||
                                canonicalPath.contains("4-1.1:1.0") ||
                                canonicalPath.contains("1-1.2:1.0") ||
                                canonicalPath.contains("3-1.4:1.0")) {
                            // If several devices match one position, the earlier port is released
                            // and the last match is kept.
                            if (ttyLeft != null) ttyLeft.release();
                            ttyLeft = new SerialPort(devPath, 9600);
                        } else if (canonicalPath.contains("2-1.5:1.0") ||
                                canonicalPath.contains("3-1.6:1.0") ||
                                canonicalPath.contains("3-1.5:1.0") ||
                                canonicalPath.contains("4-1.5:1.0") ||
                                canonicalPath.contains("4-1.4.1:1.0") ||
                                canonicalPath.contains("1-1.5:1.0") ||
                                canonicalPath.contains("3-1.5.1:1.0")) {
                            if (ttyRight != null) ttyRight.release();
                            ttyRight = new SerialPort(devPath, 9600);
                        } else if (canonicalPath.contains("3-1.7:1.0") ||
                                canonicalPath.contains("4-1.7:1.0") ||
                                canonicalPath.contains("4-1.6:1.0") ||
                                canonicalPath.contains("1-1.7:1.0") ||
                                canonicalPath.contains("3-1.6:1.0")) {
                            if (ttyBottom != null) ttyBottom.release();
                            ttyBottom = new SerialPort(devPath, 9600);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // The catch is outside the loop, so the first exception stops the scan; ports
                    // opened before it stay assigned.
                    AppLogger.error(TAG, "Failed to initialize serial ports", e);
                }
            }
        }
    }

    public static void setColor(String hexColor, LedPosition... positions) {
        // Removes every '#', then requires exactly six characters; non-hex characters are only
        // caught when the worker thread parses them.
        String clean = hexColor.replace("#", "");
        if (clean.length() != 6) {
            AppLogger.error(TAG, "Invalid hex color format. Expected 6 characters, got: " + hexColor);
            return;
        }
        if (executor.isShutdown()) {
            AppLogger.warn(TAG, "LED connections are closed; color not set.");
            return;
        }

        // Serial output is chosen if any port exists, even when none of the requested positions
        // has one, in which case nothing is written.
        if (ttyLeft != null || ttyRight != null || ttyBottom != null) {
            setSerialLed(clean, positions);
        } else if (!pathRedLed.isEmpty() && !pathGreenLed.isEmpty()) {
            setSysfsLed(clean);
        } else {
            AppLogger.warn(TAG, "No compatible LED hardware found to set color.");
            // Records in DeviceInfo that this LED SDK cannot be used.
            DeviceInfo.setMimo_led_sdk(false);
        }
    }

    private static void setSerialLed(String hex, LedPosition... positions) {
        executor.execute(() -> {
            try {
                int r = Integer.parseInt(hex.substring(0, 2), 16);
                int g = Integer.parseInt(hex.substring(2, 4), 16);
                int b = Integer.parseInt(hex.substring(4, 6), 16);

                // Frame of two fixed header bytes followed by each channel and a zero byte;
                // "FF8000" becomes 55 AA FF 00 80 00 00 00.
                byte[] msg = new byte[] {
                        0x55, (byte) 0xAA,
                        (byte) r, (byte) 0,
                        (byte) g, (byte) 0,
                        (byte) b, (byte) 0
                };

                // Calling setColor with no positions sends to every port that exists.
                boolean allTargets = (positions == null || positions.length == 0);
                boolean sendLeft = allTargets || containsPosition(LedPosition.LEFT, positions);
                boolean sendRight = allTargets || containsPosition(LedPosition.RIGHT, positions);
                boolean sendBottom = allTargets || containsPosition(LedPosition.BOTTOM, positions);

                if (sendLeft && ttyLeft != null) {
                    ttyLeft.write(msg);
                }
                if (sendRight && ttyRight != null) {
                    ttyRight.write(msg);
                }
                if (sendBottom && ttyBottom != null) {
                    ttyBottom.write(msg);
                }
            } catch (NumberFormatException e) {
                AppLogger.error(TAG, "Error parsing RGB hex", e);
            }
        });
    }

    private static void setSysfsLed(String hex) {
        executor.execute(() -> {
            try {
                int r = Integer.parseInt(hex.substring(0, 2), 16);
                int g = Integer.parseInt(hex.substring(2, 4), 16);
                // Sysfs output is on/off for red and green only; blue is ignored, and a channel
                // above 127 writes 255, otherwise 0.
                int redShellState = (r > 127) ? 1 : 0;
                int greenShellState = (g > 127) ? 1 : 0;

                String setRedCmd = "echo " + (redShellState == 1 ? "255" : "0") + " > " + pathRedLed + "\n";
                StringBuilder finalCommand = new StringBuilder();
                finalCommand.append(setRedCmd);
                String setGreenCmd = "echo " + (greenShellState == 1 ? "255" : "0") + " > " + pathGreenLed + "\n";
                finalCommand.append(setGreenCmd);
                // Both echo lines go to RockchipHelper.runShellCommand as one string, so they run
                // in a single call.
                RockchipHelper.runShellCommand(finalCommand.toString(), true,false);
            } catch (NumberFormatException e) {
                AppLogger.error(TAG, "Error parsing RGB hex for sysfs", e);
            }
        });
    }

    /**
     * Linear scan; a null array counts as no match.
     */
    private static boolean containsPosition(LedPosition target, LedPosition[] positions) {
        if (positions == null) return false;
        for (LedPosition pos : positions) {
            if (pos == target) return true;
        }
        return false;
    }

    public void closeConnections() {
        // Released ports are cleared from the static fields, and setColor does nothing once the
        // executor is shut down.
        if (ttyLeft != null) ttyLeft.release();
        if (ttyRight != null) ttyRight.release();
        if (ttyBottom != null) ttyBottom.release();
        ttyLeft = null;
        ttyRight = null;
        ttyBottom = null;
        // Shutdown stops new tasks; any later setColor logs a warning and returns, and the
        // executor cannot be restarted, even by a new instance.
        executor.shutdown();
    }
}
