/*
 * Works out which hardware the app is running on and keeps device-level settings. Static probes
 * read android.os.Build fields, system features, the display and NFC services, and whether vendor
 * device paths exist, then store each answer in a static field so later calls skip the probe. The
 * hasX() capability checks are ORs over these probes, so calling one fills the caches of every
 * probe it reaches. Instance methods read and write keyed values through SharedPrefs: license
 * data, update paths and states, table and room update timestamps, and theme dates tied to the
 * current theme id. getDeviceTypeCalculate and setTimeZone use both halves and choose their
 * behaviour by device family.
 */
package rs.brivirio.tiger.Common;

import android.app.AlarmManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Constants;
import rs.brivirio.tiger.Helpers.ADWHelper;
import rs.brivirio.tiger.Helpers.RockchipHelper;
import rs.brivirio.tiger.Helpers.ShimetaHelper;
import rs.brivirio.tiger.Helpers.SunmiController;
import rs.brivirio.tiger.Helpers.SysfsLedController;
import rs.brivirio.tiger.Models.Device;
import rs.brivirio.tiger.Models.Entity;
import rs.brivirio.tiger.Models.Preference;

import unnamed.AppLogger;
import unnamed.DeviceIdHelper;
import unnamed.ResourceIds;
import unnamed.Checks;

public class DeviceInfo {

    private static final String TAG = "DeviceInfo";
    /**
     * Doubles as the marker that getNfcData has run. While it is null, nfcExists and nfcEnabled
     * keep their defaults and every NFC getter probes first.
     */
    private static String nfcFeatures = null;
    private static boolean nfcExists = false;
    private static boolean nfcEnabled = false;
    private static String screenSize = null;
    /**
     * Built once when the class loads, using the application context, so App.getContext() must
     * already return a context the first time any DeviceInfo member is touched. isRockchip_serial
     * reads an overriding serial path from it.
     */
    private static PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
    /**
     * Stays "no" until setUsbCardExists or setScannerExists stores another value; this class never
     * probes these two itself.
     */
    private static String usbCardExists = "no";
    private static String scannerExists = "no";
    /**
     * Tri-state caches: null means not probed yet, and after the first completed probe each one
     * holds its answer for the rest of the process. Among these Boolean caches only isMimo_led_sdk
     * can be overwritten from outside, through setMimo_led_sdk. Read them through toBoolean so a
     * null never unboxes.
     */
    private static Boolean isProDVX = null;
    private static Boolean isRockchip_serial = null;
    private static Boolean isShimeta = null;
    private static Boolean isAispeech = null;
    private static Boolean isGloryStar = null;
    private static Boolean isAispeechRGB = null;
    private static Boolean isYsDevice = null;
    private static Boolean isADWDevice = null;
    private static Boolean isYsPortworldYc103rtDevice = null;
    private static Boolean isYsPortworldYcle101Device = null;
    private static Boolean isZcDevice = null;
    private static Boolean isNewland = null;
    private static Boolean isAllnet_led = null;
    private static Boolean isMimo_led_api = null;
    private static Boolean isMimo_led_sdk = null;
    private static Boolean isSunmi_led = null;
    private static Boolean isSysfs_led = null;
    private static Boolean isYx_led = null;
    private static Boolean isYx_led3color = null;
    private static Boolean isRockchip_jnielc = null;
    private static Boolean isRockchip_zigbee_socket = null;
    private static Boolean isSwedx = null;
    private static Boolean isTV = null;
    /**
     * While this is null or empty, isProDVX sends its info query on its first call;
     * setProDVXLedType fills it.
     */
    private static String proDVXLedType = null;
    /**
     * Per-instance wrapper for keyed settings. The instance methods below go through it, while the
     * static probes never use it.
     */
    private final SharedPrefs sharedPrefs = new SharedPrefs();
    /**
     * Holds the description string built by hasTouchScreen rather than a boolean; null until the
     * first call.
     */
    private static String hasTouchScreen = null;
    private static Boolean hasLEDLight = null;
    private static Boolean hasNavigationBarControl = null;
    private static Boolean hasScreenControl = null;
    private static Boolean hasADW_socket = null;
    private static Boolean hasRootAccess = null;
    private static Boolean hasSecondScreen = null;
    /**
     * -1 means hasSecondScreen has not counted displays yet; getNumberOfScreens then reports the
     * string "-1".
     */
    private static int numberOfScreens = -1;
    /**
     * Integer flag written only by setElo_led and read back by hasElo_led; 0 by default.
     */
    private static int hasElo_led = 0;
    /**
     * Set to true by isProDVX when a USB serial controller or /dev/ttyUSB0 is found; only
     * setProDVXSerialUSB can set it back to false.
     */
    private static boolean proDVXSerialUSB = false;
    /**
     * Stays null when the constructor's lookup fails; getVersionCode and getVersionName then
     * return 0 and null.
     */
    private PackageInfo packageInfo;


    public DeviceInfo() {
        try {
            // Looks up this app's own package with no extra flags, which is enough to read its
            // version name and code.
            packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error(TAG, "Failed to get package info. Version info will not be available. Cause: " + e.getMessage());
        }
    }

    /**
     * Thin wrappers over android.os.Build fields and the runtime, with nothing cached here.
     */
    public static String getDeviceBoard() {
        return Build.BOARD;
    }

    public static String getDeviceCpuAbi() {
        // SUPPORTED_ABIS lists ABIs in order of preference, so index 0 is the one the device
        // prefers; an empty array yields "Unknown".
        if (Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return "Unknown";
    }

    public static int getDeviceCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getDeviceHardware() {
        return Build.HARDWARE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceProductName() {
        return Build.PRODUCT;
    }

    public static String getFirmwareVersion() {
        return Build.DISPLAY;
    }

    /**
     * Fills all three NFC fields in one pass. With no adapter, nfcExists and nfcEnabled keep their
     * values and nfcFeatures becomes "NFC: no". With an adapter, both flags are set from isEnabled
     * and the string lists three PackageManager features, for example "NFC: yes, HCE: yes,
     * HCE-NFCF: no".
     */
    private static void getNfcData() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(App.getContext());
        boolean nfcExists = false;
        if (nfcAdapter != null) {
            if (nfcAdapter.isEnabled()) {
                DeviceInfo.nfcExists = true;
                DeviceInfo.nfcEnabled = true;
            } else {
                DeviceInfo.nfcExists = true;
                DeviceInfo.nfcEnabled = false;
            }
            nfcExists = true;
        }

        // Branches on the local flag set above, which is true exactly when getDefaultAdapter
        // returned an adapter.
        if (nfcExists) {
            PackageManager pm = App.getContext().getPackageManager();
            // check which NFC features the device has
            boolean hasNfc = pm.hasSystemFeature(PackageManager.FEATURE_NFC);
            boolean hasNfcHce = pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
            boolean hasNfcHceF = pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION_NFCF);

            DeviceInfo.nfcFeatures = "NFC: " + (hasNfc ? "yes" : "no") + ", "
                    + "HCE: " + (hasNfcHce ? "yes" : "no") + ", "
                    + "HCE-NFCF: " + (hasNfcHceF ? "yes" : "no");
        } else {
            DeviceInfo.nfcFeatures = "NFC: no";
        }
    }

    /**
     * All three NFC getters probe only the first time, while nfcFeatures is null, so the enabled
     * state is a snapshot: NFC being switched on or off later is not seen.
     */
    public static boolean getNfcEnabled() {
        if (nfcFeatures != null) return nfcEnabled;
        getNfcData();
        return nfcEnabled;
    }

    public static boolean getNfcExists() {
        if (nfcFeatures != null) return nfcExists;
        getNfcData();
        return nfcExists;
    }

    public static String getNfcFeatures() {
        if (nfcFeatures != null) return nfcFeatures;
        getNfcData();
        return nfcFeatures;
    }

    /**
     * Decides booking versus overview from the first two characters of the model. For example,
     * model "43ABC" parses to 43, which gives overview-screen only when 43 is above
     * OVERVIEW_SCREEN_MIN_SIZE; a value equal to the minimum gives booking-screen. The stored
     * device_type read first is overwritten on both paths, and screenSize records how the decision
     * was made.
     */
    private String getPhilipsDeviceType() {
        String type = sharedPrefs.getString("device_type");
        try {
            // The first two digits of the model number give the screen size
            int modelNumber = Integer.parseInt(getDeviceModel().substring(0, 2));
            type = modelNumber > Constants.OVERVIEW_SCREEN_MIN_SIZE ? "overview-screen" : "booking-screen";
            screenSize = String.format("got from model D: %d (overview > %d)", modelNumber, Constants.OVERVIEW_SCREEN_MIN_SIZE);
        } catch (Exception ex) {
            // Reached when the model is shorter than two characters or does not start with two
            // digits. Then only a "10" prefix means booking-screen, so "BDLX" gives
            // overview-screen.
            type = getDeviceModel().startsWith("10") ? "booking-screen" : "overview-screen";
            screenSize = String.format("decision from model (overview > %d)", Constants.OVERVIEW_SCREEN_MIN_SIZE);
            AppLogger.error(TAG, "Error retrieving Philips device type from model number using regex : [%s]", ex.getMessage());
        }
        return type;
    }

    /**
     * Reads the size from the first "appc-" followed by digits anywhere in the model, ignoring
     * case; for example, "APPC-22XP" gives 22. Without a match the size defaults to 7 and an error
     * is logged. The threshold rule is the same as in getPhilipsDeviceType: a size above the
     * minimum means overview.
     */
    private String getProDVXDeviceType() {
        String type = sharedPrefs.getString("device_type");
        String modelStr = getDeviceModel();
        int modelNumber = 7;

        Pattern pattern = Pattern.compile("(?i)appc-(\\d+)");
        Matcher matcher = pattern.matcher(modelStr);

        if (matcher.find() && matcher.groupCount() > 0) {
            modelNumber = Integer.parseInt(matcher.group(1));
        } else {
            AppLogger.error(TAG, "Error retrieving ProDVX device type from model: " + modelStr);
        }

        type = modelNumber > Constants.OVERVIEW_SCREEN_MIN_SIZE ? "overview-screen" : "booking-screen";
        screenSize = String.format("got from model D: %d (overview > %d)", modelNumber, Constants.OVERVIEW_SCREEN_MIN_SIZE);
        return type;
    }

    public static String getScannerExists() {
        return scannerExists;
    }

    /**
     * Null until getDeviceTypeCalculate has run one of its branches; after that it holds a
     * readable note of how the screen size was found.
     */
    public static String getScreenSize() {
        return screenSize;
    }

    public static String getUsbCardExists() {
        return usbCardExists;
    }

    /**
     * Cached. True only when the path from ADWDEV_SOCKET exists and the device is not a
     * isPortworldYcle101Device; such a device is excluded even when the path exists.
     */
    public static boolean hasADW_socket() {
        if (hasADW_socket != null) return toBoolean(hasADW_socket);
        hasADW_socket = Utils.pathExists(App.getStringFromValues(ResourceIds.ADWDEV_SOCKET)) && !isPortworldYcle101Device();
        return toBoolean(hasADW_socket);
    }

    public static int hasElo_led() {
        return hasElo_led;
    }

    public static boolean hasLEDLight() {
        if (hasLEDLight != null) return toBoolean(hasLEDLight);

       boolean hasLed = false;

        String model = Build.MODEL;
        if (model != null) {
            model = model.toLowerCase();
            // Both the model and each entry are lowercased, so this is a case-insensitive
            // substring test; a model containing any listed name reports no LED light.
            String[] exclusionList = "10BDL3351T,TW1023ASC-B2P,TF1015MC-B3,TF1215MC-B1,T1521MSC-B2,T1532MSC-B1S,T1531SR-B1S,TF1534MC-B7X,TF1515MC-B2,T1532MSC-B5X".split(",");
            for (String item: exclusionList) {
                if (model.contains(item.trim().toLowerCase())) {
                    return false;
                }
            }
        }

        // Java's || stops at the first true term, so the order decides which probes run. Probes
        // after the first hit are not called by this method and their caches stay null. This
        // matters because some have side effects: isProDVX may send a query and isSunmi_led calls
        // the controller API. Reordering the terms changes which of those side effects happen.
        hasLed =    isPhilips() ||
                isProDVX() ||
                isIAdea() ||
                isAurora() ||
                isQbic() ||
                isNewland() ||
                isAllnet_led() ||
                isRockchip_zigbee_socket() ||
                isGloryStar() ||
                isRockchip_jnielcRGB() ||
                isShimeta() ||
                isRockchip_jnielc() ||
                isAispeech() ||
                isAispeechRGB() ||
                isYx_led() ||
                isYx_led3color() ||
                isYsDevice() ||
                isZcDevice() ||
                isTQ2() ||
                isLztekDevice() ||
                hasADW_socket() ||
                isYfDevice() ||
                isBecotT2() ||
                isMilesight() ||
                isMimo_led_api() ||
                isMimo_led_sdk() ||
                isDatalogic() ||
                isElo() ||
                isSunmi_led() ||
                isPretech_led() ||
                isSysfs_led() ||
                isRockchip_serial();
        hasLEDLight = hasLed;
        return toBoolean(hasLEDLight);
    }

    public static boolean hasNavigationBarControl() {
        if (hasNavigationBarControl != null) return toBoolean(hasNavigationBarControl);
        // Cached OR over device-family probes, built like hasLEDLight: the first true term ends
        // evaluation, so later probes are not run by this call.
        boolean hasNavigationBar = isProDVX() ||
                isAurora() ||
                isQbic() ||
                isRockchip_356x() ||
                isShimeta() ||
                isYsDevice() ||
                isYfDevice() ||
                isZcDevice() ||
                isLztekDevice() ||
                isADWDevice() ||
                isNewland() ||
                isSunmi();
        hasNavigationBarControl = hasNavigationBar;
        return toBoolean(hasNavigationBarControl);
    }

    /**
     * Runs "id" through RockchipHelper.runShellCommand and treats output containing "uid=0" as
     * root. Null output, any other output, or an exception caches false, so the shell check runs
     * at most once per process.
     */
    public static boolean hasRootAccess() {
        if (hasRootAccess != null) return toBoolean(hasRootAccess);

        /**
         * Check for root access
         */
        try {
            hasRootAccess = true;
            String result = RockchipHelper.runShellCommand("id", true, true);
            if (result != null && result.contains("uid=0")) {
                hasRootAccess = true;
            } else {
                hasRootAccess = false;
            }
        } catch (Exception e) {
            hasRootAccess = false;
            AppLogger.warn(TAG, "Device has no root access: " + e.getMessage());
        }

        return toBoolean(hasRootAccess);

    }

    public static boolean hasScreenControl() {
        if (hasScreenControl != null) return toBoolean(hasScreenControl);
        // Cached OR like hasNavigationBarControl. Compared with it, this adds isYuxian and
        // isPretech and leaves out isAurora, isYfDevice, isNewland and isSunmi.
        boolean screenControl = isQbic() || isProDVX() || isLztekDevice() || isYsDevice() || isYuxian() || isZcDevice() || isShimeta() || isADWDevice() || isRockchip_356x() || isPretech();
        hasScreenControl = screenControl;
        return toBoolean(hasScreenControl);
    }

    /**
     * Counts screens, caches whether there is more than one, and updates numberOfScreens for
     * getNumberOfScreens. If DisplayManager is unavailable it returns false without caching, so
     * the next call tries again.
     */
    public static boolean hasSecondScreen() {
        if (hasSecondScreen != null) return toBoolean(hasSecondScreen);

        DisplayManager displayManager = (DisplayManager) App.getContext().getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            AppLogger.error(TAG, "Failed to get DisplayManager. Cannot determine number of screens.");
            return false;
        }

        Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

        // Presentation displays are counted as extra screens on top of the built-in one. For
        // example, one presentation display gives 1 + 1 = 2 screens and a true result.
        if (presentationDisplays != null && presentationDisplays.length > 0) {
            numberOfScreens = presentationDisplays.length + 1;
            AppLogger.error(TAG, "Found " + presentationDisplays.length + " presentation displays. Total screens: " + numberOfScreens);
        } else {
            // Fallback when no display is in the presentation category: every display that is
            // neither private nor in STATE_OFF counts. A device with only its built-in display on
            // gives 1 and a false result.
            Display[] allDisplays = displayManager.getDisplays();
            int realScreens = 0;
            for (Display display : allDisplays) {
                boolean isPrivate = (display.getFlags() & Display.FLAG_PRIVATE) != 0;
                boolean isValidState = display.getState() != Display.STATE_OFF;

                if (!isPrivate && isValidState) {
                    realScreens++;
                }
            }
            numberOfScreens = realScreens;
            AppLogger.error(TAG, "Total valid screens: " + numberOfScreens);
        }

        if (numberOfScreens > 1) {
            hasSecondScreen = true;
        } else {
            hasSecondScreen = false;
        }

        return toBoolean(hasSecondScreen);
    }

    /**
     * Returns a description rather than a boolean: "no", "yes", or "yes - " plus the first
     * multi-touch feature matched. The checks start at plain multi-touch, and the platform defines
     * the distinct and jazzhand features as supersets of it, so a device reporting those normally
     * matches the first test.
     */
    public static String hasTouchScreen() {
        if (hasTouchScreen != null) return hasTouchScreen;

        PackageManager pm = App.getContext().getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
                hasTouchScreen = "yes - multi-touch";
            } else if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)) {
                hasTouchScreen = "yes - multi-touch distinct";
            } else if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND)) {
                hasTouchScreen = "yes - multi-touch jazzhand";
            } else {
                hasTouchScreen = "yes";
            }
        } else {
            hasTouchScreen = "no";
        }

        // Copies the result into App.hasTouchScreen. This happens only on the first call, because
        // later calls return the cached string at the top.
        if (hasTouchScreen.equals("no")) {
            AppLogger.warn(TAG, "Device does not have a touch screen.");

            App.hasTouchScreen = false;
        } else {
            AppLogger.info(TAG, "Device has a touch screen: " + hasTouchScreen);

            App.hasTouchScreen = true;
        }

        return hasTouchScreen;
    }

    public static boolean isADWDevice() {
        if (isADWDevice != null) return toBoolean(isADWDevice);
        // Cached; two model substrings, matched case-insensitively.
        boolean isADW = (Build.MODEL.toLowerCase().contains("yc-sm08p") || Build.MODEL.toLowerCase().contains("yc-le101t"));
        isADWDevice = isADW;
        return toBoolean(isADWDevice);
    }

    /**
     * isAispeech - Returns true if device is a Rockchip Aispeech A2S20 model
     *
     * @return boolean
     */
    public static boolean isAispeech() {
        if (isAispeech != null) return toBoolean(isAispeech);
        // Cached, and gated on isRockchip, so the model substring alone never qualifies.
        boolean isAispeechDisplay = isRockchip() && Build.MODEL.toLowerCase().contains("a2s20");
        isAispeech = isAispeechDisplay;
        return toBoolean(isAispeech);
    }

    /**
     * isAispeechRGB - Returns true if Rockchip device is Aispeech A4S10 model or has the LED socket present
     *
     * @return boolean
     */
    public static boolean isAispeechRGB() {
        if (isAispeechRGB != null) return toBoolean(isAispeechRGB);
        // Cached. An isRockchip device qualifies by either the model substring or the existence of
        // the path from AISPEECH_LED_SOCKET.
        String CHECK_PATH = App.getStringFromValues(ResourceIds.AISPEECH_LED_SOCKET);
        boolean isAispeechRGBDisplay = isRockchip() && (Build.MODEL.toLowerCase().contains("a4s10") || Utils.pathExists(CHECK_PATH));
        isAispeechRGB = isAispeechRGBDisplay;
        return toBoolean(isAispeechRGB);
    }

    public static boolean isAllnet() {
        // Not cached, so it is recomputed on every call; isAllnet_led repeats the same test before
        // probing the port.
        return isRockchip() && Build.DISPLAY.toLowerCase().contains("alln");
    }

    public static boolean isAllnet_led() {
        // Cached. An isAllnet device counts as having LED control only when
        // RockchipHelper.isPortAvailable reports the ALLNET_PORT port as not available. The
        // resource string must be a decimal integer, or Integer.parseInt throws out of this method
        // before anything is cached.
        if (isAllnet_led != null) return toBoolean(isAllnet_led);
        if (isRockchip() && Build.DISPLAY.toLowerCase().contains("alln")) {
            if (!RockchipHelper.isPortAvailable(Integer.parseInt(App.getStringFromValues(ResourceIds.ALLNET_PORT)))) {
                isAllnet_led = true;
                return true;
            }
        }
        isAllnet_led = false;
        return false;
    }

    public static boolean isAmazon() {
        // Like many of the uncached family checks that follow, this lowercases a Build field and
        // uses contains, so it is a substring test recomputed on each call.
        return Build.MANUFACTURER.toLowerCase().contains("amazon");
    }

    public static boolean isAmazonFireTV() {
        return isAmazon() && Build.MODEL.toLowerCase().contains("aft");
    }

    public static boolean isAopen() {
        return isRockchip() && Build.DISPLAY.toLowerCase().contains("aopen");
    }

    public static boolean isAurora() {
        // The "RXT" model test is case-sensitive, unlike the manufacturer test.
        return Build.MANUFACTURER.toLowerCase().contains("renesas") || Build.MODEL.contains("RXT");
    }

    public static boolean isBecotT2() {
        // Needs both conditions. isYfDevice already accepts any "yf_xx" model, so every isBecotT2
        // device is also an isYfDevice.
        return Build.MODEL.toLowerCase().contains("yf_xx") && Build.MANUFACTURER.toLowerCase().contains("allwinner");
    }

    public static boolean isChromecast() {
        return isGoogle() && Build.MODEL.toLowerCase().contains("chromecast");
    }

    public static boolean isDatalogic() {
        return Build.MANUFACTURER.toLowerCase().contains("datalogic") || Build.BRAND.toLowerCase().contains("datalogic");
    }

    public static boolean isDroidLogic() {
        return Build.MANUFACTURER.toLowerCase().contains("droidlogic") || Build.BRAND.toLowerCase().contains("droidlogic");
    }

    public static boolean isELC() {
        // Needs an isRockchip or isElectron device plus one of six firmware display markers;
        // isELC_NFC and isRockchip_jnielcRGB build on this test.
        return (isRockchip() || isElectron()) && (Build.DISPLAY.toLowerCase().contains("zx-wa") ||
                Build.DISPLAY.toLowerCase().contains("zx-sm") ||
                Build.DISPLAY.toLowerCase().contains("zx-swa") ||
                Build.DISPLAY.toLowerCase().contains("zx-wl") ||
                Build.DISPLAY.toLowerCase().contains("wa-swa") ||
                Build.DISPLAY.toLowerCase().contains("avcs-swa"));
    }

    public static boolean isELC_NFC() {
        return isELC() && Build.DISPLAY.toLowerCase().contains("-nfc");
    }

    public static boolean isElectron() {
        return Build.MANUFACTURER.toLowerCase().contains("electron");
    }

    public static boolean isElo() {
        // Manufacturer and brand must both contain the text, whereas isDatalogic accepts either
        // one.
        return Build.MANUFACTURER.toLowerCase().contains("elo") && Build.BRAND.toLowerCase().contains("elo");
    }

    public static boolean isGloryStar() {
        if (isGloryStar != null) return toBoolean(isGloryStar);
        // Cached; needs both the "_neb" model marker and an allwinner manufacturer.
        boolean isGloryStarTablet = Build.MODEL.toLowerCase().contains("_neb") && Build.MANUFACTURER.toLowerCase().contains("allwinner");
        isGloryStar = isGloryStarTablet;
        return toBoolean(isGloryStar);
    }

    public static boolean isGoogle() {
        return Build.MANUFACTURER.toLowerCase().contains("google");
    }

    public static boolean isHoneywell() {
        return Build.MANUFACTURER.toLowerCase().contains("honeywell") || Build.BRAND.toLowerCase().contains("honeywell");
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static boolean isIAdea() {
        return Build.MANUFACTURER.toLowerCase().contains("iadea");
    }

    public static boolean isIfangtang() {
        return Build.MANUFACTURER.toLowerCase().contains("ifangtang");
    }

    public static boolean isLztekDevice() {
        // Alias of isIfangtang; the capability checks in this class call it by this name.
        return isIfangtang();
    }

    public static boolean isMilesight() {
        // Four separate substring checks; any one of them qualifies.
        return Build.MANUFACTURER.toLowerCase().contains("milesight") || Build.BRAND.toLowerCase().contains("milesight") ||
                Build.MANUFACTURER.toLowerCase().contains("uink") || Build.BRAND.toLowerCase().contains("uink");
    }

    public static boolean isMimo() {
        return Build.MANUFACTURER.toLowerCase().contains("mimo") || Build.BRAND.toLowerCase().contains("mimo");
    }

    public static boolean isMimo_led_api() {
        // Cached. An isMimo device qualifies by model ("lbi" or "lts"), or else when
        // RockchipHelper.isPortAvailable reports the MIMO_PORT port as not available. Devices that
        // are not isMimo skip both tests and cache false.
        if (isMimo_led_api != null) return toBoolean(isMimo_led_api);
        if (isMimo()) {
            if (Build.MODEL.toLowerCase().contains("lbi") || Build.MODEL.toLowerCase().contains("lts")) {
                isMimo_led_api = true;
                return true;
            }
        }
        if (isMimo()) {
            if (!RockchipHelper.isPortAvailable(Integer.parseInt(App.getStringFromValues(ResourceIds.MIMO_PORT)))) {
                isMimo_led_api = true;
                return true;
            }
        }
        isMimo_led_api = false;
        return false;
    }

    public static boolean isMimo_led_sdk() {
        // When computed here, this is the complement of isMimo_led_api within isMimo devices, so
        // exactly one of the two is true for such a device unless setMimo_led_sdk overrides this
        // cache. Calling it also fills the isMimo_led_api cache.
        if (isMimo_led_sdk != null) return toBoolean(isMimo_led_sdk);
        if (isMimo() && !isMimo_led_api()) {
            isMimo_led_sdk = true;
            return true;
        }
        isMimo_led_sdk = false;
        return false;
    }

    public static boolean isNFC_serial() {
        // && binds tighter than ||, so isRockchip() limits only the "-jyx-false" display check.
        // Every other device test after it stands on its own.
        return isRockchip() && Build.DISPLAY.toLowerCase().contains("-jyx-false") || isLztekDevice() || isTQ2() || isPortworldYcle101Device() || isPortworldYc103rtDevice() || isBecotT2() || isELC_NFC();
    }

    public static boolean isNewland() {
        if (isNewland != null) return toBoolean(isNewland);
        // Cached; either the manufacturer or the brand qualifies.
        boolean isNewlandDisplay = Build.MANUFACTURER.toLowerCase().contains("newland") || Build.BRAND.toLowerCase().contains("newland");
        isNewland = isNewlandDisplay;
        return toBoolean(isNewland);
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.toLowerCase().contains("oppo");
    }

    public static boolean isPhilips() {
        // The brand test ignores case, but the "TPV" manufacturer test is case-sensitive.
        return Build.BRAND.toLowerCase().contains("philips") || Build.MANUFACTURER.contains("TPV");
    }

    public static boolean isPlusStyle() {
        return Build.MANUFACTURER.toLowerCase().contains("plusstyle") || Build.BRAND.toLowerCase().contains("plusstyle");
    }

    public static boolean isPortworldYc103rtDevice() {
        // Cached. Needs an isRockchip device whose display string holds both "-ys" and "m66" and
        // whose PORTWORLD_YC103RT_SERIAL path exists; isYsDevice also counts such devices.
        if (isYsPortworldYc103rtDevice != null) return toBoolean(isYsPortworldYc103rtDevice);
        String CHECK_PATH = App.getStringFromValues(ResourceIds.PORTWORLD_YC103RT_SERIAL);
        boolean isYsPortworldYc103rt = isRockchip() && Build.DISPLAY.toLowerCase().contains("-ys") && Build.DISPLAY.toLowerCase().contains("m66") && Utils.pathExists(CHECK_PATH);
        isYsPortworldYc103rtDevice = isYsPortworldYc103rt;
        return toBoolean(isYsPortworldYc103rtDevice);
    }

    public static boolean isPortworldYcle101Device() {
        // Cached. Needs an isRockchip "yc-le101" model whose serial path exists. A true result
        // keeps hasADW_socket false and makes isRockchip_serial true.
        if (isYsPortworldYcle101Device != null) return toBoolean(isYsPortworldYcle101Device);
        String CHECK_PATH = App.getStringFromValues(ResourceIds.PORTWORLD_YCLE101_SERIAL);
        boolean isYsPortworldYcle101 = isRockchip() && Build.MODEL.toLowerCase().contains("yc-le101") && Utils.pathExists(CHECK_PATH);
        isYsPortworldYcle101Device = isYsPortworldYcle101;
        return toBoolean(isYsPortworldYcle101Device);
    }

    public static boolean isPretech() {
        return Build.MANUFACTURER.toLowerCase().contains("pretech") || Build.BRAND.toLowerCase().contains("pretech");
    }

    public static boolean isPretech_led() {
        // Narrows isPretech to "wp106" models. hasLEDLight uses this narrower test, while
        // hasScreenControl uses the wider isPretech.
        return isPretech() && Build.MODEL.toLowerCase().contains("wp106");
    }

    public static boolean isProDVX() {
        // Cached family test with two side effects that run only while nothing is cached. When no
        // LED type is known yet, it sends the PRODVX_DEVICEINFO method with "?" appended through
        // Utils.ProDVX_command. When a USB serial device or /dev/ttyUSB0 is present, it sets
        // proDVXSerialUSB. A false result skips both, and the "APPC" model test is case-sensitive.
        if (isProDVX != null) return toBoolean(isProDVX);
        boolean isProDevice = (Build.BRAND.toLowerCase().contains("prodvx") ||
                Build.MANUFACTURER.toLowerCase().contains("prodvx") ||
                Build.MANUFACTURER.toLowerCase().contains("zdmid") ||
                Build.MODEL.contains("APPC") ||
                (Build.BRAND.contains("rockchip") && Build.MODEL.contains("APPC")));
        if (isProDevice && (proDVXLedType == null || proDVXLedType.isEmpty())) {
            String proDvxMethod = App.getStringFromValues(ResourceIds.PRODVX_DEVICEINFO);
            Utils.ProDVX_command(proDvxMethod + "?");
        }
        if (isProDevice && (Utils.isUsbSerialDeviceConnected() || Utils.pathExists("/dev/ttyUSB0"))) {
            AppLogger.info(TAG, "ProDVX device with Pogo USB serial controller detected");
            proDVXSerialUSB = true;
        }
        isProDVX = isProDevice;
        return isProDevice;
    }

    public static boolean isProDVXSerialUSB() {
        return proDVXSerialUSB;
    }

    public static boolean isQbic() {
        return Build.MANUFACTURER.toLowerCase().contains("qbic");
    }

    public static boolean isRockchip() {
        // Base test that many probes build on; either the manufacturer or the brand qualifies.
        return Build.MANUFACTURER.toLowerCase().contains("rockchip") || Build.BRAND.toLowerCase().contains("rockchip");
    }

    public static boolean isRockchip_356x() {
        // The "356" substring is checked in the model or the product; for example, product
        // "rk3568" matches. Evaluating it may fill the isShimeta cache.
        return (isRockchip() || isElectron() || isShimeta() || isELC()) && (Build.MODEL.toLowerCase().contains("356") || Build.PRODUCT.toLowerCase().contains("356"));
    }

    /**
     * isRockchip_jnielc - Returns true if Rockchip or Electron device has the jnielc LED socket present
     *
     * @return boolean
     */
    public static boolean isRockchip_jnielc() {
        // Cached; uses the path from ROCKCHIP_JNIELC_SOCKET. A true result also stops
        // isRockchip_serial from claiming the device.
        if (isRockchip_jnielc != null) return toBoolean(isRockchip_jnielc);
        String CHECK_PATH = App.getStringFromValues(ResourceIds.ROCKCHIP_JNIELC_SOCKET);
        boolean isRockchipDisplay = (isRockchip() || isElectron()) && Utils.pathExists(CHECK_PATH);
        isRockchip_jnielc = isRockchipDisplay;
        return toBoolean(isRockchip_jnielc);
    }

    /**
     * isRockchip_jnielcRGB - Returns true if the ELC device model has RGB lights
     *
     * @return boolean
     */
    public static boolean isRockchip_jnielcRGB() {
        // Not cached. The pattern needs "zx-wa" or "zx-wl", one or more digits, then a 9 with no
        // digit after it: "zx-wa109" matches through "10" then "9", while "zx-wa1091" fails
        // because its only 9 is followed by a digit. The three SWA markers and "zx-sm" qualify
        // with no digit rule.
        if ((isELC() && Build.DISPLAY.toLowerCase().matches(".*zx-w[al]\\d+9(?!\\d).*")) ||
                isELC() && (Build.DISPLAY.toLowerCase().contains("wa-swa") || Build.DISPLAY.toLowerCase().contains("zx-swa") || Build.DISPLAY.toLowerCase().contains("avcs-swa")) ||
                isELC() && Build.DISPLAY.toLowerCase().contains("zx-sm")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * isRockchip_serial - Returns true if device has Rockchip serial port usable for LED control
     *
     * @return boolean
     */
    public static boolean isRockchip_serial() {
        // Cached. Four device families are accepted outright, in the order below. Any other device
        // needs isRockchip, an existing serial path, and none of the other LED channels checked
        // further down.
        if (isRockchip_serial != null) return toBoolean(isRockchip_serial);
        boolean isRockchipDisplay = false;

        // Put exceptions and custom SOC here
        if (isSwedx()) {
            isRockchip_serial = true;
            return true;
        }
        if (isYsDevice()) {
            isRockchip_serial = true;
            return true;
        }
        if (isPortworldYcle101Device()) {
            isRockchip_serial = true;
            return true;
        }
        if (isPortworldYc103rtDevice()) {
            isRockchip_serial = true;
            return true;
        }

        // A non-empty "rockchip_serial" value in preferenceStore replaces the ROCKCHIP_SERIAL
        // resource path; the TOUCHWO_SERIAL path is still checked as an alternative.
        String rsDevicePath = preferenceStore.getValue("rockchip_serial");
        if (rsDevicePath == null || rsDevicePath.isEmpty()) {
            rsDevicePath = App.getStringFromValues(ResourceIds.ROCKCHIP_SERIAL);
        }
        String soundcardPath = App.getStringFromValues(ResourceIds.TOUCHWO_SERIAL);
        if (isRockchip()) {
            if (Utils.pathExists(rsDevicePath) || Utils.pathExists(soundcardPath)) {
                // The nesting gives every other LED channel priority. A device with the zigbee or
                // jnielc socket, an isAispeech or isAispeechRGB match, the ADW socket, or isTQ2
                // firmware is left to that channel even when a serial path exists. Each check
                // called here also fills that probe's cache.
                if (!isRockchip_zigbee_socket()) {
                    if (!isRockchip_jnielc()) {
                        if (!isAispeech()) {
                            if (!isAispeechRGB()) {
                                if (!hasADW_socket()) {
                                    if (!isTQ2()) {
                                        isRockchipDisplay = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        isRockchip_serial = isRockchipDisplay;
        return toBoolean(isRockchip_serial);
    }

    /**
     * isRockchip_zigbee_socket - Returns true if Rockchip or Electron device has the zigbee LED socket present
     *
     * @return boolean
     */
    public static boolean isRockchip_zigbee_socket() {
        // Cached; uses the path from ROCKCHIP_ZIGBEE_SOCKET on isRockchip or isElectron devices.
        if (isRockchip_zigbee_socket != null) return toBoolean(isRockchip_zigbee_socket);
        String CHECK_PATH = App.getStringFromValues(ResourceIds.ROCKCHIP_ZIGBEE_SOCKET);
        boolean isRockchipDisplay = (isRockchip() || isElectron()) && Utils.pathExists(CHECK_PATH);
        isRockchip_zigbee_socket = isRockchipDisplay;
        return toBoolean(isRockchip_zigbee_socket);
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    public static boolean isShimeta() {
        // Cached. Needs both the manufacturer text and the SHIMETA_SMTDEV path, so a matching
        // manufacturer alone is not enough.
        if (isShimeta != null) return toBoolean(isShimeta);
        String CHECK_PATH = App.getStringFromValues(ResourceIds.SHIMETA_SMTDEV);
        boolean isShimetaDisplay =  Build.MANUFACTURER.toLowerCase().contains("shimeta") && Utils.pathExists(CHECK_PATH);
        isShimeta = isShimetaDisplay;
        return toBoolean(isShimeta);
    }

    public static boolean isSunmi() {
        return Build.MANUFACTURER.toLowerCase().contains("sunmi") || Build.BRAND.toLowerCase().contains("sunmi");
    }

    /**
     * isSunmi_led - Returns true if Sunmi device supports rgb lights
     *
     * @return boolean
     */
    public static boolean isSunmi_led() {
        // Cached. A return of 0 from isSupportRgbLed counts as support. Any other value, a device
        // that is not isSunmi, or an exception anywhere in the controller chain caches false.
        if (isSunmi_led != null) return toBoolean(isSunmi_led);
        if (isSunmi()) {
            try {
                int isSupportRgbLed = SunmiController.getInstance().getApi().getDeviceManager().isSupportRgbLed();
                if (isSupportRgbLed == 0) {
                    isSunmi_led = true;
                    return true;
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "Error checking Sunmi RGB LED support: %s", e.getMessage());
            }
        }
        isSunmi_led = false;
        return false;
    }

    /**
     * isSwedx - Returns true if Rockchip display has swedx firmware and its serial port present
     *
     * @return boolean
     */
    public static boolean isSwedx() {
        // Cached. Needs "swedx" in the firmware display string of an isRockchip device plus the
        // SWEDX_SERIAL path; isRockchip_serial checks this first.
        if (isSwedx != null) return toBoolean(isSwedx);
        String CHECK_PATH = App.getStringFromValues(ResourceIds.SWEDX_SERIAL);
        boolean isSwedxDisplay = isRockchip() && Build.DISPLAY.toLowerCase().contains("swedx") && Utils.pathExists(CHECK_PATH);
        isSwedx = isSwedxDisplay;
        return toBoolean(isSwedx);
    }

    /**
     * isSysfs_led - Returns true if sysfs LED control is available
     *
     * @return boolean
     */
    public static boolean isSysfs_led() {
        // Cached result of SysfsLedController.isAvailable(). In hasLEDLight it is the
        // second-to-last term, so it runs there only when every earlier term is false.
        if (isSysfs_led != null) return toBoolean(isSysfs_led);
        if (SysfsLedController.isAvailable()) {
            isSysfs_led = true;
            return true;
        } else {
            isSysfs_led = false;
            return false;
        }
    }

    public static boolean isTQ2() {
        // Not cached; checks for "tq2" in the firmware display string of an isRockchip device.
        return isRockchip() && Build.DISPLAY.toLowerCase().contains("tq2");
    }

    public static boolean isTV() {
        // Cached. The TELEVISION UI mode counts as TV, and the three named device checks count as
        // TV whatever the UI mode is.
        if (isTV != null) return toBoolean(isTV);
        UiModeManager uiModeManager = (UiModeManager) App.getContext().getSystemService(Context.UI_MODE_SERVICE);
        boolean isTVDisplay = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION || isAmazonFireTV() || isXiaomiMiTV() || isChromecast());
        isTV = isTVDisplay;
        return toBoolean(isTV);
    }

    public static boolean isUrovo() {
        return Build.MANUFACTURER.toLowerCase().contains("urovo") || Build.BRAND.toLowerCase().contains("urovo");
    }

    public static boolean isVivo() {
        return Build.MANUFACTURER.toLowerCase().contains("vivo");
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    public static boolean isXiaomiMiTV() {
        return isXiaomi() && Build.MODEL.toLowerCase().contains("mitv");
    }

    public static boolean isYfDevice() {
        // Any "yf_xx" model qualifies, whatever the manufacturer.
        return Build.MODEL.toLowerCase().contains("yf_xx") || isBecotT2();
    }

    public static boolean isYsDevice() {
        // Cached. An isRockchip device qualifies by manufacturer text or the "-ys" firmware
        // marker, and only when the YS_SERIAL path exists; otherwise an isPortworldYc103rtDevice
        // still counts. A true result makes isRockchip_serial true.
        if (isYsDevice != null) return toBoolean(isYsDevice);
        String CHECK_PATH = App.getStringFromValues(ResourceIds.YS_SERIAL);
        boolean isYsDisplay = isRockchip() && (Build.MANUFACTURER.toLowerCase().contains("levinko") || Build.MANUFACTURER.toLowerCase().contains("yousheng") || Build.DISPLAY.toLowerCase().contains("-ys")) && Utils.pathExists(CHECK_PATH);
        if (!isYsDisplay && isPortworldYc103rtDevice()) {
            isYsDisplay = true;
        }
        isYsDevice = isYsDisplay;
        return toBoolean(isYsDevice);
    }

    public static boolean isYuxian() {
        // isPlusStyle devices are treated as the same family, so isYx_led and isYx_led3color also
        // apply to them.
        return Build.MANUFACTURER.toLowerCase().contains("yuxian") || isPlusStyle();
    }

    /**
     * isYx_led - Returns true if Yuxian device has the LED socket present
     *
     * @return boolean
     */
    public static boolean isYx_led() {
        if (isYx_led != null) return toBoolean(isYx_led);
        // Cached; needs an isYuxian device and the YX_LED_SOCKET path.
        String CHECK_PATH = App.getStringFromValues(ResourceIds.YX_LED_SOCKET);
        boolean isYxDisplay = isYuxian() && Utils.pathExists(CHECK_PATH);
        isYx_led = isYxDisplay;
        return toBoolean(isYx_led);
    }

    /**
     * isYx_led3color - Returns true if Yuxian device has the OEM socket for 3-color lights present
     *
     * @return boolean
     */
    public static boolean isYx_led3color() {
        if (isYx_led3color != null) return toBoolean(isYx_led3color);
        // Cached. It checks a different path, YX_OEM_SOCKET, so a device can report both this and
        // isYx_led.
        String CHECK_PATH = App.getStringFromValues(ResourceIds.YX_OEM_SOCKET);
        boolean isYx3colorDisplay = isYuxian() && Utils.pathExists(CHECK_PATH);
        isYx_led3color = isYx3colorDisplay;
        return toBoolean(isYx_led3color);
    }

    public static boolean isZcDevice() {
        if (isZcDevice != null) return toBoolean(isZcDevice);
        // Cached; needs a "zc-" model and an allwinner manufacturer.
        boolean isZcDisplay = Build.MODEL.toLowerCase().contains("zc-") && Build.MANUFACTURER.toLowerCase().contains("allwinner");
        isZcDevice = isZcDisplay;
        return toBoolean(isZcDevice);
    }

    public static boolean isZebra() {
        return Build.MANUFACTURER.toLowerCase().contains("zebra") || Build.BRAND.toLowerCase().contains("zebra");
    }

    public static void setElo_led(int elo_led) {
        // This setter and the ones below store values that this class never probes itself; the
        // matching getter returns the new value straight away.
        DeviceInfo.hasElo_led = elo_led;
    }

    public static void setMimo_led_sdk(boolean mimo_led_sdk) {
        // Replaces the cached answer. If called before the first probe, isMimo_led_sdk returns
        // this value without probing at all.
        isMimo_led_sdk = mimo_led_sdk;
    }

    public static void setProDVXSerialUSB(boolean serialUSB) {
        proDVXSerialUSB = serialUSB;
    }

    public static void setScannerExists(String scannerExists) {
        DeviceInfo.scannerExists = scannerExists;
    }

    public static void setUsbCardExists(String usbCardExists) {
        DeviceInfo.usbCardExists = usbCardExists;
    }

    private static boolean toBoolean(Boolean value) {
        // Treats a not-yet-probed null cache as false, so reading a Boolean cache never throws a
        // NullPointerException from unboxing.
        return value != null && value;
    }

    public String composeRoomUpdatePreferenceKey(String roomId) {
        // Builds the per-room key; for example, room id "42" gives
        // "reservation_per_room_last_update_42". getRoomLastUpdate and setRoomLastUpdate both use
        // it, so changing the prefix leaves earlier stored values unreachable.
        return "reservation_per_room_last_update_" + roomId;
    }

    public long getAppUptime() {
        // Distance between the stored startup time and now, in the units of
        // Utils.getCurrentUnixTimestamp; for example, a startup of 1000 and a current value of
        // 1600 give 600. updateLastAppStartup must have run for the result to mean anything.
        return Math.abs(getLastAppStartup() - Utils.getCurrentUnixTimestamp());
    }

    public boolean getBackgroundIsDefault() {
        return sharedPrefs.getBoolean("theme_background_is_default");
    }

    public Long getDbVersion() {
        // -1 means no database version has been stored yet.
        return sharedPrefs.getLong("current_db_version", -1L);
    }

    /**
     * getDefaultTimezone - Returns system default timezone
     *
     * @return string
     */
    public String getDefaultTimezone() {
        return Calendar.getInstance().getTimeZone().getID();
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceId() {
        return DeviceIdHelper.getDeviceId();
    }

    public String getDeviceLicense() {
        return sharedPrefs.getString("device_license");
    }

    public String getDeviceLicenseExpire() {
        return sharedPrefs.getString("device_license_expire");
    }

    public String getDeviceLicenseId() {
        return sharedPrefs.getString("device_license_id");
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceType() {
        // Returns the last stored type without recomputing it; getDeviceTypeCalculate or
        // setDeviceType writes it.
        return sharedPrefs.getString("device_type");
    }

    /**
     * Classes the device as "booking-screen" or "overview-screen", stores that as device_type, and
     * returns it. isPhilips and isProDVX devices use their model numbers, and other devices use
     * the physical screen diagonal; a TV-like device is then forced to overview-screen. On its
     * first call, isProDVX may also send its info query.
     */
    public String getDeviceTypeCalculate() {
        // If its Philips, use some extra switches
        if (isPhilips()) {
            String philipsDeviceType = getPhilipsDeviceType();
            sharedPrefs.putString("device_type", philipsDeviceType);
        } else if (isProDVX()) {
            String proDeviceType = getProDVXDeviceType();
            sharedPrefs.putString("device_type", proDeviceType);
        } else {
            DisplayMetrics displayMetrics = App.getContext().getResources().getDisplayMetrics();

            // A zero density would make the division below infinite. Instead, the device is
            // classed as overview-screen and returned at once, skipping the TV check, which would
            // give the same type anyway.
            if (displayMetrics.xdpi == 0 || displayMetrics.ydpi == 0) {
                AppLogger.error(TAG, "Error retrieving device screen metrics, xdpi or ydpi is 0");

                screenSize = "failed retrieving screen metrics";
                sharedPrefs.putString("device_type", "overview-screen");
                return sharedPrefs.getString("device_type");
            }

            // Pixels divided by dots per inch give inches. For example, 1920 x 1080 px at 160 dpi
            // gives 12.0 x 6.75 in and a diagonal of sqrt(144 + 45.56), about 13.8 in. Here a
            // diagonal equal to OVERVIEW_SCREEN_MIN_SIZE counts as overview, while the
            // model-number branches class an equal value as booking.
            float widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
            float heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            screenSize = String.format("W:%.1f H:%.1f D:%.1f (overview > %d) dpi:%.1f", widthInches, heightInches, diagonalInches, Constants.OVERVIEW_SCREEN_MIN_SIZE, displayMetrics.xdpi);

            AppLogger.warn(TAG, "Device screen metrics: " + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels + "px (dpi:" + displayMetrics.xdpi + "x" + displayMetrics.xdpi + ") " + screenSize);

            sharedPrefs.putString("device_type", diagonalInches < Constants.OVERVIEW_SCREEN_MIN_SIZE ? "booking-screen" : "overview-screen");
        }

        // If its a TV, use some extra switches
        if (isTV() || isAmazonFireTV() || isXiaomiMiTV() || isChromecast()) {
            sharedPrefs.putString("device_type", "overview-screen");
        }
        return sharedPrefs.getString("device_type");

    }

    /**
     * Download paths and versions for firmware and software updates, each kept under its own key
     * and written by the matching setters further down.
     */
    public String getDownloadedFirmwareUpdatePath() {
        return sharedPrefs.getString("downloaded_fw_update_path");
    }

    public String getDownloadedFirmwareUpdateVersion() {
        return sharedPrefs.getString("downloaded_fw_update_version");
    }

    public String getDownloadedSoftwareUpdatePath() {
        return sharedPrefs.getString("downloaded_sw_update_path");
    }

    public String getDownloadedSoftwareUpdateVersion() {
        return sharedPrefs.getString("downloaded_sw_update_version");
    }

    public int getDownloadedSoftwareUpdateVersionCode() {
        return sharedPrefs.getInt("downloaded_sw_update_version_code");
    }

    public Device.UpdateState getFirmwareUpdateState() {
        // Stored as an enum ordinal by setFirmwareUpdateState. Reordering the Device.UpdateState
        // constants changes what stored values mean, and an ordinal outside the array throws
        // ArrayIndexOutOfBoundsException.
        return Device.UpdateState.values()[sharedPrefs.getInt("fw_update_state")];
    }

    public int getHttpServerPort() {
        return sharedPrefs.getInt("http_server_port");
    }

    public Long getLastAppStartup() {
        return sharedPrefs.getLong("last_app_startup");
    }

    public Long getLastAppUpdate() {
        return sharedPrefs.getLong("last_app_update");
    }

    public Long getLastDbUpdateTime() {
        return sharedPrefs.getLong("last_db_update_time");
    }

    public boolean getMaintenanceMode() {
        return sharedPrefs.getBoolean("maintenance_mode");
    }

    public String getNumberOfScreens() {
        // Returns "-1" until hasSecondScreen has counted displays.
        return String.valueOf(numberOfScreens);
    }

    public String getProDVXLedType() {
        return proDVXLedType;
    }

    public Long getRoomLastUpdate(String itemId) {
        // Get the preference key
        String lastDbUpdatePreference = composeRoomUpdatePreferenceKey(itemId);
        // 0 when no timestamp is stored for the room.
        return sharedPrefs.getLong(lastDbUpdatePreference, 0L);
    }

    /**
     * Reads every "theme_id" preference from a store opened for this device id and takes the first
     * one whose device id matches exactly. With no match, or an empty value, it falls back to "1".
     * The theme date methods below compare their stored id against this result.
     */
    public String getSkinThemeId() {
        String deviceId = getDeviceId();
        PreferenceStore store = new PreferenceStore(App.getContext(), deviceId);
        List<Preference> preferences = store.getAll("theme_id");
        String prefValue = null;
        for (Preference preference : preferences) {
            if (preference.getDeviceId().equals(deviceId)) {
                prefValue = preference.getValue();
                break;
            }
        }
        if (prefValue == null || prefValue.isEmpty()) {
            // Default screen id number
            prefValue = "1";
        }
        return prefValue;
    }

    public Device.UpdateState getSoftwareUpdateState() {
        return Device.UpdateState.values()[sharedPrefs.getInt("sw_update_state")];
    }

    public long getSystemUptime() {
        return SystemClock.uptimeMillis();
    }

    public <T extends Entity<T>> Long getTableLastUpdate(Class<T> entityClass) {
        // The key comes from SharedPrefs.composeTableUpdatePreferenceKey, the same builder both
        // updateTableLastUpdate methods use.
        return sharedPrefs.getLong(SharedPrefs.composeTableUpdatePreferenceKey(entityClass));
    }

    public Long getThemeImageUpdateDate() {
        // The id comparison below ignores case, so "Abc" and "abc" count as the same theme.
        String preferenceKey = sharedPrefs.getString("theme_update_date_id");
        // Theme dates belong only to the theme id in "theme_update_date_id". On a mismatch the
        // stored image and package dates and the id are cleared and null is returned.
        if (preferenceKey == null || !preferenceKey.equalsIgnoreCase(getSkinThemeId())) {
            sharedPrefs.putString("theme_image_update_date", null);
            sharedPrefs.putString("theme_package_update_date", null);
            sharedPrefs.putString("theme_update_date_id", null);
            return null;
        }
        return sharedPrefs.getLong("theme_image_update_date");
    }

    /**
     * On a theme id mismatch it stores and returns "landscape", but unlike the date getters it
     * leaves the stored id and dates alone. The warning is logged on every call, before the check.
     */
    public String getThemePackageOrientation() {
        String preferenceKey = sharedPrefs.getString("theme_update_date_id");
        AppLogger.warn(TAG, "Skin : get theme [id:%s] orientation: %s", preferenceKey, sharedPrefs.getString("theme_package_orientation"));
        if (preferenceKey == null || !preferenceKey.equalsIgnoreCase(getSkinThemeId())) {
            sharedPrefs.putString("theme_package_orientation", "landscape");
            return "landscape";
        }
        return sharedPrefs.getString("theme_package_orientation");
    }

    public Long getThemePackageUpdateDate() {
        String preferenceKey = sharedPrefs.getString("theme_update_date_id");
        // Same id check and clearing as getThemeImageUpdateDate; a matching theme with no package
        // date stored gives 0.
        if (preferenceKey == null || !preferenceKey.equalsIgnoreCase(getSkinThemeId())) {
            sharedPrefs.putString("theme_image_update_date", null);
            sharedPrefs.putString("theme_package_update_date", null);
            sharedPrefs.putString("theme_update_date_id", null);
            return null;
        }
        return sharedPrefs.getLong("theme_package_update_date", 0L);
    }

    /**
     * getVersionCode - Returns current software version code
     *
     * @return int
     */
    public int getVersionCode() {
        // packageInfo is null only when the constructor's lookup failed.
        if (packageInfo == null) {
            return 0;
        } else {
            return packageInfo.versionCode;
        }
    }

    /**
     * getVersionName - Returns current software version name
     *
     * @return String
     */
    public String getVersionName() {
        if (packageInfo == null) {
            return null;
        } else {
            return packageInfo.versionName;
        }
    }

    public String getVirtualBrand() {
        return sharedPrefs.getString("virtual_brand");
    }

    public String getVirtualBrandUrl() {
        return sharedPrefs.getString("virtual_brand_url");
    }

    public int getVirtualNetwork() {
        return sharedPrefs.getInt("virtual_network");
    }

    /**
     * isEndpointEncryptionDisabled - Endpoint encryption is never reported as disabled
     *
     * @return boolean
     */
    public boolean isEndpointEncryptionDisabled() {
        return false;
    }

    public boolean isIadeaUpdate() {
        return sharedPrefs.getBoolean("iadea_device_insert_flag");
    }

    public void setDbVersion(Long dbVersion) {
        // This setter and those below write straight to the key that the matching getter reads,
        // with no caching in between.
        sharedPrefs.putLong("current_db_version", dbVersion);
    }

    public void setDeviceLicense(String license) {
        sharedPrefs.putString("device_license", license);
    }

    public void setDeviceLicenseExpire(String expire) {
        sharedPrefs.putString("device_license_expire", expire);
    }

    public void setDeviceLicenseId(String licenseId) {
        sharedPrefs.putString("device_license_id", licenseId);
    }

    public void setDeviceType(String deviceType) {
        sharedPrefs.putString("device_type", deviceType);
    }

    public void setDisableEndpointEncryption(boolean disableEncryption) {
        sharedPrefs.putBoolean("disable_endpoint_encryption", disableEncryption);
    }

    public void setDownloadedFirmwareUpdatePath(String updatePath) {
        sharedPrefs.putString("downloaded_fw_update_path", updatePath);
    }

    public void setDownloadedFirmwareUpdateVersion(String updateVersion) {
        sharedPrefs.putString("downloaded_fw_update_version", updateVersion);
    }

    public void setDownloadedSoftwareUpdatePath(String updatePath) {
        sharedPrefs.putString("downloaded_sw_update_path", updatePath);
    }

    public void setDownloadedSoftwareUpdateVersion(String updateVersion) {
        sharedPrefs.putString("downloaded_sw_update_version", updateVersion);
    }

    public void setDownloadedSoftwareUpdateVersionCode(int updateVersionCode) {
        sharedPrefs.putInt("downloaded_sw_update_version_code", updateVersionCode);
    }

    public void setFirmwareUpdateState(Device.UpdateState updateState) {
        // Stores the ordinal, which getFirmwareUpdateState maps back through values().
        sharedPrefs.putInt("fw_update_state", updateState.ordinal());
    }

    public void setHttpServerPort(int serverPort) {
        sharedPrefs.putInt("http_server_port", serverPort);
    }

    public void setIadeaUpdate(boolean insertFlag) {
        sharedPrefs.putBoolean("iadea_device_insert_flag", insertFlag);
    }

    public void setMaintenanceMode(boolean maintenanceMode) {
        sharedPrefs.putBoolean("maintenance_mode", maintenanceMode);
    }

    public void setProDVXLedType(String ledType) {
        // An instance setter for a static field, so the value is shared by every DeviceInfo
        // instance. A non-empty value set before isProDVX's first call stops its info query.
        proDVXLedType = ledType;
    }

    public void setRoomLastUpdate(String itemId, Long lastUpdate) {
        // Get the preference key
        String lastRoomUpdatePreference = composeRoomUpdatePreferenceKey(itemId);
        // Pairs with getRoomLastUpdate through the same key builder.
        sharedPrefs.putLong(lastRoomUpdatePreference, lastUpdate);
    }

    public void setSoftwareUpdateState(Device.UpdateState updateState) {
        sharedPrefs.putInt("sw_update_state", updateState.ordinal());
    }

    /**
     * When the stored id differs from getSkinThemeId, the package date is cleared and the current
     * id recorded, so a date from the previous theme never pairs with this one. For example, with
     * stored id "3" and current theme "5", the package date is cleared, the id becomes "5", and
     * then the image date and default flag are written.
     */
    public void setThemeImageUpdateDate(Long lastUpdate, boolean isDefault) {
        String preferenceKey = sharedPrefs.getString("theme_update_date_id");
        if (preferenceKey == null || !preferenceKey.equalsIgnoreCase(getSkinThemeId())) {
            sharedPrefs.putString("theme_package_update_date", null);
            sharedPrefs.putString("theme_update_date_id", getSkinThemeId());
        }
        sharedPrefs.putBoolean("theme_background_is_default", isDefault);
        sharedPrefs.putLong("theme_image_update_date", lastUpdate);
    }

    public void setThemePackageOrientation(String orientation) {
        String preferenceKey = sharedPrefs.getString("theme_update_date_id");
        if (preferenceKey == null || !preferenceKey.equalsIgnoreCase(getSkinThemeId())) {
            sharedPrefs.putString("theme_package_orientation", "landscape");
        }
        // Written after the check on every path, so the call always ends with the given
        // orientation stored; the stored theme id is not updated here.
        sharedPrefs.putString("theme_package_orientation", orientation);
    }

    /**
     * Mirrors setThemeImageUpdateDate: on a theme change it clears the image date instead, records
     * the id, and marks the background as default before saving the package date.
     */
    public void setThemePackageUpdateDate(Long lastUpdate) {
        String preferenceKey = sharedPrefs.getString("theme_update_date_id");
        if (preferenceKey == null || !preferenceKey.equalsIgnoreCase(getSkinThemeId())) {
            sharedPrefs.putString("theme_image_update_date", null);
            sharedPrefs.putString("theme_update_date_id", getSkinThemeId());
        }
        sharedPrefs.putBoolean("theme_background_is_default", true);
        sharedPrefs.putLong("theme_package_update_date", lastUpdate);
    }

    /**
     * setTimeZone - Sends timezone change to devices
     *
     * @return void
     */
    public void setTimeZone(String timeZone) {

        // Only the first matching family applies, in this order: isShimeta, isADWDevice, isSunmi,
        // isQbic, and then the system AlarmManager for every other device. Each family check may
        // also fill its cache.
        if (isShimeta()) {
            int errorCode = ShimetaHelper.getSmdt().sys_setTimeZone(timeZone);
            // Only an error code of 0 from sys_setTimeZone counts as success.
            if (errorCode == 0) {
                AppLogger.info(TAG, "Shimeta device time zone changed to %s", timeZone);
            } else {
                AppLogger.error(TAG, "Shimeta device time zone change failed. error code: %d", errorCode);
            }

        } else if (isADWDevice()) {
            ADWHelper.getADWApiManager();
            Checks.fail("Stub!");
        } else if (isSunmi()) {
            // Failures are logged and reported through Checks.reportError rather than thrown to
            // the caller.
            try {
                SunmiController.getInstance().getApi().getDeviceManager().setTimeZone(timeZone);
                AppLogger.info(TAG, "Sunmi device time zone changed to %s", timeZone);
            } catch (Exception e) {
                AppLogger.error(TAG, "Sunmi time zone change failed: %s", e.getMessage());
                Checks.reportError("Time zone changing error, Sunmi API failed");
            }
        } else if (isQbic()) {
            // The body is {"value": timeZone}, sent by POST to the endpoint named by
            // QBIC_SET_TIMEZONE. If put fails, the warning is logged and the command still goes
            // out with an empty body.
            JSONObject json = new JSONObject();
            String QBIC_SET_TIMEZONE = App.getStringFromValues(ResourceIds.QBIC_SET_TIMEZONE);
            try {
                json.put("value", timeZone);
            } catch (JSONException e) {
                AppLogger.warn(TAG, "Qbic build body got JSONException %s", e);
            }
            AppLogger.info(TAG, "Qbic device time zone change attempt to %s", timeZone);
            Utils.Qbic_command(QBIC_SET_TIMEZONE, json, "POST");

        } else {
            // Apply the new timezone to system
            AlarmManager am = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.setTimeZone(timeZone);
                AppLogger.info(TAG, "System time zone changed to %s", timeZone);
            } else {
                Checks.reportError("Time zone changing error, alarm manager is null");
            }
        }
    }

    public void setVirtualBrand(String virtualBrand) {
        sharedPrefs.putString("virtual_brand", virtualBrand);
    }

    public void setVirtualBrandUrl(String virtualBrandUrl) {
        sharedPrefs.putString("virtual_brand_url", virtualBrandUrl);
    }

    public void setVirtualNetwork(int virtualNetwork) {
        sharedPrefs.putInt("virtual_network", virtualNetwork);
    }

    public void updateLastAppStartup() {
        // Writes the current timestamp that getAppUptime later measures from.
        sharedPrefs.putLong("last_app_startup", Utils.getCurrentUnixTimestamp());
    }

    public void updateLastAppUpdate() {
        // Set the current unix timestamp
        sharedPrefs.putLong("last_app_update", Utils.getCurrentUnixTimestamp());
    }

    public <T extends Entity<T>> void updateTableLastUpdate(Class<T> entityClass, Long lastUpdate) {
        sharedPrefs.putLong(SharedPrefs.composeTableUpdatePreferenceKey(entityClass), lastUpdate);
    }

    /**
     * Private overload; the public no-argument form always passes the current timestamp.
     */
    private void updateLastDbUpdateTime(Long lastUpdate) {
        sharedPrefs.putLong("last_db_update_time", lastUpdate);
    }

    public void updateLastDbUpdateTime() {
        updateLastDbUpdateTime(Utils.getCurrentUnixTimestamp());
    }

    /**
     * Stamps the table with the current time and returns that same value, so the caller holds
     * exactly what was stored.
     */
    public <T extends Entity<T>> Long updateTableLastUpdate(Class<T> entityClass) {
        Long lastUpateTimeStamp = Utils.getCurrentUnixTimestamp();
        updateTableLastUpdate(entityClass, lastUpateTimeStamp);
        return lastUpateTimeStamp;
    }

}
