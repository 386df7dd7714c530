package rs.brivirio.tiger.Helpers;

import android.os.SystemClock;

import com.example.elcapi.jnielc;
import com.sys.gpio.gpioJni;
import com.fenvarel.yf_rk356x_api.YF_RK356x_API_Manager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.AppLogger;
import unnamed.ResourceIds;

// This class is a Helper for Rockchip devices
public class RockchipHelper {
    private static final String TAG = RockchipHelper.class.getSimpleName();
    /**
     * Both socket paths are read once, when the class loads. The adwdev path is used as a prefix:
     * wire file names such as "adwred" are appended directly, with no separator added.
     */
    private static final String rockchip_zigbee_socket = App.getStringFromValues(ResourceIds.ROCKCHIP_ZIGBEE_SOCKET);
    private static final String rockchip_adwdev_socket = App.getStringFromValues(ResourceIds.ROCKCHIP_ADWDEV_SOCKET);
    /**
     * This is the last on/off command this class sent, not a state read from the device. It starts
     * false, so the first non-black color always sends the turn-on command.
     */
    private static boolean zigbee_socket_on = false;
    /**
     * Each socket path is probed at most once per process. After a probe fails, the giveup flag
     * stays set and the matching methods return at once until the app restarts. None of these
     * statics are synchronized.
     */
    private static boolean has_rockchip_zigbee_socket = false;
    private static boolean has_rockchip_adwdev_socket = false;
    private static boolean giveup_rockchip_zigbee_socket = false;
    private static boolean giveup_rockchip_adwdev_socket = false;

    /**
     * Color code 3 has no entry in the table below, so it borrows the switches of this code.
     */
    private static final int LAST_COLOR = 4;
    private static YF_RK356x_API_Manager yfapi;
    private static DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Takes a decimal color code as a string. All three wires are cleared, then the wires listed
     * for that code are set. A code missing from the table, such as 7, leaves everything off. A
     * non-numeric code is logged and also leaves everything off.
     */
    public static void adjustColors_adwdev_socket(String color) {
        // This function deals with Adwdev module which has three wires: red, green, and blue
        // The "o" will mean the wire should be turned on (high in the other words)
        // In order to set all off, we need the "c" letter
        // Check whether the path exists
        if (!has_rockchip_adwdev_socket && !giveup_rockchip_adwdev_socket){
            if (RockchipHelper.pathExists(rockchip_adwdev_socket)){
                has_rockchip_adwdev_socket = true;
            } else {
                giveup_rockchip_adwdev_socket = true;
            }
        }
        if (giveup_rockchip_adwdev_socket) return;
        // Unlike the base path, this file is checked on every call, and each check starts a shell.
        if (RockchipHelper.pathExists(rockchip_adwdev_socket + "adwred")) {
            // we store info about our switch and how to change its state
            class AdwColors {
                private final String adw;
                private final String switchState;

                public AdwColors(String adw, String switchState) {
                    this.adw = adw;
                    this.switchState = switchState;
                }

                public String getAdw() {
                    return adw;
                }

                public String getSwitchState() {
                    return switchState;
                }

                /**
                 * Value equality lets Colors.equals compare its switch arrays with Arrays.equals.
                 */
                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;
                    if (o == null || getClass() != o.getClass()) return false;

                    AdwColors adwColors = (AdwColors) o;

                    if (!adw.equals(adwColors.adw)) return false;
                    return switchState.equals(adwColors.switchState);
                }

                @Override
                public int hashCode() {
                    int result = adw.hashCode();
                    result = 31 * result + switchState.hashCode();
                    return result;
                }
            }

            class Colors {
                private final int color;
                private final AdwColors[] switches;

                public Colors(int color, AdwColors[] switches) {
                    this.color = color;
                    this.switches = switches;
                }

                public int getColor() {
                    return color;
                }

                public AdwColors[] getSwitches() {
                    return switches;
                }

                @Override
                public boolean equals(Object o) {
                    if (this == o) return true;
                    if (o == null || getClass() != o.getClass()) return false;
                    Colors colors = (Colors) o;
                    if (color != colors.color) return false;
                    return Arrays.equals(switches, colors.switches);
                }

                @Override
                public int hashCode() {
                    int result = color;
                    result = 31 * result + Arrays.hashCode(switches);
                    return result;
                }


            }
            // Lookup stops at the first entry whose code matches, so if a code were listed twice
            // the later entry would never be used.
            ArrayList<Colors> colors = new ArrayList<Colors>();
            colors.add(new Colors(4, new AdwColors[]{
                    new AdwColors("adwred", "o")
            }));
            colors.add(new Colors(5, new AdwColors[]{
                    new AdwColors("adwgreen", "o")
            }));
            colors.add(new Colors(6, new AdwColors[]{
                    new AdwColors("adwblue", "o")
            }));
            colors.add(new Colors(8, new AdwColors[]{
                    new AdwColors("adwred", "o")
            }));
            colors.add(new Colors(9, new AdwColors[]{
                    new AdwColors("adwgreen", "o"),
                    new AdwColors("adwblue", "o")
            }));
            colors.add(new Colors(10, new AdwColors[]{
                    new AdwColors("adwgreen", "o"),
                    new AdwColors("adwred", "o")
            }));
            colors.add(new Colors(11, new AdwColors[]{
                    new AdwColors("adwgreen", "o"),
                    new AdwColors("adwblue", "o")
            }));
            colors.add(new Colors(12, new AdwColors[]{
                    new AdwColors("adwred", "o"),
                    new AdwColors("adwblue", "o")
            }));
            // Every wire is cleared before the new ones are set. Otherwise wires from the previous
            // color would stay lit, for example green and blue from code 9 when switching to code
            // 4.
            String adwred = "echo c > " + RockchipHelper.rockchip_adwdev_socket + "adwred";
            RockchipHelper.runShellCommand(adwred, true, false);
            String adwgreen = "echo c > " + RockchipHelper.rockchip_adwdev_socket + "adwgreen";
            RockchipHelper.runShellCommand(adwgreen, true, false);
            String adwblue = "echo c > " + RockchipHelper.rockchip_adwdev_socket + "adwblue";
            RockchipHelper.runShellCommand(adwblue, true, false);
            try {
                // Surrounding whitespace or a value like "4.0" throws here, and the wires are left
                // cleared.
                int idx = Integer.parseInt(color);

                // color code 3 is shown with the LAST_COLOR switches
                if (idx == 3) {
                    for (Colors c : colors) {
                        if (c.getColor() == LAST_COLOR) {
                            for (AdwColors adwColor : c.getSwitches()) {
                                adwred = "echo o > " + RockchipHelper.rockchip_adwdev_socket + adwColor.getAdw();
                                RockchipHelper.runShellCommand(adwred, true, false);
                            }
                            break;
                        }
                    }
                } else {
                    for (Colors c : colors) {
                        if (c.getColor() == idx) {
                            for (AdwColors adwColor : c.getSwitches()) {
                                adwred = "echo o > " + RockchipHelper.rockchip_adwdev_socket + adwColor.getAdw();
                                RockchipHelper.runShellCommand(adwred, true, false);
                            }
                            break;
                        }
                    }
                }
            } catch (NumberFormatException e) {
                AppLogger.logException("adjustColors_adwdev_socket: Invalid color code: " + color, e);
            }
        }
    }

    /**
     * color must be at least six hex digits (RRGGBB). Shorter strings and non-hex digits throw,
     * and nothing catches the exception. A corner of "left" picks one code set and any other value
     * picks the second. A null corner throws.
     */
    public static void adjustColors_jnielc(String color, int brightness, String corner) {
        // This function deals with the jnielc library
        int topLeft, topMiddle, topRight, bottomLeft, bottomMiddle, bottomRight, lampAll;

        // we check the corner param
        if (corner.equals("left")) {
            topLeft = 177;
            topMiddle = 178;
            topRight = 179;
            bottomLeft = 180;
            bottomMiddle = 181;
            bottomRight = 182;
            lampAll = 183;
        } else {
            topLeft = 161;
            topMiddle = 162;
            topRight = 163;
            bottomLeft = 164;
            bottomMiddle = 165;
            bottomRight = 166;
            lampAll = 167;
        }

        int red = Integer.parseInt(color.substring(0, 2), 16);
        int green = Integer.parseInt(color.substring(2, 4), 16);
        int blue = Integer.parseInt(color.substring(4, 6), 16);

        // a stays 0 only when black is the nearest of the eight colors. The result then becomes
        // brightness 0, which turns the LEDs off.
        int a = 0;
        // distances to black, red, green, blue, cyan, magenta, yellow and white
        double[] diff = {
                Math.sqrt(Math.pow(red - 0, 2) + Math.pow(green - 0, 2) + Math.pow(blue - 0, 2)),
                Math.sqrt(Math.pow(red - 255, 2) + Math.pow(green - 0, 2) + Math.pow(blue - 0, 2)),
                Math.sqrt(Math.pow(red - 0, 2) + Math.pow(green - 255, 2) + Math.pow(blue - 0, 2)),
                Math.sqrt(Math.pow(red - 0, 2) + Math.pow(green - 0, 2) + Math.pow(blue - 255, 2)),
                Math.sqrt(Math.pow(red - 0, 2) + Math.pow(green - 255, 2) + Math.pow(blue - 255, 2)),
                Math.sqrt(Math.pow(red - 255, 2) + Math.pow(green - 0, 2) + Math.pow(blue - 255, 2)),
                Math.sqrt(Math.pow(red - 255, 2) + Math.pow(green - 255, 2) + Math.pow(blue - 0, 2)),
                Math.sqrt(Math.pow(red - 255, 2) + Math.pow(green - 255, 2) + Math.pow(blue - 255, 2))
        };
        // Only a strictly smaller distance wins, so a tie keeps the earlier entry. Example: for
        // 808080, black is about 221.7 away, red about 221.1 and white about 220.0, so white
        // (lampAll) is chosen.
        double min = diff[0];

        if (diff[1] < min) {
            min = diff[1];
            a = topLeft;
        }
        if (diff[2] < min) {
            min = diff[2];
            a = topMiddle;
        }
        if (diff[3] < min) {
            min = diff[3];
            a = topRight;
        }
        if (diff[4] < min) {
            min = diff[4];
            a = bottomLeft;
        }
        if (diff[5] < min) {
            min = diff[5];
            a = bottomMiddle;
        }
        if (diff[6] < min) {
            min = diff[6];
            a = bottomRight;
        }
        if (diff[7] < min) {
            min = diff[7];
            a = lampAll;
        }

        // A caller-supplied brightness of 0 also turns the LEDs off, even when a colored code was
        // chosen.
        if (a == 0) {
            brightness = 0;
        }

        // Now after the initialization we can now configure the lamps
        jnielc jnielc = new jnielc();
        // Every LED write is placed between seekstart and seekstop.
        jnielc.seekstart();
        if (brightness == 0) {
            jnielc.ledoff();
        } else {
            jnielc.ledseek(a, brightness);
        }
        jnielc.seekstop();
    }

    /**
     * Uses the fixed codes 161 to 163, one per channel, whatever the corner. Each hex pair is
     * scaled to 0 to 15.
     */
    public static void adjustColors_jnielcRGB(String color, int brightness) {
        // This function deals with the jnielc library
        int topLeft = 161;
        int topMiddle = 162;
        int topRight = 163;
        // Each 0-255 channel is scaled to the 0-15 brightness range

        int red = Integer.parseInt(color.substring(0, 2), 16);
        int green = Integer.parseInt(color.substring(2, 4), 16);
        int blue = Integer.parseInt(color.substring(4, 6), 16);
        // Integer division truncates. For example, 0x80 = 128 gives 1920 / 255 = 7, and any value
        // below 17 gives 0.
        int redAdj = red * 15 / 255;
        int greenAdj = green * 15 / 255;
        int blueAdj = blue * 15 / 255;
        // now we can turn on the lamps
        jnielc jnielc = new jnielc();
        jnielc.seekstart();
        // Only the exact string "000000" turns the LEDs off. A dark color like "0A0A0A" still
        // sends three ledseek calls with 0.
        if (color.equals("000000")) {
            jnielc.ledoff();
        } else {
            jnielc.ledseek(topLeft, redAdj);
            jnielc.ledseek(topMiddle, greenAdj);
            jnielc.ledseek(topRight, blueAdj);
        }
        jnielc.seekstop();
    }

    /**
     * The switch on the color is case-sensitive. "ff0000" does not match "FF0000", so it is sent
     * through the default 0x66 form.
     */
    public static void adjustColors_zigbee_socket(String color) {
        // Check whether the path exists
        if (!has_rockchip_zigbee_socket && !giveup_rockchip_zigbee_socket){
            if (RockchipHelper.pathExists(rockchip_zigbee_socket)){
                has_rockchip_zigbee_socket = true;
            } else {
                giveup_rockchip_zigbee_socket = true;
            }
        }
        if (giveup_rockchip_zigbee_socket) return;
        if (has_rockchip_zigbee_socket){
            if (!isHexColor(color)) {
                AppLogger.logError(TAG, "adjustColors_zigbee_socket: Invalid color code: " + color);
                return;
            }
            String cmd_color = "";
            switch (color) {
                case "FF0000":
                    cmd_color = "0x04";
                    break;
                case "00FF00":
                    cmd_color = "0x05";
                    break;
                case "0000FF":
                    cmd_color = "0x06";
                    break;
                case "FFFFFF":
                    cmd_color = "0x07";
                    break;
                case "FFDF00":
                case "FFFF00":
                    cmd_color = "0x14";
                    break;
                default:
                    // Example: "12AB34" becomes "0x6612AB34". Black also ends up here, so after
                    // turning the socket off the method still writes "0x66000000".
                    cmd_color = "0x66" + color;
                    break;
            }
            // Supporting following color codes
            //$0x05 says green
            //$0x04 says red
            //$0x06 says blue
            //$0x07 says white
            // Here, we switch the socket off for black and on for any other color
            if (color.equals("000000")) {
                String cmd_turn_off = "echo 'w 0x02' > " + rockchip_zigbee_socket;
                // The on/off command is sent only when the stored flag changes. The device itself
                // is never queried.
                if (zigbee_socket_on) {
                    zigbee_socket_on = false;
                    RockchipHelper.runShellCommand(cmd_turn_off, true, false);
                    // Wait for 100 milliseconds
                    try {
                        // A 100 ms pause separates the on/off command from the color write that
                        // follows.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // interruption only shortens the wait
                    }
                }
            } else {
                String cmd_turn_on = "echo 'w 0x03' > " + rockchip_zigbee_socket;
                if (!zigbee_socket_on) {
                    zigbee_socket_on = true;
                    RockchipHelper.runShellCommand(cmd_turn_on, true, false);
                    // Wait for 100 milliseconds
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // interruption only shortens the wait
                    }
                }
            }
            String cmd = "echo 'w "+ cmd_color + "' > " + rockchip_zigbee_socket;
            RockchipHelper.runShellCommand(cmd, true, false);
        }
    }

    /**
     * Always sends the 0x66 form and never touches the on/off state or zigbee_socket_on.
     */
    public static void adjustColors_zigbee_socket_RGB(String color) {
        // we have 6 digits that correspond to RGB code
        // Check whether the path exists
        if (!has_rockchip_zigbee_socket && !giveup_rockchip_zigbee_socket){
            if (RockchipHelper.pathExists(rockchip_zigbee_socket)){
                has_rockchip_zigbee_socket = true;
            } else {
                giveup_rockchip_zigbee_socket = true;
            }
        }
        if (giveup_rockchip_zigbee_socket) return;
        if (has_rockchip_zigbee_socket) {
            if (!isHexColor(color)) {
                AppLogger.logError(TAG, "adjustColors_zigbee_socket_RGB: Invalid color code: " + color);
                return;
            }
            String cmd = "echo 'w 0x66"+ color + "' > " + rockchip_zigbee_socket;
            RockchipHelper.runShellCommand(cmd, true, false);
        }
    }

    // A color is given as six hexadecimal digits (RRGGBB)
    private static boolean isHexColor(String color) {
        // Requires exactly six hex digits in either case. null gives false.
        return color != null && color.matches("[0-9A-Fa-f]{6}");
    }

    // Lazily creates the YF_RK356x_API_Manager
    public static YF_RK356x_API_Manager getYfapi() {
        // Created on first use. This check is not synchronized.
        if (yfapi == null) {
            yfapi = new YF_RK356x_API_Manager(App.getContext());
        }
        return yfapi;
    }

    static String GPIOPATH = "/dev/gpio_control";
    /**
     * null means the device has not been checked yet. After the first check it holds the cached
     * result.
     */
    static Boolean gpio_ioctl = null;
    static int IO_OUT_HIGH = 1;
    static int IO_OUT_LOW = 0;
    static int IO_SET = 0;
    static int IO_GET = 1;
    static gpioJni gpioJni;

    private static boolean toBoolean(Boolean b) {
        return b != null && b.booleanValue();
    }

    /**
     * Checks if the Rockchip GPIO device is available and writable.
     * The result of the check is cached for subsequent calls.
     *
     * @return true if the GPIO device is available and writable, false otherwise.
     */
    public static boolean isGpioAvailable() {
        if (gpio_ioctl != null) {
            return toBoolean(gpio_ioctl);
        }

        // A false result is cached as well, so a device that appears later is not seen until
        // restart.
        gpio_ioctl = isWritable(GPIOPATH);

        if (toBoolean(gpio_ioctl)) {
            AppLogger.logDebug(TAG, "Rockchip GPIO device is available and writable.");
            // gpioJni is created only when the device is writable and stays null otherwise.
            gpioJni = new gpioJni();
        }

        return toBoolean(gpio_ioctl);
    }

    private static boolean isWritable(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.canWrite();
    }

    /**
     * The answer holds only at the moment of the check, because the socket is closed again at
     * once. Port 0 always succeeds, since it binds any free port.
     */
    public static boolean isPortAvailable(int port){
        try {
            ServerSocket serverSocket = new ServerSocket(port);
            serverSocket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A timeout of 0 waits for the command with no limit.
     */
    public static String runShellCommand(String command, boolean run_with_sudo, boolean return_string){
        return runShellCommand(command, run_with_sudo, return_string, 0);
    }

    /**
     * Runs a shell command and optionally returns the output.
     *
     * @param command the shell command to be executed.
     * @param run_with_sudo whether the command should be run with su.
     * @param return_string whether the output of the command should be returned.
     * @param timeoutMs how long to wait for completion before destroying the process (0 = wait forever).
     * @return the output of the command if return_string is true, null otherwise.
     */
    public static String runShellCommand(String command, boolean run_with_sudo, boolean return_string, long timeoutMs) {
        // With return_string false this returns null. Otherwise it returns stdout, which is empty
        // after a timeout and partial after an exception.
        String output_string = null;

        // Check if sudo is requested but not available, then fallback to sh
        if (run_with_sudo && !deviceInfo.hasRootAccess()) {
            AppLogger.logDebug("ADB_COMMAND", "Root access requested but not available, falling back to sh.");
            run_with_sudo = false; // Fallback to sh if root access isn't available
        }

        StringBuilder output = new StringBuilder();
        StringBuilder errorOutput = new StringBuilder();
        try {
            Process process;

            if (run_with_sudo) {
                // Run the command with 'su' if sudo is requested
                process = Runtime.getRuntime().exec("su");
            } else {
                // Run the command with 'sh' if sudo is not requested
                process = Runtime.getRuntime().exec("sh");
            }

            // Write the command to the process's input stream
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            // Without "exit" the shell keeps waiting on stdin and never terminates, so the wait
            // below would never finish.
            os.writeBytes("exit\n");
            os.flush();
            Thread outputReader = readLines(process.getInputStream(), output);
            Thread errorReader = readLines(process.getErrorStream(), errorOutput);

            // Wait for the command to finish
            int exitValue;
            // On a timeout the returned output is empty.
            if (!waitForExit(process, timeoutMs)) {
                AppLogger.logError("ADB_COMMAND", "command timed out after " + timeoutMs + " ms : " + command);
                process.destroy();
                return return_string ? "" : null;
            }

            // A non-zero exit here may come from su refusing or from the command itself failing.
            // Either way the command runs again under sh.
            exitValue = process.exitValue();
            // If 'su' fails, fallback to 'sh'
            if (run_with_sudo && exitValue != 0) {
                AppLogger.logDebug("ADB_COMMAND", "su command failed, falling back to sh.");
                // Only the sh run's output is kept.
                outputReader.join();
                errorReader.join();
                output.setLength(0);
                errorOutput.setLength(0);
                process = Runtime.getRuntime().exec("sh");
                os = new DataOutputStream(process.getOutputStream());
                os.writeBytes(command + "\n");
                os.writeBytes("exit\n");
                os.flush();
                outputReader = readLines(process.getInputStream(), output);
                errorReader = readLines(process.getErrorStream(), errorOutput);

                // With timeoutMs 0 there is no wait here. Waiting for the readers below waits
                // for the output to close instead.
                if (timeoutMs > 0 && !waitForExit(process, timeoutMs)) {
                    AppLogger.logError("ADB_COMMAND", "command timed out after " + timeoutMs + " ms : " + command);
                    process.destroy();
                    return return_string ? "" : null;
                }
            }

            // stdout and stderr are read to their end while the command runs
            outputReader.join();
            errorReader.join();

            if (!errorOutput.toString().isEmpty()) {
                AppLogger.logError("ADB_COMMAND", "command : " + command + " " + output + " error: " + errorOutput);
            } else {
                AppLogger.logDebug("ADB_COMMAND", "command : " + command + " " + output);
            }

            // Return the captured output if required
            return return_string ? output.toString() : null;
        } catch (Exception e) {
            // Interruption and I/O errors end up here and are only logged.
            AppLogger.logError("ADB_COMMAND", e.getMessage());
        }

        return return_string ? output.toString() : output_string;
    }

    /**
     * Reads the stream's lines into the builder on a thread of its own, so that a command with
     * more output than a pipe holds does not wait for a reader while the caller waits for it.
     */
    private static Thread readLines(InputStream stream, StringBuilder into) {
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(stream))) {
                String line;
                while ((line = lines.readLine()) != null) {
                    into.append(line).append("\n");
                }
            } catch (IOException e) {
                AppLogger.logError("ADB_COMMAND", e.getMessage());
            }
        });
        reader.start();
        return reader;
    }

    /**
     * Returns false only when timeoutMs is positive and the process is still running at the
     * deadline. A timeoutMs of 0 or less waits without limit.
     */
    private static boolean waitForExit(Process process, long timeoutMs) throws InterruptedException {
        if (timeoutMs <= 0) {
            process.waitFor();
            return true;
        }

        // Polls every 100 ms on elapsedRealtime, so it can return up to about 100 ms past the
        // deadline.
        long deadline = SystemClock.elapsedRealtime() + timeoutMs;
        while (true) {
            try {
                process.exitValue();
                return true;
            } catch (IllegalThreadStateException e) {
                if (SystemClock.elapsedRealtime() >= deadline) {
                    return false;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Checks if a given path exists on the file system.
     *
     * @param path the path to check for existence.
     * @return true if the path exists, false otherwise.
     */
    public static boolean pathExists(String path) {
        // The path is pasted unquoted into sh -c, so it must not contain spaces or shell
        // characters. The test runs without su, with the app's own permissions.
        String cmd = "test -e " + path;
        String[] adbCmd = { "sh", "-c", cmd };

        try {
            Process process = Runtime.getRuntime().exec(adbCmd);

            // Any exception, including interruption, is reported as "does not exist".
            process.waitFor();
            int exitCode = process.exitValue();
            return exitCode == 0;
        } catch (Exception e) {
            AppLogger.logError("ADB_COMMAND", e.getMessage());
            return false;
        }

    }
}
