/*
 * Manages Elo peripherals and MCP2210 USB LED controllers for the app through one lazily created
 * instance. On an Elo device the constructor builds an Elo peripheral manager and a Zebra barcode
 * manager, and both send decoded scans to Validation.processScannerData. enableHardware then
 * switches scanning on or off, and setLedColor drives the external LED through the same instance.
 * The MCP2210 methods rely on initMcp2210 having created mMcpApi. Until then, getMcpDevices
 * returns an empty map, refreshMcpDevices does nothing and setMcpLedColor only logs an error.
 */
package rs.brivirio.tiger.Helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.jalmetro.library.gen5.EloBuild;
import com.jalmetro.library.gen5.EloPeripheralEventListener;
import com.jalmetro.library.gen5.EloPeripheralManager;
import com.jalmetro.library.gen5.ZBCREventListener;
import com.jalmetro.library.gen5.ZBCRManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Validation;

import unnamed.AppLogger;
import unnamed.McpApi;
import unnamed.StringBuilderUtils;
import unnamed.TextJoiner;

public class EloController {
    private static final String TAG = "EloControllerGen5";
    /**
     * Created on the first getInstance call and kept for the process lifetime.
     */
    private static EloController instance;

    /**
     * Stays null on non-Elo devices or when construction throws early, and every method that uses
     * it checks for null first.
     */
    public EloPeripheralManager mEloManager;
    private ZBCRManager mBcrManager;
    private static boolean isSlkInitialized = false;

    /**
     * Null until initMcp2210 succeeds; the MCP methods below test it before any call.
     */
    private McpApi mMcpApi;

    /**
     * Each mask is a single bit, with port n at 1 << n, so port 1 is 0x02 and port 6 is 0x40.
     */
    public static final int MASK_USB_PORT1 = 0x02;
    public static final int MASK_USB_PORT2 = 0x04;
    public static final int MASK_USB_PORT3 = 0x08;
    public static final int MASK_USB_PORT4 = 0x10;
    public static final int MASK_USB_PORT5 = 0x20;
    public static final int MASK_USB_PORT6 = 0x40;

    private static final int CURRENT_SETTINGS_ONLY = 0;
    private static final int PWRUP_DEFAULTS_ONLY = 1;


    private EloController(Context context) {
        // Returning here leaves both managers null, so enableHardware and setLedColor do nothing
        // on other hardware.
        if (!DeviceInfo.isElo()) return;

        try {
            // The application context is passed, so the long-lived singleton does not hold on to
            // the caller's Activity.
            mEloManager = new EloPeripheralManager(context.getApplicationContext(), new EloPeripheralEventListener() {
                @Override
                public void onEvent(int event, String data) {
                    // This event carries scanned barcode data
                    if (event == EloPeripheralManager.BCR_STATE_DATA_RECEIVIED && data != null) {
                        AppLogger.info(TAG, "Scanned: " + data);
                        Validation.processScannerData(data, "");
                    }
                }

                @Override
                public void onEvent(int event) {
                    AppLogger.debug(TAG, TextJoiner.join(event, "System Event: "));
                }

                @Override
                public void onEvent(int event, int value) {
                    AppLogger.debug(TAG, TextJoiner.join(event, "GPIO Event: "));
                }
            });

            mBcrManager = new ZBCRManager(context.getApplicationContext());
            // Decoded barcodes of the Zebra reader go to Validation like the BCR data above.
            mBcrManager.addListener(new ZBCREventListener() {
                @Override
                public void onDecodeComplete(int symbology, int length, byte[] data) {
                    // The whole array is decoded as UTF-8; symbology and length are not used.
                    if (data != null) Validation.processScannerData(new String(data, StandardCharsets.UTF_8), "");
                }

                @Override
                public void onError(int error) {
                    AppLogger.error(TAG, "BCR error: " + error);
                }

                @Override
                public void onEvent(int event, int length, byte[] data) {
                }
            });
            AppLogger.info(TAG, "Elo Gen5 SDK initialized. HW Model: " + EloBuild.HWMODEL);

        } catch (Throwable e) {
            AppLogger.error(TAG, "Hardware init failed: " + e.getMessage());
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance. The context matters only on that
     * first call and is ignored afterwards.
     */
    public static synchronized EloController getInstance(Context context) {
        if (instance == null) instance = new EloController(context);
        return instance;
    }

    /**
     * Only pure red, pure green or any blue is shown. For example, (255,0,0) gives mask 1, (0,0,9)
     * gives 3, and (255,255,0) leaves mask 0, so nothing is sent. The mask goes as the color and
     * brightness, unchanged, as the status.
     */
    public static void setLedColor(Context context, int r, int g, int b, int brightness) {
        // This may construct the controller here if nothing has requested it yet.
        EloController util = EloController.getInstance(context);
        if (util != null && util.mEloManager != null) {
            EloPeripheralManager.ExtLed led = util.mEloManager.getExtLedCtl();
            if (led != null && led.isEnabled()) {
                // 1 = red, 2 = green, 3 = blue
                int mask = 0;
                // The branches are tested in order, so (255,0,7) fails the red test, fails the
                // green test and reaches the blue branch, giving mask 3.
                if (r > 0 && g == 0 && b == 0) mask = 1;
                else if (g > 0 && r == 0 && b == 0) mask = 2;
                else if (b > 0) mask = 3;
                if (mask != 0) led.setColor(mask, brightness);
            }
        }
    }

    /**
     * Call disable with the same useRfid as enable so that activeBcr and disactiveBcr pair up.
     * Enabling activates, attaches the peripheral listener (OnResume), opens, selects the "RFID" or
     * "Default" profile, then starts decoding; disabling undoes this in reverse.
     */
    public void enableHardware(boolean enable, boolean useRfid) {
        // Both managers must exist; a partly failed constructor makes this a no-op.
        if (mEloManager == null || mBcrManager == null) return;
        if (enable) {
            // The RFID path skips activeBcr, which matches the disable branch skipping
            // disactiveBcr.
            if (useRfid) { AppLogger.info(TAG, "Enabling RFID Profile..."); }
            else { mEloManager.activeBcr(); }
            mEloManager.OnResume();
            mBcrManager.open();
            mBcrManager.enableProfile(useRfid ? "RFID" : "Default", true);
            mBcrManager.startDecode(0);
            AppLogger.info(TAG, (useRfid ? "RFID" : "Scanner") + " hardware enabled.");
        } else {
            // Decoding is stopped before the reader is released, the reverse of open then
            // startDecode.
            mBcrManager.stopDecode();
            mBcrManager.release();
            if (!useRfid) { mEloManager.disactiveBcr(); }
            mEloManager.OnPause();
            AppLogger.info(TAG, (useRfid ? "RFID" : "Scanner") + " hardware disabled.");
        }
    }

    public Map<String, UsbDevice> getMcpDevices() {
        if (mMcpApi != null) {
            // The McpApi's own devices field is returned rather than a copy. Without an API, a
            // fresh empty map is returned each time.
            return mMcpApi.devices;
        }
        return new HashMap<>();
    }

    public void initMcp2210(Activity activity, BroadcastReceiver receiver) {
        try {
            // Later calls keep the first McpApi and ignore the new arguments, but still rescan
            // below.
            if (mMcpApi == null) {
                mMcpApi = new McpApi(activity, receiver);
                AppLogger.info(TAG, "MCP2210 API Initialized and receiver registered.");
            }
            refreshMcpDevices();
        } catch (Exception e) {
            AppLogger.error(TAG, StringBuilderUtils.appendMessage(e, new StringBuilder("Failed to initialize MCP2210 API: ")));
        }
    }

    public void refreshMcpDevices() {
        if (mMcpApi == null) return;
        try {
            // A failed scan is only logged, and mMcpApi stays usable for later refreshes.
            AppLogger.info(TAG, "MCP2210 devices scanned. Found and opened: " + mMcpApi.scanAndOpen());
        } catch (Exception e) {
            AppLogger.error(TAG, StringBuilderUtils.appendMessage(e, new StringBuilder("Error scanning for MCP devices: ")));
        }
    }

    public void setMcpLedColor(String deviceId, int r, int g, int b) {
        if (mMcpApi == null) {
            AppLogger.error(TAG, "MCP API not initialized. Call initMcp2210 first.");
            return;
        }
        // Each channel is simply on or off: any positive value lights it. For example, (128,0,255)
        // turns red and blue on and green off.
        boolean rOn = r > 0;
        boolean gOn = g > 0;
        boolean bOn = b > 0;

        // If one setLed throws, the pins set before it keep their new state and the later ones are
        // not touched.
        try {
            // Pins 2, 3 and 4 drive the red, green and blue channels
            mMcpApi.setLed(deviceId, 2, rOn);
            mMcpApi.setLed(deviceId, 3, gOn);
            mMcpApi.setLed(deviceId, 4, bOn);
            AppLogger.debug(TAG, "Set MCP LED [" + deviceId + "]: R:" + rOn + " G:" + gOn + " B:" + bOn);
        } catch (Exception e) {
            AppLogger.error(TAG, StringBuilderUtils.appendMessage(e, new StringBuilder("Error setting MCP LED color: ")));
        }
    }

}
