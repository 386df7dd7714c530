/*
 * Sets three PWM channels, listed as red, green and blue, from a hex color by running shell echo
 * commands that write each channel's export, period, polarity, enable and duty_cycle files. Setup
 * runs lazily on the first color call and is remembered in two static flags. turnOffLEDs does
 * nothing until that setup has succeeded once.
 */
package rs.brivirio.tiger.Helpers;

import rs.brivirio.tiger.Common.Utils;

import unnamed.AppLogger;

public class PWMManager {

    private static final String TAG = PWMManager.class.getSimpleName();

    // PWM period; duty cycles are scaled to it
    private static final int PWM_PERIOD = 10000;

    // Format: { "Chip Path", "Channel Number" }
    private static final String[][] PWM_CHANNELS = {
            { "", "0" }, // Red
            { "", "0" }, // Green
            { "", "0" }  // Blue
    };


    private static boolean isInitialized = false;
    private static boolean hardwareAvailable = true;



    public static void adjustColors_PWM(String hexColor){
        if (!ensureInitialized()) return;
        try {
            if (hexColor.startsWith("#")) hexColor = hexColor.substring(1);
            int colorInt = Integer.parseInt(hexColor, 16);

            // Example: "#FF8000" gives r=255, g=128, b=0.
            int r = (colorInt >> 16) & 0xFF;
            int g = (colorInt >> 8) & 0xFF;
            int b = colorInt & 0xFF;

            // Scales each 0–255 component to 0–PWM_PERIOD. For g=128: (int)(128/255.0*10000) =
            // 5019.
            setDutyCycle(PWM_CHANNELS[0], (int) ((r / 255.0) * PWM_PERIOD));
            setDutyCycle(PWM_CHANNELS[1], (int) ((g / 255.0) * PWM_PERIOD));
            setDutyCycle(PWM_CHANNELS[2], (int) ((b / 255.0) * PWM_PERIOD));

        } catch (NumberFormatException e) {
            // Parsing fails before any duty cycle is written, so the LEDs keep their previous
            // levels.
            AppLogger.warn(TAG, "Invalid hex color: " + hexColor);
        }
    }



    private static boolean ensureInitialized() {
        // Only a fully successful pass sets isInitialized, so after a missing chip every later
        // call scans the channels again.
        if (isInitialized) return hardwareAvailable;

        for (String[] channel : PWM_CHANNELS) {
            String chip = channel[0];
            String num = channel[1];
            String pwmPath = chip + "/pwm" + num;

            if (!Utils.pathExists(chip)) {
                AppLogger.warn(TAG, "Hardware PWM chip not found at: " + chip);
                hardwareAvailable = false;
                return false;
            }

            if (!Utils.pathExists(pwmPath)) {
                // The channel directory exists only after its number has been written to export,
                // so period, polarity and enable are written after this.
                executeShell("echo " + num + " > " + chip + "/export");
            }

            executeShell("echo " + PWM_PERIOD + " > " + pwmPath + "/period");
            executeShell("echo normal > " + pwmPath + "/polarity");
            executeShell("echo 1 > " + pwmPath + "/enable");
        }

        AppLogger.info(TAG, "PWM Hardware initialized successfully.");
        isInitialized = true;
        return true;
    }

    private static void executeShell(String command) {
        RockchipHelper.runShellCommand(command, true, false);
    }

    private static void setDutyCycle(String[] channel, int dutyNs) {
        executeShell("echo " + dutyNs + " > " + channel[0] + "/pwm" + channel[1] + "/duty_cycle");
    }

    public static void turnOffLEDs() {
        if (!isInitialized) return;
        setDutyCycle(PWM_CHANNELS[0], 0);
        setDutyCycle(PWM_CHANNELS[1], 0);
        setDutyCycle(PWM_CHANNELS[2], 0);
    }


}
