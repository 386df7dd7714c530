/*
 * Wraps the Datalogic device SDK in one lazily created singleton so the app can read barcodes,
 * drive panel LEDs, reboot, report device details and install APKs without prompting. Each SDK
 * manager is built on first request by a getter that checks the field, locks on the class, and
 * checks again. If construction throws, the getter logs the error and returns null, and the
 * callers here test for null before using it. Scans flow from one SDK ReadListener, held in a
 * field, to the app's DatalogicScanListener as decoded text plus a symbology name.
 * releaseResources detaches that listener first and then clears the cached managers, so the
 * getters rebuild them on next use.
 */
package rs.brivirio.tiger.Helpers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.DecodeException;
import com.datalogic.decode.DecodeResult;
import com.datalogic.decode.ReadListener;
import com.datalogic.device.BootType;
import com.datalogic.device.DeviceException;
import com.datalogic.device.DeviceManager;
import com.datalogic.device.app.PackageInstaller;
import com.datalogic.device.app.PackageInstallerListener;
import com.datalogic.device.app.PackageInstallerResult;
import com.datalogic.device.info.SYSTEM;
import com.datalogic.device.notification.Led;
import com.datalogic.device.notification.LedManager;
import com.datalogic.device.power.PowerManager;

import java.util.List;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;

public class DatalogicHardwareManager {

    private static final String TAG = "DatalogicHardwareManager";

    // --- Singleton Instance ---
    private static volatile DatalogicHardwareManager instance;

    // --- SDK Components ---
    private BarcodeManager barcodeManager;
    private LedManager ledManager;
    private DeviceManager deviceManager;
    /**
     * Static, unlike the other managers, so the static getPowerManager and rebootDevice can reach
     * it without an instance; releaseResources still clears it through the instance.
     */
    private static PowerManager powerManager;
    private PackageInstaller packageInstaller;

    // --- State Management ---
    private ReadListener internalReadListener;

    // --- Custom Enums ---
    public enum PanelLed { NOTIFICATION, SCANNER }
    /**
     * Mapped to SDK boot types by translateBootType; STANDARD_REBOOT becomes the SDK's RESET
     * value.
     */
    public enum PanelBootType { STANDARD_REBOOT, ENTERPRISE_RESET, FACTORY_RESET }

    // --- Public Callback Interface ---
    public interface DatalogicScanListener {
        /**
         * Receives the decoded text and the name of the SDK barcode ID constant for each non-null
         * read result.
         */
        void onDatalogicBarcodeScanned(String data, String symbology);
    }

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private DatalogicHardwareManager() {}

    // --- Singleton Getter ---
    public static DatalogicHardwareManager getInstance() {
        // The outer check skips the lock once the object exists. The inner check stops two threads
        // that both saw null from each creating one. The field is volatile, so other threads see a
        // fully built object.
        if(instance == null){
            synchronized (DatalogicHardwareManager.class) {
                if(instance == null) {
                    instance = new DatalogicHardwareManager();
                }
            }
        }
        return instance;
    }


    // =================================================================================
    // #region Public Hardware Control API
    // =================================================================================

    // ==========================
    // ====== Power/Reboot ======
    // ==========================
    public static PowerManager getPowerManager(){
        // A failed construction leaves the field null, so the next call tries to build the
        // PowerManager again.
        if(powerManager==null) {
            synchronized (DatalogicHardwareManager.class) {
                if(powerManager ==null) {
                    try {
                        powerManager = new PowerManager();
                    } catch (Exception e) {
                        AppLogger.error(TAG, "Error initializing PowerManager\n" + e.getMessage());
                    }
                }
            }
        }
        return powerManager;
    }

    /**
     * Does nothing if no PowerManager could be built. A DeviceException from the SDK is logged,
     * not rethrown. For example, ENTERPRISE_RESET is passed on as BootType.ENTERPRISE_RESET.
     */
    public static void rebootDevice(PanelBootType bootType){
        PowerManager pm = getPowerManager();
        try {
            if(pm!= null){
                pm.reboot(translateBootType(bootType));
            }
        }catch (DeviceException e){
            AppLogger.error(TAG, "Error rebooting device\n" + e.getMessage());
        }
    }

    // ===================
    // ====== Barcode ====
    // ===================
    public BarcodeManager getBarcodeManager() {
        // Every lazy getter locks on the same class object, so creating one manager briefly blocks
        // the creation of any other.
        if(barcodeManager == null) {
            synchronized (DatalogicHardwareManager.class) {
                if(barcodeManager == null) {
                    try{
                        barcodeManager = new BarcodeManager();
                    } catch (Exception e) {
                        AppLogger.error(TAG, "Error initializing BarcodeManager\n" + e.getMessage());
                    }
                }
            }
        }
        return barcodeManager;
    }



    // ================================
    // ====== Device information ======
    // ================================
    public String getDeviceInfo(){
        // Builds a text block between two identical marker lines. Enum fields that are null print
        // None/Unknown, and the boot type line is left out entirely when that field is null.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("--- Datalogic SDK ---\n");
        // These two values are fixed literals and are not read from the SDK at run time.
        sBuilder.append(" SDK Version : ").append("1.51").append("\n");
        sBuilder.append(" SDK Version Int : ").append(65587).append("\n");
        sBuilder.append(" Device SDK Version : ").append(SYSTEM.DEVICE_SDK_VERSION).append("\n");
        sBuilder.append(" Device SDK Version Int : ").append(SYSTEM.DEVICE_SDK_VERSION_INT).append("\n");
        sBuilder.append(" Services Version : ").append(SYSTEM.SERVICES_VERSION).append("\n");
        sBuilder.append(" Services Version Int : ").append(SYSTEM.SERVICES_VERSION_INT).append("\n");
        sBuilder.append(" Scanner Type : ").append(SYSTEM.BARCODE_SCANNER_TYPE != null? SYSTEM.BARCODE_SCANNER_TYPE.toString() : "None/Unknown").append("\n");
        sBuilder.append(" Keyboard Type : ").append(SYSTEM.KEYBOARD_TYPE != null? SYSTEM.KEYBOARD_TYPE.toString() : "None/Unknown").append("\n");
        sBuilder.append(" WiFi Type : ").append(SYSTEM.WIFI_TYPE != null? SYSTEM.WIFI_TYPE.toString() : "None/Unknown").append("\n");
        if(SYSTEM.BOOT_TYPE != null) {
            sBuilder.append(" Last Boot Type : ").append(SYSTEM.BOOT_TYPE.toString()).append("\n");
        }
        // NoSuchFieldError is a linkage error raised when the SDK on the device lacks the field.
        // Each of the three fields is guarded on its own, so one missing field does not hide the
        // others.
        try {
            sBuilder.append(" Serial Number : ").append(SYSTEM.SERIAL_NUMBER).append("\n");
        } catch (NoSuchFieldError e) {
            sBuilder.append(" Serial Number : Unsupported on this firmware version").append("\n");
        }
        try {
            sBuilder.append(" Product Number : ").append(SYSTEM.PRODUCT_NUMBER).append("\n");
        } catch (NoSuchFieldError e) {
            sBuilder.append(" Product Number : Unsupported on this firmware version").append("\n");
        }
        try {
            sBuilder.append(" Device Name : ").append(SYSTEM.DEVICE_NAME).append("\n");
        } catch (NoSuchFieldError e) {
            sBuilder.append(" Device Name : Unsupported on this firmware version").append("\n");
        }
        sBuilder.append("--- Datalogic SDK ---\n");
        return sBuilder.toString();
    }



    // ======================
    // ====== In Device =====
    // ======================

    public DeviceManager getDeviceManager() {
        if(deviceManager == null) {
            synchronized (DatalogicHardwareManager.class) {
                if(deviceManager == null) {
                    try {
                        // Obtained from the SDK's own getInstance factory rather than by calling a
                        // constructor.
                        deviceManager = DeviceManager.getInstance();
                    } catch (Exception e) {
                        AppLogger.error(TAG, "Error initializing DeviceManager\n" + e.getMessage());
                    }
                }
            }
        }
        return deviceManager;
    }

    // ===============
    // ====== LED ====
    // ===============
    public LedManager getLedManager() {
        if (ledManager == null) {
            synchronized (DatalogicHardwareManager.class) {
                if (ledManager == null) {
                    try {
                        ledManager = new LedManager();
                    } catch (Exception e) {
                        AppLogger.error(TAG, "Error initializing LedManager\n" + e.getMessage());
                    }
                }

            }
        }
        return ledManager;
    }

    // ========================
    // ====== APK Upgrade =====
    // ========================
    public PackageInstaller getPackageInstaller(Context context) {
        // The context matters only for the first successful creation. Later calls ignore it and
        // return the cached installer. Using the application context keeps the installer from
        // holding on to an Activity.
        if (packageInstaller == null) {
            synchronized (DatalogicHardwareManager.class) {
                if (packageInstaller == null) {
                    try {
                        // The installer is created with the application context
                        packageInstaller = new PackageInstaller(context.getApplicationContext());
                    } catch (Exception e) {
                        AppLogger.error(TAG, "Error initializing PackageInstaller\n" + e.getMessage());
                    }
                }
            }
        }
        return packageInstaller;
    }

    // ===========================
    // ====== Scanner model ======
    // ===========================
    public String getScannerModel() {
        try {
            // Registering a null receiver returns the current sticky device info intent
            IntentFilter filter = new IntentFilter("com.datalogic.device.info.action.DEVICE_INFO");
            // With a null receiver nothing stays registered; the call only returns the sticky
            // intent, or null if none has been broadcast.
            Intent intent = App.getContext().registerReceiver(null, filter);

            // There are three outcomes. A non-empty scan_engine_model extra returns the model. An
            // intent without that extra returns "Unknown Model". No intent, or any exception,
            // falls through to "Scanner model unavailable".
            if (intent != null) {
                String model = intent.getStringExtra("scan_engine_model");
                if (model != null && !model.isEmpty()) {
                    return model;
                }
                return "Unknown Model";
            }

        } catch (Exception e) {
            AppLogger.error(TAG, StringBuilderUtils.appendMessage(e, new StringBuilder("Failed to retrieve scanner model: ")));
        }

        return "Scanner model unavailable";
    }






    // =================================================================================
    // #region Public Resource Management
    // =================================================================================
    public void releaseResources() {
        // Stop listening for scans first
        stopListeningForScans();

        // Nullify the managers so they are created again on next use.
        barcodeManager = null;
        // Fields are cleared only after stopListeningForScans has run, because that method needs
        // the current barcodeManager to remove the registered listener; clearing first would make
        // it build a fresh manager instead.
        ledManager = null;
        deviceManager = null;
        // This is the static field that rebootDevice also uses, so the next reboot request
        // constructs a new PowerManager.
        powerManager = null;
        packageInstaller = null;
    }




    // =================================================================================
    // #region Public Scanner API
    // =================================================================================
    public void setLedColor(PanelLed statusLed, boolean state, String color){
        // The color is a hex string without '#', such as "00ff00", which parseColor turns into
        // 0xFF00FF00. An unparsable string, null included, is logged and the LED is left
        // untouched.
        LedManager ledManager = getLedManager();
        if (ledManager != null){
            try {
                Led ledToSet = translateLed(statusLed);
                int colorInt;
                try {
                    colorInt = Color.parseColor("#" + color);
                } catch (IllegalArgumentException ca){
                    AppLogger.error(TAG, "Invalid color string provided: " + color);
                    return;
                }

                // --- COLOR COMPATIBILITY CHECK FOR SCANNER LED ---
                if (ledToSet == Led.LED_SCANNER) {
                    // Known colors are mapped to blue, green, red or yellow;
                    // FFDF00 is shown as yellow.

                    // We will use the uppercase hex string for robust comparison
                    String hexColor = color.toUpperCase();

                    // The comparison uses uppercase text, so "ffdf00" also matches. For example,
                    // on the scanner LED "FFDF00" is replaced by Color.YELLOW (0xFFFFFF00). The
                    // notification LED skips this switch and keeps the parsed value. Anything
                    // unlisted, including eight-digit strings, keeps the parseColor result.
                    switch (hexColor) {
                        case "0000FF": // Blue
                            colorInt = Color.BLUE;
                            break;
                        case "00FF00": // Green
                            colorInt = Color.GREEN;
                            break;
                        case "FF0000": // Red
                            colorInt = Color.RED;
                            break;
                        // FFDF00 is collapsed to the same yellow as FFFF00.
                        case "FFDF00":
                            colorInt = Color.YELLOW;
                            break;
                        case "FFFF00": // Yellow
                            colorInt = Color.YELLOW;
                            break;
                        default:
                            // Log a warning and keep the parsed color.
                            AppLogger.warn(TAG, "Unsupported color for scanner LED: " + color + ". Defaulting to original color.");
                            break;
                    }
                }
                // --- END CHECK ---

                ledManager.setLed(ledToSet, state, colorInt);

            } catch (Exception e){
                // This catch covers SDK failures from setLed; the invalid-color case already
                // returned earlier with its own message.
                AppLogger.error(TAG, StringBuilderUtils.appendMessage(e, new StringBuilder("Error setting LED color\n")));
            }
        }
    }

    /**
     * Takes the SDK Led directly, with no PanelLed translation, and switches it on or off without
     * supplying a color.
     */
    public void setLedState(Led led, boolean state){
        LedManager ledManager = getLedManager();
        if(ledManager != null){
            try {
                ledManager.setLed(led, state);
            }catch (Exception e){
                AppLogger.error(TAG, StringBuilderUtils.appendMessage(e, new StringBuilder("Error setting LED state\n")));
            }
        }
    }

    /**
     * A null listener or an unavailable BarcodeManager makes this a no-op, leaving any previously
     * attached listener in place.
     */
    public void startListeningForScans(DatalogicScanListener listener) {
        BarcodeManager manager = getBarcodeManager();
        if (manager != null && listener != null) {
            try {
                // First, remove any old listener to prevent duplicates.
                if (this.internalReadListener != null) {
                    // Removing the old wrapper first keeps at most one internal listener
                    // registered, so repeated calls do not deliver each scan more than once.
                    manager.removeReadListener(this.internalReadListener);
                }

                // Create and add the new internal listener.
                this.internalReadListener = new ReadListener() {
                    @Override
                    public void onRead(DecodeResult decodeResult) {
                        // Null results are dropped. The symbology passed on is the enum constant
                        // name from getBarcodeID().
                        if(decodeResult!=null){
                            String scannedBarcode = decodeResult.getText();
                            String symbology = decodeResult.getBarcodeID().name();
                            // Fire our simple, public callback.
                            listener.onDatalogicBarcodeScanned(scannedBarcode, symbology);
                        }
                    }
                };

                // The wrapper is kept in the field so that stopListeningForScans can remove this
                // exact instance later.
                manager.addReadListener(this.internalReadListener);
                AppLogger.info(TAG, "Scanner listener successfully attached.");

                // After attaching, the scanner is recorded in DeviceInfo as "Datalogic <type>
                // (<model>)". The model part may be one of getScannerModel's fallback texts.
                if (SYSTEM.BARCODE_SCANNER_TYPE != null) {
                    String currentScannerType = SYSTEM.BARCODE_SCANNER_TYPE.toString();
                    AppLogger.info(TAG, "Current scanner type: " + currentScannerType);
                    DeviceInfo.setScannerExists("Datalogic " +currentScannerType +" (" +getScannerModel() + ")");

                } else {
                    AppLogger.info(TAG, "No scanner detected or scanner type unavailable.");
                }

            } catch (DecodeException e) {
                AppLogger.error(TAG, "Error adding read listener\n" + e.getMessage());
            }
        }
    }

    /**
     * The field is cleared only after a successful removal. If removeReadListener throws, it stays
     * set so that a later call can try again.
     */
    public void stopListeningForScans() {
        BarcodeManager manager = getBarcodeManager();
        if (manager != null && internalReadListener != null) {
            try {
                manager.removeReadListener(internalReadListener);
                internalReadListener = null;
                AppLogger.info(TAG, "Scanner listener successfully detached.");
            } catch (DecodeException e) {
                AppLogger.error(TAG, "Error removing read listener\n" + e.getMessage());
            }
        }
    }



    // =================================================================================
    // #region Private Helper Methods
    // =================================================================================
    private Led translateLed(PanelLed led){
        // Any value other than SCANNER, through the shared default, maps to the notification LED.
        switch (led){
            case SCANNER: return Led.LED_SCANNER;
            case NOTIFICATION:
            default: return Led.LED_NOTIFICATION;
        }
    }

    /**
     * Triggers a silent APK installation or upgrade on the Datalogic device.
     *
     * @param context The context used to obtain the application context.
     * @param apkFilePath The absolute path to the APK file on the device storage.
     */
    public void performSilentUpgrade(Context context, String apkFilePath) {
        // The context is forwarded to getPackageInstaller and is used only if the installer has
        // not yet been built.
        PackageInstaller installer = getPackageInstaller(context);
        if (installer != null) {
            // Results come back as a list. One log line is written per entry with its result field
            // and the path, and nothing is passed back to the caller.
            PackageInstallerListener listener = new PackageInstallerListener() {
                @Override
                public void onResult(List<PackageInstallerResult> list) {
                    // The SDK uses a list to report results
                    for (PackageInstallerResult res : list) {
                        AppLogger.info(TAG, "Silent upgrade result code: " + res.result + " for: " + apkFilePath);
                    }
                }
            };
            try {
                // The outcome arrives later through the listener. The log line that follows means
                // only that the call returned without throwing.
                installer.upgrade(apkFilePath, listener);
                AppLogger.info(TAG, "Silent upgrade initiated for: " + apkFilePath);
            } catch (Exception e) {
                AppLogger.error(TAG, StringBuilderUtils.appendMessage(e, new StringBuilder("Error triggering silent upgrade\n")));
            }
        }
    }



    private static BootType translateBootType(PanelBootType bootType){
        // STANDARD_REBOOT, and through the shared default any other value, map to BootType.RESET.
        switch (bootType){
            case FACTORY_RESET: return BootType.FACTORY_RESET;
            case ENTERPRISE_RESET: return BootType.ENTERPRISE_RESET;
            case STANDARD_REBOOT:
            default: return BootType.RESET;
        }
    }
}
