package rs.brivirio.tiger.Helpers;

import android.content.Context;
import android.content.Intent;

import unnamed.AppLogger;

public class PretechLedController {

    private static final String TAG = "PretechLedController";

    // Self-explanatory intents
    private static final String ACTION_RED_ON   = "pretech.intent.led_red_on";
    private static final String ACTION_RED_OFF  = "pretech.intent.led_red_off";
    private static final String ACTION_GREEN_ON = "pretech.intent.led_green_on";
    private static final String ACTION_GREEN_OFF= "pretech.intent.led_green_off";
    private static final String ACTION_BLUE_ON  = "pretech.intent.led_blue_on";
    private static final String ACTION_BLUE_OFF = "pretech.intent.led_blue_off";

    private static final long BROADCAST_DELAY_MS = 30;

    // Cache current states to skip redundant broadcasts
    private static Boolean currentRedState = null;
    private static Boolean currentGreenState = null;
    private static Boolean currentBlueState = null;

    public static void resetStateCache() {
        currentRedState = null;
        currentGreenState = null;
        currentBlueState = null;
    }

    private static void sendLedBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * Sets the CURRENT (single) built in LED of the Pretech Tablet based to the closest color of input
     * Operates on a background thread with a delay between broadcasts.
     *
     * @param context   Android context
     * @param rgbHex    Hex color string in format "RRGGBB"
     */
    public static void setClosestLedColor(Context context, String rgbHex) {
        if (context == null || rgbHex == null || rgbHex.length() != 6) {
            AppLogger.warn(TAG, "Invalid context or hex color format. Use RRGGBB.");
            return;
        }

        try {
            // Parse RGB components
            int r = Integer.parseInt(rgbHex.substring(0, 2), 16);
            int g = Integer.parseInt(rgbHex.substring(2, 4), 16);
            int b = Integer.parseInt(rgbHex.substring(4, 6), 16);

            // Threshold: 128
            boolean newRed   = r >= 128;
            boolean newGreen = g >= 128;
            boolean newBlue  = b >= 128;

            // Check if states actually changed to skip redundant broadcasts
            boolean redChanged   = currentRedState == null || currentRedState != newRed;
            boolean greenChanged = currentGreenState == null || currentGreenState != newGreen;
            boolean blueChanged  = currentBlueState == null || currentBlueState != newBlue;

            // If nothing changed structurally, exit early
            if (!redChanged && !greenChanged && !blueChanged) {
                AppLogger.info(TAG, "LED color is already set to target state. Skipping broadcasts.");
                return;
            }

            // Execute broadcasts in a background thread with delays
            new Thread(() -> {
                try {
                    if (redChanged) {
                        sendLedBroadcast(context, newRed ? ACTION_RED_ON : ACTION_RED_OFF);
                        currentRedState = newRed;
                        Thread.sleep(BROADCAST_DELAY_MS);
                    }

                    if (greenChanged) {
                        sendLedBroadcast(context, newGreen ? ACTION_GREEN_ON : ACTION_GREEN_OFF);
                        currentGreenState = newGreen;
                        Thread.sleep(BROADCAST_DELAY_MS);
                    }

                    if (blueChanged) {
                        sendLedBroadcast(context, newBlue ? ACTION_BLUE_ON : ACTION_BLUE_OFF);
                        currentBlueState = newBlue;
                        Thread.sleep(BROADCAST_DELAY_MS);
                    }
                } catch (InterruptedException e) {
                    AppLogger.warn(TAG, "LED broadcast thread interrupted", e);
                    Thread.currentThread().interrupt();
                }
            }).start();

        } catch (NumberFormatException e) {
            AppLogger.warn(TAG, "Failed to parse RGB hex string: " + rgbHex, e);
        }
    }
}
