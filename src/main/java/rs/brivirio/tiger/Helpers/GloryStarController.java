/*
 * Drives an I2C status light through a single lazily created instance. The hardware is initialized
 * on first use by setColor or turnOff, and colors are sent through I2cDeviceConfigurator. turnOff
 * writes a board-specific i2ctransfer command and clears the ready flag, so the next setColor
 * sends the default configuration again. Repeated turnOff calls do nothing until a color is set.
 */
package rs.brivirio.tiger.Helpers;

import android.graphics.Color;
import android.os.Build;

import unnamed.AppLogger;
import unnamed.ExceptionThrowers;
import unnamed.HashIndex;
import unnamed.I2cDeviceConfigurator;
import unnamed.ShellExecutor;
import unnamed.StringBuilderUtils;

public class GloryStarController {
    private static final String TAG = "GloryStarController";
    private static GloryStarController instance;

    private final I2cDeviceConfigurator sdk;
    /**
     * True only after sendDefaultConfig succeeds, and reset by turnOff.
     */
    private boolean isLightReady = false;
    private boolean isTurnedOff = false;

    private GloryStarController() {
        this.sdk = HashIndex.lightSdk;
    }

    public static synchronized GloryStarController getInstance() {
        if (instance == null) {
            instance = new GloryStarController();
        }
        return instance;
    }

    private void initializeHardware() {
        AppLogger.debug(TAG, "First time setup: Opening Light Connection...");
        try {
            I2cDeviceConfigurator.sendDefaultConfig();
            isLightReady = true;
            isTurnedOff = false;
        } catch (Exception e) {
            AppLogger.error(TAG, StringBuilderUtils.appendMessage(e, new StringBuilder("Failed to open light: ")));
        }
    }

    public void setColor(String hexColor) {
        if (!isLightReady) {
            initializeHardware();
        }

        try {
            // "ff0000" becomes "#ff0000". A name such as "red" becomes "#red", which parseColor
            // rejects with IllegalArgumentException. A null argument fails here with
            // NullPointerException, which the general catch logs as an SDK error.
            if (!hexColor.startsWith("#")) hexColor = "#" + hexColor;
            int colorInt = Color.parseColor(hexColor);
            I2cDeviceConfigurator.sendColorConfig(colorInt);
            isTurnedOff = false;
            AppLogger.debug(TAG, "Color set to: " + hexColor);

        } catch (IllegalArgumentException e) {
            AppLogger.error(TAG, StringBuilderUtils.concat("Invalid Color Hex: ", hexColor));
        } catch (Exception e) {
            AppLogger.error(TAG, StringBuilderUtils.appendMessage(e, new StringBuilder("SDK Error: ")));
        }
    }

    public void turnOff() {
        // A second turnOff with no setColor in between returns at once.
        if (isTurnedOff) return;
        if (!isTurnedOff && !isLightReady) {
            initializeHardware();
        }
        if (!isLightReady) return;

        // The I2C bus of the light controller depends on the board model
        try {
            // The byte sequence is the same for every model and only the bus number changes. A
            // model matching no prefix sends nothing but is still marked off below.
            String model = Build.MODEL;
            if (model.startsWith("rk3568")) {
                ShellExecutor.execute("i2ctransfer -y -f 5 w8@0x20 0xbc 0x01 0x01 0x00 0x55 0x00 0x00 0x00");
            } else if (model.startsWith("A133")) {
                ShellExecutor.execute("i2ctransfer -y -f 1 w8@0x20 0xbc 0x01 0x01 0x00 0x55 0x00 0x00 0x00");
            } else if (model.startsWith("rk3399")) {
                ShellExecutor.execute("i2ctransfer -y -f 1 w8@0x20 0xbc 0x01 0x01 0x00 0x55 0x00 0x00 0x00");
            } else if (model.startsWith("rk3576")) {
                ShellExecutor.execute("i2ctransfer -y -f 3 w8@0x20 0xbc 0x01 0x01 0x00 0x55 0x00 0x00 0x00");
            } else if (model.startsWith("BengalSM6225")) {
                ShellExecutor.execute("i2ctransfer -y -f 3 w8@0x20 0xbc 0x01 0x01 0x00 0x55 0x00 0x00 0x00");
            }
        } catch (Throwable e) {
            // The error goes to ExceptionThrowers.throwRuntime; if that returns, the return leaves
            // both flags unchanged.
            ExceptionThrowers.throwRuntime(e);
            return;
        }

        // Clearing readiness makes the next setColor run initializeHardware again.
        isLightReady = false;
        isTurnedOff = true;
        AppLogger.debug(TAG, "Light turned off.");
    }
}
