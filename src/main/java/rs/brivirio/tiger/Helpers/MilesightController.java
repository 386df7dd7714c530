package rs.brivirio.tiger.Helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Controller for Milesight LED hardware.
 * Uses ContentProvider commands.
 */
public class MilesightController {

    /**
     * volatile is required for the double-checked locking below, so other threads never see a
     * partly built instance.
     */
    private static volatile MilesightController instance;
    private final ContentResolver resolver;
    private final Uri systemUri;

    // --- CONSTANTS ---
    private static final String DS_SYSTEM_URI = "content://com.ds.system.provider";

    // Command for static/brightness display
    // Uses Bundle as the extras argument
    private static final String SET_BRIGHTNESS_CUSTOM = "set_brightness_custom";
    private static final String SET_BRIGHTNESS_CLOSE = "set_brightness_close";
    // ----------------------------------------------------

    private MilesightController(Context context) {
        // Get the ContentResolver used to call the system provider.
        this.resolver = context.getContentResolver();
        this.systemUri = Uri.parse(DS_SYSTEM_URI);
    }

    /**
     * Gets the single instance of the controller.
     * @param context The application context.
     * @return The MilesightController instance.
     */
    public static MilesightController getInstance(Context context) {
        if (instance == null) {
            synchronized (MilesightController.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton never holds an Activity.
                    // Later calls ignore their context argument.
                    instance = new MilesightController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Sets the LED display to a static color using a hex RGB string (e.g., "#FF00FF").
     * @param hexRgbColor The color string; a missing '#' prefix is added.
     */
    public void setLed(String hexRgbColor) {
        // Ensure the color string starts with the required '#' prefix
        if (!hexRgbColor.startsWith("#")) {
            // Only the prefix is normalized; the rest of the string goes to the provider
            // unchecked. A null argument throws before the try block.
            hexRgbColor = "#" + hexRgbColor;
        }

        // Handle the black (off) case separately as it's a different call
        if (hexRgbColor.equals("#000000")) {
            // Only the exact text "#000000" counts as off. "#000" or "000" (normalized to "#000")
            // go to the custom call.
            turnOff();
            return;
        }

        // Provider failures, such as a missing provider or a refused call, are printed and
        // swallowed, so the caller gets no signal.
        try {
            // Call the 'set_brightness_custom' method on the system provider.
            // Pass the color string as the String argument.
            resolver.call(systemUri, SET_BRIGHTNESS_CUSTOM, hexRgbColor, new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the LED display off completely.
     */
    public void turnOff() {
        try {
            // Call the 'set_brightness_close' method to turn the lights off.
            resolver.call(systemUri, SET_BRIGHTNESS_CLOSE, null, new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
