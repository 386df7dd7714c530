/*
 * Drives an RGB indicator through three GPIO outputs of the Lztek toolkit, sharing one lazily
 * created Lztek handle across all static callers. GPIO_led reduces a hex color to on/off per
 * channel, sets up the pins on first use, and writes only when that on/off combination differs
 * from the last one written. execSuCmd runs a su shell command and reports success as a boolean.
 */
package rs.brivirio.tiger.Helpers;

import com.lztek.toolkit.Lztek;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;

public class LztekHelper {
    /*
     * A utility class for Lztek GPIO operations.
     */

    private static final String TAG = LztekHelper.class.getSimpleName();
    /**
     * Filled by getLztek on first use; GPIO_led reads this field directly only after calling
     * getLztek, so it is set by then.
     */
    private static Lztek lztek;

    public static final int GPIO_DOOR = 66;
    public static final int GPIO_LED_RED = 18;
    public static final int GPIO_LED_GREEN = 111;
    public static final int GPIO_LED_BLUE = 112;

    public static boolean gpioLedEnabled = false;
    public static boolean gpioDoorEnabled = false;
    /**
     * Starts at -1, which no mask in the range 0..7 can equal, so the first GPIO_led call always
     * writes the pins.
     */
    private static int currentColorMask = -1;


    /**
     * Creates the handle from the application context on the first call and returns that same
     * handle on every later call.
     */
    public static Lztek getLztek() {
        if (lztek == null) {
            lztek = Lztek.create(App.getContext());
            AppLogger.info(TAG, "Lztek initialized successfully.");
        }
        return lztek;
    }

    /**
     * Any exception is logged and turned into false; true only means suExec returned without
     * throwing.
     */
    public boolean execSuCmd(String command) {
        try {
            getLztek().suExec(command);
            return true;
        } catch (Exception e) {
            AppLogger.error(TAG, "Error executing su command: %s", e.getMessage());
            return false;
        }
    }

    public static void GPIO_led(String color, String luminance) {
        // Set GPIO led color using GPIO_LED_RED, GPIO_LED_GREEN, GPIO_LED_BLUE
        // and calculate the state of each LED based on the RGB values.
        // The color parameter is a hex string in the format "RRGGBB"; the
        // luminance parameter is only logged.

        AppLogger.debug(TAG, "Lztek GPIO_led color: %s , luminance: %s ", color, luminance);

        if (getLztek() == null) {
            AppLogger.error(TAG, "Lztek instance is null, cannot control GPIO LED.");
            return;
        }

        // Pins are enabled and switched to output once per process; the flag is set only after all
        // six calls succeed.
        if (!gpioLedEnabled) {
            getLztek().gpioEnable(LztekHelper.GPIO_LED_RED);
            getLztek().setGpioOutputMode(LztekHelper.GPIO_LED_RED);
            getLztek().gpioEnable(LztekHelper.GPIO_LED_GREEN);
            getLztek().setGpioOutputMode(LztekHelper.GPIO_LED_GREEN);
            getLztek().gpioEnable(LztekHelper.GPIO_LED_BLUE);
            getLztek().setGpioOutputMode(LztekHelper.GPIO_LED_BLUE);
            gpioLedEnabled = true;
        }

        // Expects at least six hex digits with no '#'; shorter input throws
        // StringIndexOutOfBoundsException and non-hex input throws NumberFormatException, both out
        // of this method.
        int r = Integer.valueOf(color.substring(0, 2), 16);
        int g = Integer.valueOf(color.substring(2, 4), 16);
        int b = Integer.valueOf(color.substring(4, 6), 16);

        // Each channel is binary: 128..255 is on, 0..127 is off.
        int redOn = (r > 127) ? 1 : 0;
        int greenOn = (g > 127) ? 1 : 0;
        int blueOn = (b > 127) ? 1 : 0;

        // Example: "FF8000" gives r=255 (on), g=128 (on), b=0 (off), so the mask is 4+2=6.
        int requestedMask = (redOn == 1 ? 4 : 0) + // Mapping: 4=R, 2=G, 1=B
                (greenOn == 1 ? 2 : 0) +
                (blueOn == 1 ? 1 : 0);

        AppLogger.debug(TAG, "Lztek GPIO_led request: %d ", requestedMask);

        // Execute if state has changed
        if (requestedMask != currentColorMask) {
            lztek.setGpioValue(LztekHelper.GPIO_LED_RED, redOn);
            lztek.setGpioValue(LztekHelper.GPIO_LED_GREEN, greenOn);
            lztek.setGpioValue(LztekHelper.GPIO_LED_BLUE, blueOn);

            AppLogger.info(TAG, "Lztek GPIO_led status: %d (R: %d, G: %d, B: %d)", requestedMask, redOn, greenOn, blueOn);

            // Updated only after all three writes, so the next call with the same on/off pattern
            // skips the GPIO calls.
            currentColorMask = requestedMask;
        }
    }


}
