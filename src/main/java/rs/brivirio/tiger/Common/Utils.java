/*
 * Runs device-control actions for an app that must work on many kinds of board: reboot, factory
 * reset, showing or hiding the system bars, and turning the screen on or off. Each action tests
 * DeviceInfo predicates in a fixed order and hands off to the first match, which may be a board
 * SDK helper, a local HTTP or socket service, a broadcast intent or a shell command. Local
 * services are reached through the shared Volley requestQueue, a blocking TCP socket, or callback
 * helpers. Their replies land in the static commandResponse slot, which getCommandResponse reads
 * after a short sleep. deviceInfo builds a multi-section text report from these sources and, in
 * technical mode, also queries the board SDKs and shell tools. The other helpers cover screenshot
 * paths and Base64 encoding, fire-and-forget URL calls, license and time-zone conversions, SHA-1
 * hex, SMTP mail from stored preferences and reading a theme's orientation.
 */
package rs.brivirio.tiger.Common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Objects;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.AppUpdate.Iadea.IadeaUpdateHelper;
import rs.brivirio.tiger.Helpers.ADWHelper;
import rs.brivirio.tiger.Helpers.AispeechHelper;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Helpers.DatalogicHardwareManager;
import rs.brivirio.tiger.Helpers.EloController;
import rs.brivirio.tiger.Helpers.EventHelper;
import rs.brivirio.tiger.Helpers.IoT.IotDeviceStore;
import rs.brivirio.tiger.Helpers.IoT.IotSteinelHelper;
import rs.brivirio.tiger.Helpers.LztekHelper;
import rs.brivirio.tiger.Helpers.NewlandHelper;
import rs.brivirio.tiger.Helpers.QbicHelper;
import rs.brivirio.tiger.Helpers.RockchipHelper;
import rs.brivirio.tiger.Helpers.ShimetaHelper;
import rs.brivirio.tiger.Helpers.SmtpEmailSender;
import rs.brivirio.tiger.Helpers.SunmiController;
import rs.brivirio.tiger.Helpers.YfAndroid10Helper;
import rs.brivirio.tiger.Helpers.YfAndroid13Helper;
import rs.brivirio.tiger.Helpers.YsHelper;
import rs.brivirio.tiger.Helpers.YxHelper;
import rs.brivirio.tiger.Helpers.ZcHelper;

import unnamed.ZcGpioApi;
import unnamed.AppLogger;
import unnamed.DeviceIdHelper;
import unnamed.ResourceIds;

/**
 * Holds only static members. Its static fields are built when the class is first loaded, so
 * App.getContext() must already return a usable context by then. The methods below share
 * commandResponse and preferenceStore across whatever threads call them, with no locking.
 */
public class Utils {

    /**
     * Shared Volley queue used by Allnet_command, Mimo_command and ProDVX_command. Volley delivers
     * their listener callbacks on the main thread by default, so the commandResponse writes those
     * callbacks make happen there, after the sending method has returned.
     */
    public static RequestQueue requestQueue = Volley.newRequestQueue(App.getContext());
    /**
     * A second queue built the same way. Nothing in this class adds requests to it. Because it has
     * its own dispatcher threads, requests placed on it do not wait behind the command traffic on
     * requestQueue.
     */
    public static RequestQueue calendarRequestQueue = Volley.newRequestQueue(App.getContext());

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Last reply text written by any command callback or by Aurora_command, read back through
     * getCommandResponse. It is one shared slot with no request id, so a reader gets whatever was
     * written last, which may come from an earlier command. It stays null until the first write.
     */
    private static String commandResponse;

    /**
     * Preference reader for tokens, serial ports, intervals and display settings. sendEmail
     * replaces it with a fresh instance, and later reads in this class go through that
     * replacement.
     */
    private static PreferenceStore preferenceStore = new PreferenceStore(App.getContext());

    /**
     * Directory last chosen by screenShotFile. It is null until that method has run once, and
     * screenShotFilePath returns it as it stands.
     */
    private static String screenshotPath;
    /** How many 2-second polls philipsScreenShot waits for the device's file. */
    private static final int SCREENSHOT_WAIT_POLLS = 5;

    /**
     * Returns ORMLite's shared DatabaseHelper. OpenHelperManager counts each getHelper call, so
     * each caller is expected to balance it with OpenHelperManager.releaseHelper when finished.
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * Opens an admin or settings screen. The isPhilips() branch asks the system by broadcast.
     * Every other device first runs showNavigationBarWithControl and only then runs the settings
     * shell command, so the bars are switched back on before that screen appears.
     */
    public static void maintenance(Context context) {
        if (DeviceInfo.isPhilips()) {
            Intent intent = new Intent();
            intent.setAction("php.intent.action.LAUNCH_ADMIN");
            // The extra flag bit is added only from API O_MR1 upward; older releases get the same
            // broadcast without it. reboot and philipsScreenShot guard their broadcasts with the
            // same check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                intent.addFlags(0x01000000);
            }
            context.sendBroadcast(intent);
        } else {
            showNavigationBarWithControl(context);
            RockchipHelper.runShellCommand(App.getStringFromValues(ResourceIds.ADB_START_SETTINGS), true, false);
        }
    }

    /**
     * Issues a factory reset through the first matching path and returns whether it was sent. Only
     * the isSunmi() branch can return false, when its SDK call throws. The other branches return
     * true as soon as the call or command has been issued, without checking the outcome.
     */
    public static boolean factoryReset(Context context) {
        boolean factoryReset = false;
        DeviceInfo deviceInfo = new DeviceInfo();
        if (DeviceInfo.isAurora()) {
            Aurora_command(App.getStringFromValues(ResourceIds.AURORA_FACTORY_RESET));
            factoryReset = true;
        } else if (DeviceInfo.isQbic()) {
            // Qbic_command is asynchronous, so the reset request may still be in flight, or may
            // fail unseen, when this method returns true.
            Qbic_command(App.getStringFromValues(ResourceIds.QBIC_FACTORY_RESET), new JSONObject(), "POST");
            factoryReset = true;
        } else if (DeviceInfo.isDatalogic()) {
            DatalogicHardwareManager.rebootDevice(DatalogicHardwareManager.PanelBootType.FACTORY_RESET);
            factoryReset = true;
        } else if (DeviceInfo.isZcDevice() && ZcHelper.hasIntent("com.zc.factorymaster")) {
            ZcHelper.getZcApi().zcFactoryReset();
            factoryReset = true;
        } else if (DeviceInfo.isSunmi()) {
            try {
                SunmiController.getInstance().getApi().getDeviceManager().factoryReset();
                factoryReset = true;
            } catch(Exception e) {
                AppLogger.error(TAG, "Sunmi factory reset failed: %s", e.getMessage());
            }
        } else {
            // Fallback shell command for any device no earlier predicate claims, including ZC
            // boards where ZcHelper.hasIntent rejects the factorymaster name. True is returned
            // without waiting for the command to finish.
            RockchipHelper.runShellCommand(App.getStringFromValues(ResourceIds.ADB_FACTORY_RESET), true, false);
            factoryReset = true;
        }
        return factoryReset;
    }

    /**
     * Runs the clear-data shell command with this app's own package name appended after a space.
     * It returns true without waiting for or checking the command.
     */
    public static boolean clearData(Context context) {
        RockchipHelper.runShellCommand(App.getStringFromValues(ResourceIds.ADB_CLEAR_DATA) + " " + context.getPackageName(), false, false);
        return true;
    }

    /**
     * Reboots through the first predicate that matches, so the order decides the path for a device
     * that matches several. The isRockchip_356x() branch excludes Shimeta, Allnet, Aopen, TQ2 and
     * zigbee-socket boards so they can reach later branches. Failures are reported only by the
     * Shimeta branch (any nonzero SDK result), the Yuxian branch (a result of -1) and the Sunmi
     * branch (an exception). Most other branches return true without any check.
     */
    public static boolean reboot(Context context) {

        DeviceInfo deviceInfo = new DeviceInfo();

        if (DeviceInfo.isPhilips()) {

            Intent intent = new Intent();
            intent.setAction("php.intent.action.REBOOT");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                intent.addFlags(0x01000000);
            }

            context.sendBroadcast(intent);
        } else if (DeviceInfo.isProDVX()) {
            // The request goes out through requestQueue and the method returns true before the
            // device answers. The trailing ? is needed because ProDVX_command appends token=
            // directly to the command.
            ProDVX_command(App.getStringFromValues(ResourceIds.PRODVX_REBOOT) + "?");
        } else if(DeviceInfo.isIAdea()) {
            IAdea_command(App.getStringFromValues(ResourceIds.IADEA_REBOOT), new JSONObject(), "POST");
        } else if(DeviceInfo.isAurora()) {
            Aurora_command(App.getStringFromValues(ResourceIds.AURORA_REBOOT));
        } else if(DeviceInfo.isQbic()) {
            Qbic_command(App.getStringFromValues(ResourceIds.QBIC_REBOOT), new JSONObject(), "POST");
        } else if(DeviceInfo.isDatalogic()) {
            DatalogicHardwareManager.rebootDevice(DatalogicHardwareManager.PanelBootType.STANDARD_REBOOT);
        } else if(DeviceInfo.isRockchip_356x() && !DeviceInfo.isShimeta() && !DeviceInfo.isAllnet() && !DeviceInfo.isAopen() && !DeviceInfo.isTQ2() && !DeviceInfo.isRockchip_zigbee_socket()) {
            RockchipHelper.getYfapi().yfReboot();
        } else if(DeviceInfo.isShimeta()) {
            // sys_setReboot counts as successful only when it returns 0. Any other value is
            // logged, and the method returns false instead of reaching the common return true.
            int result = ShimetaHelper.getSmdt().sys_setReboot();
            if (result != 0) {
                AppLogger.error(TAG, "Shimeta reboot failed: %d", result);
                return false;
            }
            return true;
        } else if(DeviceInfo.isAispeech() || DeviceInfo.isAispeechRGB()) {
            AispeechHelper.getAispeechManager().reboot(context);
        } else if (DeviceInfo.isYuxian()) {
            // Only -1 counts as failure for rebootNow. Every other value, including other negative
            // numbers, returns true.
            int result = YxHelper.getYxManager().rebootNow();
            if (result == -1) {
                AppLogger.error(TAG, "Yuxian reboot failed: %d", result);
                return false;
            }
            return true;
        } else if (DeviceInfo.isYsDevice()) {
            YsHelper.getYsManager().reboot();
        } else if (DeviceInfo.isYfDevice()) {
            YfAndroid13Helper.getInstance().rebootSystem();
        } else if (DeviceInfo.isZcDevice() && ZcHelper.hasIntent("wits.action.reboot")) {
            ZcHelper.getZcApi().zcReboot();
        } else if (DeviceInfo.isAllnet() || DeviceInfo.isAopen() || DeviceInfo.isRockchip_zigbee_socket()) {
            // Allnet, Aopen and zigbee-socket boards were excluded from the Rockchip SDK branch
            // above, so they reboot through the plain shell command here.
            RockchipHelper.runShellCommand("reboot", true, false);
        } else if (DeviceInfo.isLztekDevice()) {
            LztekHelper.getLztek().hardReboot();
        } else if (DeviceInfo.isADWDevice()) {
            ADWHelper.getADWApiManager().deviceReboot();
            return false;
        } else if (DeviceInfo.isSunmi()) {
            try {
                SunmiController.getInstance().getApi().getDeviceManager().powerReboot();
            } catch (Exception e) {
                AppLogger.error(TAG, "Sunmi reboot failed: %s", e.getMessage());
                return false;
            }
        } else {
            RockchipHelper.runShellCommand("reboot", true, false);
        }

        return true;
    }

    /**
     * Makes the system navigation and status bars usable again through the first matching device
     * path. A device that matches no predicate gets no action. The SDK branches wrap their calls
     * in try/catch and only log failures, so callers such as maintenance do not see an exception
     * from those paths.
     */
    public static void showNavigationBarWithControl(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        if (DeviceInfo.isProDVX()) {
            // These are two separate asynchronous requests on requestQueue. Nothing orders them,
            // so the buttons request and the bars request may complete in either order.
            ProDVX_command(App.getStringFromValues(ResourceIds.PRODVX_SHOW_BUTTONS) + "?");
            ProDVX_command(App.getStringFromValues(ResourceIds.PRODVX_SHOW_BARS) + "?");
        } else if (DeviceInfo.isAurora()) {
            Aurora_command(App.getStringFromValues(ResourceIds.AURORA_SHOW_BARS));
            Aurora_command(App.getStringFromValues(ResourceIds.AURORA_SHOW_BUTTONS));
        } else if(DeviceInfo.isQbic()) {
            // Qbic uses a single hide-bars property. This path writes the JSON string "false" to
            // it, and hideNavigationBarWithControl writes "true" to the same URL.
            String url = App.getStringFromValues(ResourceIds.QBIC_PROPERTY_HIDE_BARS);
            JSONObject jsonObject = new JSONObject();
            try {
                // If put fails, the error is logged at debug level and the command is still sent
                // with whatever the body holds at that point.
                jsonObject.put("value", "false");
            } catch (JSONException e) {
                AppLogger.debug(TAG, "Qbic build body got JSONException %s", e);
            }
            Qbic_command(url, jsonObject, "POST");
        } else if(DeviceInfo.isRockchip_356x() && !DeviceInfo.isShimeta()) {
            try {
                RockchipHelper.getYfapi().yfsetNavigationBarVisibility(true);
            } catch (Exception e) {
                AppLogger.error(TAG, "Rockchip showNavigationBarWithControl: %s", e.getMessage());
            }
        } else if(DeviceInfo.isShimeta()) {
            try {
                ShimetaHelper.getSmdt().disp_setNavigationBar(true);
                ShimetaHelper.getSmdt().disp_setStatusBar(true);
            } catch (Exception e) {
                AppLogger.error(TAG, "Shimeta showNavigationBarWithControl: %s", e.getMessage());
            }
        } else if(DeviceInfo.isYsDevice()) {
            try {
                // Three calls run in order: unhide the navigation bar, unhide the status bar, then
                // allow the bar to be swiped in. An exception from an earlier call skips the later
                // ones and is only logged.
                YsHelper.getYsManager().hideNavBar(false);
                YsHelper.getYsManager().hideStatusBar(false);
                YsHelper.getYsManager().setSlideShowNavBar(true);
            } catch (Exception e) {
                AppLogger.error(TAG, "YsDevice showNavBar(false): %s", e.getMessage());
            }
        } else if (DeviceInfo.isYfDevice()) {
            try {
                // This path passes 1 to each of the three setters; hideNavigationBarWithControl
                // passes 0 to the same three.
                YfAndroid13Helper.getInstance().setNavigationBarVisibility(1);
                YfAndroid13Helper.getInstance().setStatusBarVisibility(1);
                YfAndroid13Helper.getInstance().setNavigationBarSwapShow(1);
            } catch (Exception e) {
                AppLogger.error(TAG, "YfDevice showStatusBar: %s", e.getMessage());
            }
        } else if (DeviceInfo.isZcDevice()) {
            try {
                ZcHelper.getZcApi().showStatusBar(true);
            } catch (Exception e) {
                AppLogger.error(TAG, "ZcDevice setStatusBar(true): %s", e.getMessage());
            }
        } else if(DeviceInfo.isLztekDevice()) {
            try {
                LztekHelper.getLztek().showNavigationBar();
                LztekHelper.getLztek().navigationBarSlideShow(true);
            } catch (Exception e) {
                AppLogger.error(TAG, "LztekDevice showNavigationBarWithControl: %s", e.getMessage());
            }
        } else if(DeviceInfo.isADWDevice()) {
            try {
                ADWHelper.getADWApiManager().showNavigationBar();
            } catch (Exception e) {
                AppLogger.error(TAG, "ADWDevice showNavigationBarWithControl: %s", e.getMessage());
            }
        } else if (DeviceInfo.isYfDevice()) {
            try {
                YsHelper.getYsManager().hideNavBar(false);
                YsHelper.getYsManager().hideStatusBar(false);
                YsHelper.getYsManager().setSlideShowNavBar(true);
            } catch (Exception e) {
                AppLogger.error(TAG, "YsDevice showNavBar(false): %s", e.getMessage());
            }
        } else if (DeviceInfo.isNewland()) {
            // Two broadcasts are sent with a 500 ms pause between them, which blocks the calling
            // thread for that time. An interrupt during the pause is logged, and the home-key
            // broadcast is still sent afterwards.
            Intent i = new Intent("elmeno.action.STATUSBAR_SWITCH_STATE");
            i.putExtra("ENABLE", true);
            context.sendBroadcast(i);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                AppLogger.error(TAG, "Sleep interrupted: %s", e.getMessage());
            }
            i = new Intent("elmeno.action.HOMEKEY_SWITCH_STATE");
            i.putExtra("ENABLE", true);
            context.sendBroadcast(i);
        } else if (DeviceInfo.isSunmi()) {
            try {
                SunmiController.getInstance().getApi().getSystemUIManager().showNavigationBar(true);
                SunmiController.getInstance().getApi().getSystemUIManager().showStatusBar(true);
            } catch (Exception e) {
                AppLogger.error(TAG, "Sunmi showNavigationBarWithControl: %s", e.getMessage());
            }
        }
    }

    /**
     * Hides the system bars through the first matching device path, mirroring
     * showNavigationBarWithControl with the values reversed. Before the chain, and independent of
     * it, an overview-screen device with LED lights gets a POST to its own local /led endpoint.
     * That POST sets the LEDs to black with low luminance and bars off; it runs on its own thread
     * and is not awaited.
     */
    public static void hideNavigationBarWithControl(Context context) {

        DeviceInfo deviceInfo = new DeviceInfo();

        if("overview-screen".equals(deviceInfo.getDeviceType()) && DeviceInfo.hasLEDLight()) {
            fireUrlPost("http://localhost:" + deviceInfo.getHttpServerPort() + "/led", "{ \"red\":\"00\",\"green\":\"00\",\"blue\":\"00\",\"color\":\"000000\",\"luminance\": \"low\",\"led_bars\": \"off\"}");
        }

        if(DeviceInfo.isProDVX()) {
            ProDVX_command(App.getStringFromValues(ResourceIds.PRODVX_HIDE_BUTTONS) + "?");
            ProDVX_command(App.getStringFromValues(ResourceIds.PRODVX_HIDE_BARS) + "?");
        } else if(DeviceInfo.isAurora()) {
            // The show path sends socket commands for this device. This branch instead calls the
            // app's own /maintenance endpoint on the local HTTP server, fire-and-forget, without
            // reading any reply.
            fireUrlGet("http://localhost:" + deviceInfo.getHttpServerPort() + "/maintenance");
        } else if(DeviceInfo.isQbic()) {
            String url = App.getStringFromValues(ResourceIds.QBIC_PROPERTY_HIDE_BARS);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("value", "true");
            } catch (JSONException e) {
                AppLogger.debug(TAG, "Qbic build body got JSONException %s", e);
            }
            Qbic_command(url, jsonObject, "POST");
        } else if(DeviceInfo.isRockchip_356x() && !DeviceInfo.isShimeta()) {
            try {
                RockchipHelper.getYfapi().yfsetNavigationBarVisibility(false);
            } catch (Exception e) {
                AppLogger.error(TAG, "Rockchip hideNavigationBarWithControl: %s", e.getMessage());
            }
        } else if(DeviceInfo.isShimeta()) {
            try {
                // Both SDK calls are checked for a nonzero result, and a nonzero result is only
                // logged. The status-bar call runs even when the navigation-bar call failed.
                int result = ShimetaHelper.getSmdt().disp_setNavigationBar(false);
                if (result != 0) {
                    AppLogger.error(TAG, "Shimeta hideNavigationBarWithControl failed: %d", result);
                }
                result = ShimetaHelper.getSmdt().disp_setStatusBar(false);
                if (result != 0) {
                    AppLogger.error(TAG, "Shimeta hideNavigationBarWithControl failed: %d", result);
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "Shimeta hideNavigationBarWithControl: %s", e.getMessage());
            }
        } else if(DeviceInfo.isYsDevice()) {
            try {
                // A false result from either hide call is logged and the next step still runs.
                // Only an exception stops the sequence.
                boolean result = YsHelper.getYsManager().hideNavBar(true);
                if (!result) {
                    AppLogger.error(TAG, "YsDevice hideNavigationBarWithControl failed: %d", result);
                }
                result = YsHelper.getYsManager().hideStatusBar(true);
                if (!result) {
                    AppLogger.error(TAG, "YsDevice hideNavigationBarWithControl failed: %d", result);
                }
                YsHelper.getYsManager().setSlideShowNavBar(false);
            } catch (Exception e) {
                AppLogger.error(TAG, "YsDevice hideNavigationBarWithControl: %s", e.getMessage());
            }
        } else if (DeviceInfo.isYfDevice()) {
            try {
                YfAndroid13Helper.getInstance().setNavigationBarVisibility(0);
                YfAndroid13Helper.getInstance().setStatusBarVisibility(0);
                YfAndroid13Helper.getInstance().setNavigationBarSwapShow(0);
            } catch (Exception e) {
                AppLogger.error(TAG, "YfDevice hideStatusBar: %s", e.getMessage());
            }
        } else if (DeviceInfo.isZcDevice()) {
            try {
                // For ZC devices only the status bar is toggled, through showStatusBar(false).
                ZcHelper.getZcApi().showStatusBar(false);
            } catch (Exception e) {
                AppLogger.error(TAG, "ZcDevice setStatusBar(false): %s", e.getMessage());
            }
        } else if(DeviceInfo.isLztekDevice()) {
            try {
                LztekHelper.getLztek().hideNavigationBar();
                LztekHelper.getLztek().navigationBarSlideShow(false);
            } catch (Exception e) {
                AppLogger.error(TAG, "LztekDevice hideNavigationBarWithControl: %s", e.getMessage());
            }
        } else if(DeviceInfo.isADWDevice()) {
            try {
                ADWHelper.getADWApiManager().hideNavigationBar();
            } catch (Exception e) {
                AppLogger.error(TAG, "ADWDevice hideNavigationBarWithControl: %s", e.getMessage());
            }
        } else if (DeviceInfo.isNewland()) {
            Intent i = new Intent("elmeno.action.STATUSBAR_SWITCH_STATE");
            i.putExtra("ENABLE", false);
            context.sendBroadcast(i);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                AppLogger.error(TAG, "Sleep interrupted: %s", e.getMessage());
            }
            i = new Intent("elmeno.action.HOMEKEY_SWITCH_STATE");
            i.putExtra("ENABLE", false);
            context.sendBroadcast(i);
        } else if (DeviceInfo.isSunmi()) {
            try {
                SunmiController.getInstance().getApi().getSystemUIManager().showNavigationBar(false);
                SunmiController.getInstance().getApi().getSystemUIManager().showStatusBar(false);
            } catch (Exception e) {
                AppLogger.error(TAG, "Sunmi hideNavigationBarWithControl: %s", e.getMessage());
            }
        }
    }

    /**
     * Picks the screenshot directory, records it in screenshotPath, and returns that directory, a
     * separator and the configured file name. When ignoreSetting is true the starting point is
     * App.getScreenshotPath(); otherwise the configured path from the resources is the candidate.
     * A null ignoreSetting throws a NullPointerException when it is unboxed.
     */
    public static String screenShotFile(Boolean ignoreSetting) {
        String screenShotPath = null;
        if (ignoreSetting) {
            screenShotPath = App.getScreenshotPath();
        } else {
            screenShotPath = App.getStringFromValues(ResourceIds.SCREENSHOT_PATH);
            File file = new File(screenShotPath);
            // The configured directory must exist, be a directory, and be both readable and
            // writable. Failing any one of these falls back to App.getScreenshotPath().
            if (!file.exists() || !file.isDirectory() || !file.canWrite() || !file.canRead()) {
                screenShotPath = App.getScreenshotPath();
            }
        }

        // This runs after the choice above, so on matching boards below API 33 it replaces even
        // the ignoreSetting path with the SDK's internal SD path.
        if (DeviceInfo.isRockchip_356x() && !DeviceInfo.isAllnet() && !DeviceInfo.isAopen() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            screenShotPath = RockchipHelper.getYfapi().yfgetInternalSDPath();
        }

        // Checked last, so it also overrides the Rockchip path. On API 33 (TIRAMISU) and up, every
        // device saves into the download directory.
        if (DeviceInfo.isELC() || DeviceInfo.isAispeechRGB() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            screenShotPath = App.getDownloadDirectoryPath();
        }
        // Only the directory is stored here; screenShotFilePath later returns exactly this value.
        screenshotPath = screenShotPath;
        // With a download directory of /sdcard/Download and a file name of shot.png, the result is
        // /sdcard/Download/shot.png.
        return screenShotPath + File.separator + App.getStringFromValues(ResourceIds.SCREENSHOT_FILE);
    }

    /**
     * Returns the directory chosen by the most recent screenShotFile call, not the full file path.
     * It is null before any such call.
     */
    public static String screenShotFilePath() {
        return screenshotPath;
    }

    /**
     * Returns the same file name that screenShotFile appends, read fresh from the string resources
     * on each call.
     */
    public static String screenShotFileName() {
        return App.getStringFromValues(ResourceIds.SCREENSHOT_FILE);
    }

    /**
     * True for files and directories alike, because File.exists does not tell them apart.
     */
    public static boolean pathExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Maps a path to an app-local location by keeping only its last segment. A path under
     * /storage/emulated/0/Android/data/ maps to Android/data/rs.brivirio.tiger/files/<name> under
     * the external storage root. A path under /data/data/ maps to downloads/<name> inside the
     * app's files directory; for example, /data/data/x/files/clip.mp4 becomes
     * <filesDir>/downloads/clip.mp4. Null, empty or any other prefix returns null.
     */
    public static String getAlternativeFilePath(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            // The name is whatever follows the last slash. A path ending in a slash gives an empty
            // name, so the result is the bare target folder.
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
            if (filePath.startsWith("/storage/emulated/0/Android/data/")) {
                return new File(Environment.getExternalStorageDirectory(), "Android/data/rs.brivirio.tiger/files/" + fileName).getAbsolutePath();
            }
            if (filePath.startsWith("/data/data/")) {
                return new File(App.getContext().getFilesDir(), "downloads/" + fileName).getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Looks only at entry names in /dev. Any name starting with ttyUSB, such as ttyUSB0, counts,
     * and the first one found ends the scan. listFiles returns null when /dev cannot be listed,
     * and that case is reported as not connected.
     */
    public static boolean isUsbSerialDeviceConnected() {
        File devDirectory = new File("/dev");
        File[] files = devDirectory.listFiles();

        if (files == null) {
            AppLogger.info(TAG, "isUsbSerialDeviceConnected: /dev directory is not accessible.");
            return false;
        }

        for (File file : files) {
            if (file.getName().startsWith("ttyUSB")) {
                AppLogger.info(TAG, "isUsbSerialDeviceConnected: Found USB serial device: " + file.getName());
                return true;
            }
        }

        return false;
    }

    /**
     * Starts a new thread per call and returns at once, so the caller gets no status. The request
     * is made by connect(), and the connection is then dropped without reading a response body.
     * Any failure, including a malformed URL, is only printed as a stack trace on that thread.
     */
    public static void fireUrlGet(String urlString) {
        Thread thread = new Thread(() -> {
            try {
                // Set up the connection
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                // Connect to the URL
                conn.connect();

                // Disconnect the connection
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Works like fireUrlGet but POSTs jsonBody as UTF-8 with a JSON content type. Reading the
     * response code makes the call wait for the server's status line before disconnecting. A null
     * jsonBody fails inside the thread with an exception that is only printed.
     */
    public static void fireUrlPost(String urlString, String jsonBody) {
        Thread thread = new Thread(() -> {
            try {
                // Set up the connection
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");

                // Write the JSON body
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonBody.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                // Send the POST request
                int responseCode = conn.getResponseCode();

                // Disconnect the connection
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Only MEDIA_MOUNTED counts as ready. A read-only mount reports MEDIA_MOUNTED_READ_ONLY and
     * gives false, as do the removed and unmounted states.
     */
    public static boolean isStorageServiceReady() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the screenshot as Base64. It returns "" on non-Philips devices, when an exception
     * ends the wait or when no file has come after SCREENSHOT_WAIT_POLLS polls. The device writes
     * the file itself after the broadcast, so this method polls for it and deletes it once read.
     */
    public static String philipsScreenShot(Context context) {
        String theScreen = "";
        if (DeviceInfo.isPhilips()) {
            // screenShotFile(false) prefers the configured directory. The same full path is sent
            // to the device in the intent, then polled and deleted below, so all three steps use
            // one file.
            String filePath = screenShotFile(false);
            Intent intent = new Intent();
            intent.setAction("php.intent.action.TAKE_SCREENSHOT");
            intent.putExtra("filePath", filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                intent.addFlags(0x01000000);
            }
            context.sendBroadcast(intent);

            try {
                // Blocks the caller until the device has written a file that encodes to a
                // non-empty string, for at most SCREENSHOT_WAIT_POLLS passes. Each pass sleeps 2
                // seconds even after a successful read, so a result costs at least 2 seconds;
                // keep this off the main thread.
                for (int poll = 0; theScreen.equals("") && poll < SCREENSHOT_WAIT_POLLS; poll++) {
                    theScreen = imageToBase64(filePath);
                    Thread.sleep(2000);
                }
                try {
                    File filef = new File(filePath);
                    // Deletion runs after the loop whether or not any content was read.
                    // File.delete returns false rather than throwing when the file is absent, and
                    // that result is not checked.
                    filef.delete();
                } catch (Exception e) {
                    AppLogger.error(TAG, "Error : " + e.getMessage());
                }

            } catch(Exception e) {
                AppLogger.error(TAG, "Error " + e.getMessage());
                theScreen = "";
            }
        }
        return theScreen;
    }

    /**
     * Streams the file through a Base64 encoder in 8 KB chunks instead of loading it whole. It
     * returns "" when the path is not an existing regular file. Base64.DEFAULT wraps its output
     * lines, so the returned text contains line breaks.
     */
    public static String imageToBase64(String imgPath) {
        String imgBase64 = "";
        File file = new File(imgPath);
        if(file.exists() && file.isFile()){
            // The initial buffer size follows the Base64 ratio of 4 output bytes per 3 input
            // bytes. A 3000-byte file gives (3000 << 2) / 3 + 16 = 4016. The line breaks push the
            // real output a little past that, and the stream grows as needed, so this value only
            // reduces regrowth.
            ByteArrayOutputStream os = new ByteArrayOutputStream((int) ((file.length() << 2) / 3 + 16));
            try(InputStream in = new FileInputStream(file); Base64OutputStream base64Out = new Base64OutputStream(os, Base64.DEFAULT)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    base64Out.write(buffer, 0, len);
                }
            } catch (IOException e){
                // An IOException partway through returns "" rather than the partial text already
                // encoded, so callers see the same value as for a missing file.
                AppLogger.error(TAG, "imageToBase64 error : " + e.getMessage());
                return imgBase64;
            }
            // Read only after the Base64 stream is closed, so its last block is written
            imgBase64 = os.toString();
        }
        return imgBase64;
    }

    /**
     * Sends command as a GET path on the local Allnet port through requestQueue and returns before
     * any reply arrives. A reply whose success field reads as "true" is stored in commandResponse,
     * indented by two spaces. Other replies are only logged. getString turns a JSON boolean true
     * into "true", so both the boolean and string forms pass.
     */
    public static void Allnet_command(String command) {
        String ip = App.getStringFromValues(ResourceIds.LOCALHOST_IP);
        String port = App.getStringFromValues(ResourceIds.ALLNET_PORT);
        String url = "http://" + ip + ":" + port + command;
        // The listener and error callbacks run on the main thread, after this method has already
        // returned.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = "";
                            String customStatus = "";
                            // If success is missing, getString throws and error is read into
                            // customStatus instead, leaving status empty so the failure branch
                            // logs it. If error is missing too, that second throw reaches the
                            // outer catch and is logged as an exception.
                            try {
                                status = jsonObject.getString("success");
                            } catch (Exception e) {
                                customStatus = jsonObject.getString("error");
                            }

                            if(!status.equals("true")) {
                                String errorMessage = jsonObject.optString("error");
                                AppLogger.error(TAG, "Allnet command '%s' failed: status: %s (%s)", command, status, customStatus);
                            } else {
                                try {
                                    // toString(2) indents by two spaces per level. If it throws,
                                    // the raw reply text is kept instead.
                                    String slobberedJson = jsonObject.toString(2);
                                    commandResponse = slobberedJson;
                                } catch (JSONException e) {
                                    commandResponse = response;
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.error(TAG, "Allnet command '%s' exception: %s", command, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and HTTP error statuses arrive here. Only the
                        // cause is logged, and commandResponse keeps its previous value.
                        AppLogger.error(TAG, "Allnet command '%s' response error: %s", command, error.getCause());
                    }
                });
        // The tag lets requestQueue.cancelAll("Allnet_command") drop pending requests. Caching is
        // off, so each call reaches the device.
        request.setTag("Allnet_command");
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Follows the same flow as Allnet_command but reads a nested reply, and its outcome only
     * decides which log line is written. This method never writes commandResponse, so
     * getCommandResponse does not reflect it.
     */
    public static void Mimo_command(String command) {
        String ip = App.getStringFromValues(ResourceIds.LOCALHOST_IP);
        String port = App.getStringFromValues(ResourceIds.MIMO_PORT);
        String url = "http://" + ip + ":" + port + command;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The Response field holds JSON text rather than an object, so it is parsed a
                    // second time. A missing Success field counts as "false", and a missing
                    // Message gets a placeholder.
                    JSONObject responseJson = new JSONObject(jsonObject.getString("Response"));
                    String status = responseJson.optString("Success", "false");
                    String message = responseJson.optString("Message", "No message provided");
                    if (!"true".equals(status)) {
                        AppLogger.error(TAG, "Mimo command '%s' failed: %s", command, message);
                    } else {
                        AppLogger.debug(TAG, "Mimo command '%s' success: %s", command, message);
                    }
                } catch (Exception e) {
                    AppLogger.error(TAG, "Mimo command '%s' exception: %s", command, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.error(TAG, "Mimo command '%s' response error: %s", command, error.getCause());
            }
        });
        request.setTag("Mimo_command");
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Synchronous. It opens a TCP socket to the local service, sends the command as one line and
     * reads one JSON line back, all on the calling thread. Android refuses network I/O on the main
     * thread, so call this from a worker thread. Success requires "status" equal to "SUCCESS".
     * Both "status" and "error" must be present, or the reply is dropped and an error is logged.
     */
    public static void Aurora_command(String command) {
        String address = App.getStringFromValues(ResourceIds.LOCALHOST_IP);
        String portStr = App.getStringFromValues(ResourceIds.AURORA_PORT);
        // Integer.valueOf sits outside the try, so a non-numeric port resource throws
        // NumberFormatException out of this method instead of being logged.
        int port = Integer.valueOf(portStr);

        try {
            // Opening the socket blocks until it connects. A refused or unreachable service throws
            // IOException, which the outer catch logs; nothing is stored in that case.
            Socket clientSocket = new Socket(address, port);
            PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

            // With autoflush on, println sends the command and a line separator immediately. The
            // reply is then expected as a single line.
            out.println(command);
            String jsonString = "";
            try {
                jsonString = in.readLine();
                JSONObject jsonObject = new JSONObject(jsonString);

                String status = jsonObject.getString("status");
                String errorCode = jsonObject.getString("error");

                // status must be exactly "SUCCESS". On success, the whole reply object indented by
                // two spaces becomes commandResponse. On failure, commandResponse keeps its
                // previous value.
                if (!status.equals("SUCCESS")) {
                    AppLogger.error(TAG, "Aurora command '%s' failed: status: %s (%s)", command, status, errorCode);
                } else {
                    try {
                        String slobberedJson = jsonObject.toString(2);
                        commandResponse = slobberedJson;
                    } catch (JSONException e) {
                        commandResponse = jsonObject.toString();
                    }
                }

            } catch (Exception e) {
                AppLogger.error(TAG, "Aurora command '%s' exception: %s", command, e.getMessage());
            } finally {
                // The finally block closes the writer, reader and socket even when reading or
                // parsing failed. An IOException while closing is caught by the outer handler and
                // logged as a connection error.
                out.close();
                in.close();
                clientSocket.close();
            }
        } catch (IOException e) {
            AppLogger.error(TAG, "Aurora command '%s' connection error: %s", command, e.getMessage());
        }
    }

    public static void Qbic_command(String url, JSONObject jsonObject, String method) {
        String ip = App.getStringFromValues(ResourceIds.LOCALHOST_IP);
        String port = App.getStringFromValues(ResourceIds.QBIC_PORT);
        String baseUrl = "http://" + ip + ":" + port;

        QbicHelper.Qbic_command(baseUrl + url, jsonObject, method, new QbicHelper.QbicResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String slobberedJson = response.toString(2);
                    commandResponse = slobberedJson;
                } catch (JSONException e) {
                    commandResponse = response.toString();
                }
            }

            @Override
            public void onError(Exception e) {
                commandResponse = e.toString();
            }
        });
    }

    /**
     * Same shape as Qbic_command but on the IAdea port.
     */
    public static void IAdea_command(String url, JSONObject jsonObject, String method) {
        String ip = App.getStringFromValues(ResourceIds.LOCALHOST_IP);
        String port = App.getStringFromValues(ResourceIds.IADEA_PORT);
        String baseUrl = "http://" + ip + ":" + port;

        // The callbacks fill commandResponse exactly as Qbic_command's do. Callers that want the
        // reply, such as deviceInfo, read it afterwards with getCommandResponse.
        IadeaUpdateHelper.IAdea_command(baseUrl + url, jsonObject, method, new IadeaUpdateHelper.IAdeaResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String slobberedJson = response.toString(2);
                    commandResponse = slobberedJson;
                } catch (JSONException e) {
                    commandResponse = response.toString();
                }
            }

            @Override
            public void onError(Exception e) {
                commandResponse = e.toString();
            }
        });
    }

    public static void ProDVX_command(String command) {
        String ip = App.getStringFromValues(ResourceIds.LOCALHOST_IP);
        String port = App.getStringFromValues(ResourceIds.PRODVX_PORT);
        String token = preferenceStore.getValue("prodvx_token");
        if(token == null || token.isEmpty()) {
            token = App.getStringFromValues(ResourceIds.PRODVX_TOKEN);
        }
        String url = "http://" + ip + ":" + port + command + "token=" + token;

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    // Any status other than "OK" reads statustext for the log line. If statustext
                    // is missing, that read throws and the outer catch logs an exception instead.
                    if (!status.equals("OK")) {
                        String errorCode = jsonObject.getString("statustext");
                        AppLogger.error(TAG, "ProDVX command '%s' failed: status: %s (%s)", command, status, errorCode);
                    } else {
                        // A successful reply to any command whose text contains getDeviceInfo also
                        // records the LED controller type on DeviceInfo. "TypeOLD" is recorded
                        // when the reply has no ledControllerType. deviceInfo's report prints this
                        // value later.
                        if (command.contains("getDeviceInfo")) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            if (jsonObject.has("ledControllerType")) {
                                String ledControllerType = jsonObject.getString("ledControllerType");
                                deviceInfo.setProDVXLedType(ledControllerType);
                                AppLogger.info(TAG, "ProDVX command '%s' ledControllerType: %s", command, ledControllerType);
                            } else {
                                deviceInfo.setProDVXLedType("TypeOLD");
                                AppLogger.info(TAG, "ProDVX command '%s' ledControllerType: TypeOLD", command);
                            }
                        }
                        try {
                            String slobberedJson = jsonObject.toString(2);
                            commandResponse = slobberedJson;
                        } catch (JSONException e) {
                            commandResponse = response;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.error(TAG, "ProDVX command '%s' exception: %s", command, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.error(TAG, "ProDVX command '%s' response error: %s", command, error.getCause());
            }
        });
        request.setTag("ProDVX_command");
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    public static void Philips_command(String command, String body) {
        return;
    }

    /**
     * Sleeps 100 ms, then returns whatever commandResponse holds at that moment. No request is
     * awaited, so a reply that arrives later is not in the returned value, which may come from an
     * earlier command or be null. An exception during the sleep is swallowed.
     */
    public static String getCommandResponse() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        return commandResponse;
    }

    /**
     * Builds a plain-text report with APPLICATION, NETWORK, DEVICE and ENVIRONMENT sections, in
     * that order, from DeviceInfo, preferences and Build. With technicalMode true it appends a
     * MANUFACTURER SDK / API block to ENVIRONMENT that queries board SDKs, local services and
     * shell tools. On Aurora boards that block calls Aurora_command, which does socket I/O on the
     * calling thread. A null technicalMode throws when it is unboxed.
     */
    public static String deviceInfo(Context context, Boolean technicalMode) {

        DeviceInfo deviceInfo = new DeviceInfo();

        // The uptime value is wrapped in a Joda DateTime and printed as HH:mm:ss in the default
        // time zone.
        DateTime uptime = new DateTime(deviceInfo.getSystemUptime());
        DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm:ss");
        String uptimeString = uptime.toString(fmt);

        String deviceId = "n/a";
        String deviceType = "";
        String manufacturer = "";
        String model = "";
        String brand = "";
        String firmwareVersion = "";
        String deviceName = "";
        String board = "";
        String hardwareDetails = "";
        String touchScreen = "";
        Boolean tvDevice = false;
        Boolean rootAccess = false;
        Integer openGlVersion = App.openGLVersion();
        String scannerExists = "";
        boolean nfcExists = false;
        boolean nfcEnabled = false;
        String nfcFeatures = "";
        String usbCardExists = "";
        String screensize = DeviceInfo.getScreenSize();

        String networkInfo = "";
        // Without an IP address, the NETWORK section is just "No network connection". The
        // broadcast address, virtual network, brand and license lines appear only when an IP is
        // known.
        if(DeviceIdHelper.getIpAddress() == null) networkInfo = "No network connection";
        else {
            networkInfo = "IP address: " + DeviceIdHelper.getIpAddress();
            networkInfo += "\nBroadcast address: " + DeviceIdHelper.getBroadcastAddress();
            networkInfo += "\nVirtual network: " + deviceInfo.getVirtualNetwork();
            networkInfo += "\nVirtual brand: " + deviceInfo.getVirtualBrand() + " (" + deviceInfo.getVirtualBrandUrl() + ")";
            // getLicenseStatus turns the expiry string into one of: not set, expired on ...,
            // expires on ..., perpetual, or an empty string when the date cannot be parsed.
            networkInfo += "\nLicense : " + Utils.getLicenseStatus(deviceInfo.getDeviceLicenseExpire());
        }

        tvDevice = DeviceInfo.isTV();
        touchScreen = DeviceInfo.hasTouchScreen();
        usbCardExists = DeviceInfo.getUsbCardExists();
        rootAccess = DeviceInfo.hasRootAccess();
        // Newland devices report "Newland" here without consulting getScannerExists.
        scannerExists = DeviceInfo.isNewland() ? "Newland" : DeviceInfo.getScannerExists();

        deviceId = DeviceIdHelper.getDeviceId();

        firmwareVersion = DeviceInfo.getFirmwareVersion();
        deviceName = DeviceInfo.getDeviceProductName();
        board = DeviceInfo.getDeviceBoard();
        hardwareDetails = DeviceInfo.getDeviceHardware() + " " + DeviceInfo.getDeviceCpuAbi() + " " + DeviceInfo.getDeviceCpuCores() + " cores";
        deviceType = deviceInfo.getDeviceType();
        model = DeviceInfo.getDeviceModel();
        brand = deviceInfo.getDeviceBrand();
        manufacturer = deviceInfo.getDeviceManufacturer();
        nfcExists = DeviceInfo.getNfcExists();
        nfcEnabled = DeviceInfo.getNfcEnabled();
        nfcFeatures = DeviceInfo.getNfcFeatures();

        String nfcSerial = "no";
        // nfcSerial starts as "yes " and gains one tag for each predicate that matches. A device
        // matching two predicates shows both, for example "yes (TQ2)(Lztek)".
        if(DeviceInfo.isNFC_serial()) {
            nfcSerial = "yes ";
            nfcSerial += DeviceInfo.isTQ2() ? "(TQ2)" : "";
            nfcSerial += DeviceInfo.isLztekDevice() ? "(Lztek)" : "";
            nfcSerial += DeviceInfo.isPortworldYcle101Device() ? "(YC-LE101)" : "";
            nfcSerial += DeviceInfo.isBecotT2() ? "(BecotT2)" : "";
            nfcSerial += DeviceInfo.isELC_NFC() ? "(ELC)" : "";
        }

        // The arguments line up one-to-one with the 22 placeholders, so a new line needs its value
        // at the same position. OpenGL ES is printed in hex: 196610 shows as 0x30002.
        String info = String.format("Device Id: %s\n" +
                "Device type: %s\n" +
                "Manufacturer: %s\n" +
                "Model: %s\n" +
                "Brand: %s\n" +
                "Firmware: %s\n" +
                "Product name: %s\n" +
                "Board: %s\n" +
                "Hardware: %s\n" +
                "TV device: %b\n" +
                "Screen size: %s\n" +
                "Touch screen: %s\n" +
                "Root access: %b\n" +
                "OpenGL ES: 0x%x\n" +
                "Serial card reader: %s\n" +
                "USB card reader: %s\n" +
                "Scanner exists: %s\n" +
                "NFC exists: %b\n" +
                "NFC enabled: %b\n" +
                "NFC features: %s\n" +
                "LCD control: %b\n" +
                "LED lights: %b ",
            deviceId, deviceType, manufacturer, model, brand, firmwareVersion, deviceName, board, hardwareDetails, tvDevice, screensize, touchScreen, rootAccess, openGlVersion, nfcSerial, usbCardExists, scannerExists, nfcExists, nfcEnabled, nfcFeatures, DeviceInfo.hasScreenControl(), DeviceInfo.hasLEDLight());

        // The format string ends with a space and no newline. The tags added from here on
        // therefore attach to the LED lights line and run together when a device matches several
        // predicates.
        if(DeviceInfo.isPhilips()) info = info.concat("(Philips)");

        // MANUFACTURER SDK / API INTERFACES
        if(DeviceInfo.isProDVX()) {
            info = info + "(ProDVX " + deviceInfo.getProDVXLedType() + " )";
        }
        if(DeviceInfo.isProDVXSerialUSB()) {
            info = info + "(ProDVX PogoLED)";
        }
        if(DeviceInfo.isIAdea()) {
            info = info + "(IAdea)";
        }
        if(DeviceInfo.isAurora()) {
            info = info + "(Aurora Multimedia)";
        }
        if(DeviceInfo.isQbic()) {
            info = info + "(Qbic Technology)";
        }
        if(DeviceInfo.isAllnet_led()) {
            info = info + "(ALLNET)";
        }
        if(DeviceInfo.isMimo_led_api()) {
            info = info + "(Mimo web service)";
        }
        if(DeviceInfo.isMimo_led_sdk()) {
            info = info + "(Mimo library)";
        }
        if(DeviceInfo.isSysfs_led()) {
            info = info + "(Android sysfs)";
        }
        if(DeviceInfo.isLztekDevice()) {
            info = info + "(Lztek GPIO)";
        }
        if(DeviceInfo.isGloryStar()) {
            info = info + "(GloryStar)";
        }
        if(DeviceInfo.hasADW_socket()) {
            info = info + "(ADW socket)";
        }
        if(DeviceInfo.isYfDevice()) {
            info = info + "(YF SDK)";
        }
        if(DeviceInfo.isMilesight()) {
            info = info + "(Milesight)";
        }
        if(DeviceInfo.isDatalogic()) {
            info = info + "(Datalogic)";
        }
        if(DeviceInfo.isElo() && DeviceInfo.hasElo_led() > 0) {
            info = info + "(JalmeTro with EdgeConnect " + DeviceInfo.hasElo_led() + " LEDs)";
        }
        if(DeviceInfo.isSunmi_led()) {
            info = info + "(Sunmi 7-color LED)";
        }
        if(DeviceInfo.isPretech_led()) {
            info = info + "(Pretech 7-color LED)";
        }

        // SERIAL SETTINGS
        if(DeviceInfo.isShimeta()) {
            // For these serial boards, a non-empty preference wins and is labelled configured. A
            // missing or empty one falls back to the resource default, labelled default. The
            // board's baud-rate resource follows in either case.
            String userShimetaSerial = preferenceStore.getValue("shimeta_serial");
            String shimetaSerial = "";
            if(userShimetaSerial != null && !userShimetaSerial.isEmpty()) {
                shimetaSerial = userShimetaSerial + " configured";
            } else {
                shimetaSerial = App.getStringFromValues(ResourceIds.SHIMETA_SERIAL) + " default";
            }
            info = info + "(Shimeta serial " + shimetaSerial + " " + App.getStringFromValues(ResourceIds.SHIMETA_SERIAL_BAUD_RATE) + ")";
        }
        if(DeviceInfo.isTQ2()) {
            String userTQ2Serial = preferenceStore.getValue("rockchip_serial");
            String tq2Serial = "";
            if(userTQ2Serial != null && !userTQ2Serial.isEmpty()) {
                tq2Serial = userTQ2Serial + " configured";
            } else {
                tq2Serial = App.getStringFromValues(ResourceIds.TQ2_SERIAL) + " default";
            }
            info = info + "(TQ2 serial " + tq2Serial + " " + App.getStringFromValues(ResourceIds.TQ2_SERIAL_BAUD_RATE) + ")";
        }
        if(DeviceInfo.isZcDevice()) {
            // TQ2 and ZC both read the rockchip_serial preference, so one stored value feeds both
            // labels.
            String userZcSerial = preferenceStore.getValue("rockchip_serial");
            String zcSerial = "";
            if(userZcSerial != null && !userZcSerial.isEmpty()) {
                zcSerial = userZcSerial + " configured";
            } else {
                zcSerial = App.getStringFromValues(ResourceIds.ZC_SERIAL) + " default";
            }
            info = info + "(ZC serial OS-HHLED-A " + zcSerial + " " + App.getStringFromValues(ResourceIds.ZC_SERIAL_BAUD_RATE) + ")";
        }

        // Port choice runs in this order: the rockchip_serial preference, then Swedx, YS (except
        // YC-103RT), YC-LE101, YC-103RT, and finally the Rockchip default. Only the preference and
        // default branches mention a baud rate in the label.
        if(DeviceInfo.isRockchip_serial()) {
            String userRockchipSerial = preferenceStore.getValue("rockchip_serial");
            String rockchipSerial = "";
            String usedPort;
            String usedBaud;

            // Check serial port module
            if(userRockchipSerial != null && !userRockchipSerial.isEmpty()) {
                usedPort = userRockchipSerial;
                rockchipSerial = userRockchipSerial + " configured" + " " + App.getStringFromValues(ResourceIds.ROCKCHIP_SERIAL_BAUD_RATE);
            } else if(DeviceInfo.isSwedx()) {
                usedPort = App.getStringFromValues(ResourceIds.SWEDX_SERIAL);
                rockchipSerial = usedPort + " SWEDX";
            } else if(DeviceInfo.isYsDevice() && !DeviceInfo.isPortworldYc103rtDevice()) {
                usedPort = App.getStringFromValues(ResourceIds.YS_SERIAL);
                rockchipSerial = usedPort + " YS";
            } else if(DeviceInfo.isPortworldYcle101Device()) {
                usedPort = App.getStringFromValues(ResourceIds.PORTWORLD_YCLE101_SERIAL);
                rockchipSerial = usedPort + " YC-LE101";
            } else if(DeviceInfo.isPortworldYc103rtDevice()) {
                usedPort = App.getStringFromValues(ResourceIds.PORTWORLD_YC103RT_SERIAL);
                rockchipSerial = usedPort + " YC-103TR";
            } else {
                usedPort = App.getStringFromValues(ResourceIds.ROCKCHIP_SERIAL);
                usedBaud = App.getStringFromValues(ResourceIds.ROCKCHIP_SERIAL_BAUD_RATE);
                rockchipSerial = usedPort + " default " + usedBaud;
            }

            // check serial port exists
            if(!pathExists(usedPort)) {
                // When the chosen port path does not exist, the TouchWo port and baud replace it,
                // whichever branch chose it, and the label switches to TouchWo.
                usedPort = App.getStringFromValues(ResourceIds.TOUCHWO_SERIAL);
                usedBaud = App.getStringFromValues(ResourceIds.TOUCHWO_SERIAL_BAUD_RATE);
                rockchipSerial = usedPort + " TouchWo " + usedBaud;
                // Check touchWo exists
                if(!pathExists(usedPort)) {
                }
            }
            info = info + "(Rockchip serial " + rockchipSerial + ")";
        }

        // The 7-color label appears only when the RGB predicate is false, so an RGB board shows
        // only the RGB label below.
        if(DeviceInfo.isRockchip_jnielc() && !DeviceInfo.isRockchip_jnielcRGB()) {
            info = info + "(Rockchip jnielc 7 color)";
        }

        if(DeviceInfo.isRockchip_jnielcRGB()) {
            info = info + "(Rockchip jnielc RGB)";
        }

        if(DeviceInfo.isRockchip_zigbee_socket()) {
            info = info + "(Rockchip zigbee socket)";
        }

        if(DeviceInfo.isAispeech()) {
            info = info + "(AISpeech on/off)";
        }

        if(DeviceInfo.isAispeechRGB()) {
            info = info + "(AISpeech RGB)";
        }

        if(DeviceInfo.isYx_led()) {
            info = info + "(Yuxian yx_led)";
        }

        if(DeviceInfo.isYx_led3color()) {
            info = info + "(Yuxian 3 color)";
        }

        // Interval preferences are printed as stored, so an unset value appears as the text null.
        String ledOnInterval = preferenceStore.getValue("led_on_interval");
        info = info + "\nLED ON interval: " + ledOnInterval;
        String screenOnInterval = preferenceStore.getValue("screen_on_interval");
        info = info + "\nScreen ON interval: " + screenOnInterval;

        String screenReverseOrientation = preferenceStore.getValue("screen_reverse_orientation");
        if(screenReverseOrientation != null && !screenReverseOrientation.isEmpty()) {
            // Only "1" reads as yes; any other non-empty value prints no. A missing or empty value
            // leaves the line out.
            screenReverseOrientation = screenReverseOrientation.equals("1") ? "yes" : "no";
            info = info + "\nScreen reverse orientation: " + screenReverseOrientation;
        }

        DeviceInfo.hasSecondScreen();
        String displays = "\nNumber of screens: " + deviceInfo.getNumberOfScreens();
        String screen2Rotation = preferenceStore.getValue("screen_2_rotation");
        if(screen2Rotation != null && !screen2Rotation.isEmpty()) {
            displays += "\nScreen 2 rotation: " + screen2Rotation;
            // Maps stored codes to degrees: "0" is 0, "1" is 90, "2" is 180 and "3" is 270, while
            // "-1" prints as ignored. Any other value is printed without a suffix.
            switch(screen2Rotation) {
                case "0":
                    displays += " (0 degrees)";
                    break;
                case "1":
                    displays += " (90 degrees)";
                    break;
                case "2":
                    displays += " (180 degrees)";
                    break;
                case "3":
                    displays += " (270 degrees)";
                    break;
                case "-1":
                    displays += " (ignored)";
                    break;
                default:
                    break;
            }
        }

        // The report shows the same token ProDVX_command would use: the preference first, then the
        // resource default.
        if(DeviceInfo.isProDVX()) {
            String prodvxToken = preferenceStore.getValue("prodvx_token");
            if(prodvxToken == null || prodvxToken.isEmpty()) {
                prodvxToken = App.getStringFromValues(ResourceIds.PRODVX_TOKEN);
            }
            displays += "\nProDVX API token: " + prodvxToken;
        }

        info = info + displays;

        String applicationInfo = "Version: Tiger v" + deviceInfo.getVersionName() + " (build " + deviceInfo.getVersionCode() + ")\n";
        applicationInfo += "Build: RELEASE - signed by Example Signage Ltd\n";
        // Each timestamp is shown as a Joda DateTime in ISO form, or as "never" when it equals 0.
        applicationInfo += "Current time: " + (Utils.getCurrentUnixTimestamp() == 0 ? "never" : new DateTime(Utils.getCurrentUnixTimestamp()).toString()) + "\n";
        applicationInfo += "Last startup: " + (deviceInfo.getLastAppStartup() == 0 ? "never" : new DateTime(deviceInfo.getLastAppStartup()).toString()) + "\n";
        applicationInfo += "Last database: " + (deviceInfo.getLastDbUpdateTime() == 0 ? "never" : new DateTime(deviceInfo.getLastDbUpdateTime()).toString()) + "\n";
        applicationInfo += "Last App update: " + (deviceInfo.getLastAppUpdate() == 0 ? "never" : new DateTime(deviceInfo.getLastAppUpdate()).toString());

        // The download type and folder come from App. On API 33 and up this is the same folder
        // screenShotFile saves into.
        String environmentInfo = "";
        environmentInfo = environmentInfo + "Android APK: " + Build.VERSION.SDK_INT +
                "\nAndroid codename: " + Build.VERSION.CODENAME +
                "\nAndroid release: " + Build.VERSION.RELEASE +
                "\nUptime: " + uptimeString +
                "\nHTTP server port: " + deviceInfo.getHttpServerPort() +
                "\nLog folder: " + App.getLogFolderPath() +
                "\nDownload type: " + App.getDownloadDirectoryType() +
                "\nDownload folder: " + App.getDownloadDirectoryPath() + "\n";

        // Everything in this block runs only in technical mode and is appended to ENVIRONMENT
        // under its own heading. Each board block is bracketed by matching marker lines.
        if(technicalMode) {
            String manufacturerInfo = "";
            if(DeviceInfo.isDatalogic()) {
                manufacturerInfo = manufacturerInfo + DatalogicHardwareManager.getInstance().getDeviceInfo();
            }

            if(DeviceInfo.isProDVX()) {
                manufacturerInfo = manufacturerInfo + "--- ProDVX API ---\n";
                ProDVX_command("/v1/getDeviceInfo?");
                ProDVX_command("/v1/getDeviceInfo?");
                // The reply is read through getCommandResponse, so this line shows whatever
                // commandResponse holds 100 ms after the requests were queued.
                manufacturerInfo = manufacturerInfo + "getDeviceInfo : " + Utils.getCommandResponse() + "\n";
                manufacturerInfo = manufacturerInfo + "--- ProDVX API ---\n";
            }

            if(DeviceInfo.isIAdea()) {
                manufacturerInfo = manufacturerInfo + "--- IAdea API ---\n";

                // IAdea and Qbic queries are asynchronous too. Each line pairs a label with the
                // value getCommandResponse finds 100 ms after that request was queued, and that
                // value can belong to the previous request.
                IAdea_command("/v2/system/modelInfo", new JSONObject(), "GET");
                manufacturerInfo = manufacturerInfo + "modelInfo : " + Utils.getCommandResponse() + "\n";

                IAdea_command("/v2/system/playerInfo", new JSONObject(), "GET");
                manufacturerInfo = manufacturerInfo + "playerInfo : " + Utils.getCommandResponse() + "\n";

                IAdea_command("/v2/system/platformInfo", new JSONObject(), "GET");
                manufacturerInfo = manufacturerInfo + "platformInfo : " + Utils.getCommandResponse() + "\n";

                IAdea_command("/v2/system/firmwareInfo", new JSONObject(), "GET");
                manufacturerInfo = manufacturerInfo + "firmwareInfo : " + Utils.getCommandResponse() + "\n";

                IAdea_command("/v2/app/solutions/list", new JSONObject(), "POST");
                manufacturerInfo = manufacturerInfo + "solutions/list : " + Utils.getCommandResponse() + "\n";

                manufacturerInfo = manufacturerInfo + "--- IAdea API ---\n";
            }

            if(DeviceInfo.isAurora()) {
                manufacturerInfo = manufacturerInfo + "--- Aurora API ---\n";

                // Aurora_command blocks until its socket reply, so each line holds that command's
                // own reply when it succeeded. A failed command leaves the previous value in
                // place, and that value is printed under the new label.
                Utils.Aurora_command("api_version");
                manufacturerInfo = manufacturerInfo + "api_version : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("version");
                manufacturerInfo = manufacturerInfo + "version : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("serial_num");
                manufacturerInfo = manufacturerInfo + "serial_num : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("system_info");
                manufacturerInfo = manufacturerInfo + "system_info : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_machinetype");
                manufacturerInfo = manufacturerInfo + "get_machinetype : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("model");
                manufacturerInfo = manufacturerInfo + "model : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_io 1");
                manufacturerInfo = manufacturerInfo + "get_io 1 : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_io 2");
                manufacturerInfo = manufacturerInfo + "get_io 2 : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_ip 1");
                manufacturerInfo = manufacturerInfo + "get_ip 1 : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_static_ip 1");
                manufacturerInfo = manufacturerInfo + "get_static_ip 1 : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_time");
                manufacturerInfo = manufacturerInfo + "get_time : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_dioportcount");
                manufacturerInfo = manufacturerInfo + "get_dioportcount : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_serialportcount");
                manufacturerInfo = manufacturerInfo + "get_serialportcount : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_netcardcount");
                manufacturerInfo = manufacturerInfo + "get_netcardcount : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_irportcount");
                manufacturerInfo = manufacturerInfo + "get_irportcount : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("list_irgroups");
                manufacturerInfo = manufacturerInfo + "list_irgroups : " + Utils.getCommandResponse() + "\n";

                Utils.Aurora_command("get_sensor");
                manufacturerInfo = manufacturerInfo + "get_sensor : " + Utils.getCommandResponse() + "\n";

                manufacturerInfo = manufacturerInfo + "--- Aurora API ---\n";
            }

            if(DeviceInfo.isQbic()) {
                manufacturerInfo = manufacturerInfo + "--- Qbic API ---\n";

                Utils.Qbic_command("/v1/info", new JSONObject(), "GET");
                manufacturerInfo = manufacturerInfo + "info : " + Utils.getCommandResponse() + "\n";

                Utils.Qbic_command("/v1/led", new JSONObject(), "GET");
                manufacturerInfo = manufacturerInfo + "led : " + Utils.getCommandResponse() + "\n";

                Utils.Qbic_command("/v1/settings", new JSONObject(), "GET");
                manufacturerInfo = manufacturerInfo + "settings : " + Utils.getCommandResponse() + "\n";

                manufacturerInfo = manufacturerInfo + "--- Qbic API ---\n";
            }

            if(DeviceInfo.isAllnet()) {
            }

            if(DeviceInfo.isAopen()) {
            }

            if(DeviceInfo.isShimeta()) {
                manufacturerInfo = manufacturerInfo + "--- SMDT SDK ---\n";
                manufacturerInfo = manufacturerInfo + "Board type: : " + ShimetaHelper.getSmdt().info_getBoardType() + "\n";
                manufacturerInfo = manufacturerInfo + "Model type : " + ShimetaHelper.getSmdt().info_getModel() + "\n";
                manufacturerInfo = manufacturerInfo + "Factory : " + ShimetaHelper.getSmdt().info_getFactoryCompany() + "\n";
                manufacturerInfo = manufacturerInfo + "Serial number : " + ShimetaHelper.getSmdt().info_getSerialNumber() + "\n";
                manufacturerInfo = manufacturerInfo + "API version : " + ShimetaHelper.getSmdt().info_getApiVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Software version : " + ShimetaHelper.getSmdt().info_getSoftwareVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Hardware version : " + ShimetaHelper.getSmdt().info_getHardwareVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Kernel version : " + ShimetaHelper.getSmdt().info_getKernelVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "MCU version : " + ShimetaHelper.getSmdt().info_getMCUVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "NPU version : " + ShimetaHelper.getSmdt().info_getNPUVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Security version : " + ShimetaHelper.getSmdt().info_getSecurityVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "WebView version : " + ShimetaHelper.getSmdt().info_getWebViewVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Firmware version : " + RockchipHelper.getYfapi().yfgetFirmwareVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Build date : " + RockchipHelper.getYfapi().yfgetBuildDate() + "\n";
                manufacturerInfo = manufacturerInfo + "Display parameters : " + ShimetaHelper.getSmdt().disp_getDispParams() + "\n";
                manufacturerInfo = manufacturerInfo + "Display density : " + ShimetaHelper.getSmdt().disp_getDisplayDensity() + "\n";
                manufacturerInfo = manufacturerInfo + "Display rotation : " + ShimetaHelper.getSmdt().disp_getDisplayRotation(0) + "\n";
                manufacturerInfo = manufacturerInfo + "Display overscan : " + Arrays.toString(ShimetaHelper.getSmdt().disp_getDisplayOverScan(0)) + "\n";
                manufacturerInfo = manufacturerInfo + "Screen width : " + ShimetaHelper.getSmdt().disp_getScreenWidth(0) + "\n";
                manufacturerInfo = manufacturerInfo + "Screen height : " + ShimetaHelper.getSmdt().disp_getScreenHeight(0) + "\n";
                manufacturerInfo = manufacturerInfo + "LCD backlight : " + ShimetaHelper.getSmdt().disp_getLcdBackLight(0) + "\n";
                manufacturerInfo = manufacturerInfo + "LCD backlight status : " + ShimetaHelper.getSmdt().disp_getLcdBackLightEnable(0) + "\n";
                manufacturerInfo = manufacturerInfo + "LCD PWM frequency : " + ShimetaHelper.getSmdt().disp_getLcdPwmFrequency(0) + "\n";
                manufacturerInfo = manufacturerInfo + "LCD brightness values : " + ShimetaHelper.getSmdt().disp_getLcdBackLightMaxMin(0, "min") + " - " + ShimetaHelper.getSmdt().disp_getLcdBackLightMaxMin(0, "max") + "\n";
                manufacturerInfo = manufacturerInfo + "RAM size : " + ShimetaHelper.getSmdt().info_getTotalMemory() + "\n";
                manufacturerInfo = manufacturerInfo + "Internal storage : " + ShimetaHelper.getSmdt().info_getTotalStorage() + "\n";
                manufacturerInfo = manufacturerInfo + "Available storage : " + ShimetaHelper.getSmdt().info_getAvailStorage() + "\n";
                manufacturerInfo = manufacturerInfo + "Internal SD path : " + RockchipHelper.getYfapi().yfgetInternalSDPath() + "\n";
                manufacturerInfo = manufacturerInfo + "Device temperature : " + ShimetaHelper.getSmdt().info_getDeviceTemperature() + "\n";
                manufacturerInfo = manufacturerInfo + "CPU temperature : " + ShimetaHelper.getSmdt().info_getCpuTemperature() + "\n";
                manufacturerInfo = manufacturerInfo + "CPU frequency : " + ShimetaHelper.getSmdt().info_getCpuFrequency() + "\n";
                manufacturerInfo = manufacturerInfo + "CPU usage : " + ShimetaHelper.getSmdt().info_getCpuUsage() + "\n";
                manufacturerInfo = manufacturerInfo + "Face recognition : " + ShimetaHelper.getSmdt().info_getFaceDetectSupport() + "\n";
                manufacturerInfo = manufacturerInfo + "Boot logo : " + ShimetaHelper.getSmdt().disp_getBootLogo() + "\n";
                manufacturerInfo = manufacturerInfo + "Boot animation : " + ShimetaHelper.getSmdt().disp_getBootAnimation() + "\n";
                manufacturerInfo = manufacturerInfo + "--- SMDT SDK ---\n";
            }

            if(DeviceInfo.isPhilips()) {
                manufacturerInfo = manufacturerInfo + "";
            }

            if(DeviceInfo.isAispeech() || DeviceInfo.isAispeechRGB()) {
                manufacturerInfo = manufacturerInfo + "--- AISpeech SDK ---\n";
                android.app.AispeechManager licensingService = AispeechHelper.getAispeechManager();
                manufacturerInfo = manufacturerInfo + "Site Code : " + licensingService.getSiteCode() + "\n";
                manufacturerInfo = manufacturerInfo + "--- AISpeech SDK ---\n";
            }

            if(DeviceInfo.isRockchip_356x() && !DeviceInfo.isShimeta()) {
                manufacturerInfo = manufacturerInfo + "--- Rockchip 356x SDK ---\n";
                manufacturerInfo = manufacturerInfo + "Serial number : " + RockchipHelper.getYfapi().yfgetSerialNumber() + "\n";
                manufacturerInfo = manufacturerInfo + "API version : " + RockchipHelper.getYfapi().yfgetAPIVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Firmware version : " + RockchipHelper.getYfapi().yfgetFirmwareVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Build date : " + RockchipHelper.getYfapi().yfgetBuildDate() + "\n";
                manufacturerInfo = manufacturerInfo + "Screen width : " + RockchipHelper.getYfapi().yfgetScreenWidth() + "\n";
                manufacturerInfo = manufacturerInfo + "Screen height : " + RockchipHelper.getYfapi().yfgetScreenHeight() + "\n";
                manufacturerInfo = manufacturerInfo + "RAM size : " + RockchipHelper.getYfapi().yfgetRAMSize() + "\n";
                manufacturerInfo = manufacturerInfo + "Internal storage : " + RockchipHelper.getYfapi().yfgetInternalStorageMemory() + "\n";
                manufacturerInfo = manufacturerInfo + "Available storage : " + RockchipHelper.getYfapi().yfgetAvailableInternalMemorySize() + "\n";
                manufacturerInfo = manufacturerInfo + "Internal SD path : " + RockchipHelper.getYfapi().yfgetInternalSDPath() + "\n";
                manufacturerInfo = manufacturerInfo + "--- Rockchip 356x SDK ---\n";
            }

            if(DeviceInfo.isYfDevice()) {
                manufacturerInfo = manufacturerInfo + "--- YF SDK ---\n";
                // The YF block reads through the Android 10 helper, while the show, hide and
                // screen paths in this class use YfAndroid13Helper.
                manufacturerInfo = manufacturerInfo + "Serial number : " + YfAndroid10Helper.getInstance().getSerialNumber() + "\n";
                manufacturerInfo = manufacturerInfo + "Device model : " + YfAndroid10Helper.getInstance().yfgetAndroidDeviceModel() + "\n";
                manufacturerInfo = manufacturerInfo + "Android version : " + YfAndroid10Helper.getInstance().yfgetAndroidVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "OS version : " + YfAndroid10Helper.getInstance().getOsVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Kernel version : " + YfAndroid10Helper.getInstance().yfgetKernelVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Firmware version : " + YfAndroid10Helper.getInstance().yfgetFirmwareVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Build date : " + YfAndroid10Helper.getInstance().yfgetBuildDate() + "\n";
                manufacturerInfo = manufacturerInfo + "Screen width : " + YfAndroid10Helper.getInstance().yfgetScreenWidth() + "\n";
                manufacturerInfo = manufacturerInfo + "Screen height : " + YfAndroid10Helper.getInstance().yfgetScreenHeight() + "\n";
                manufacturerInfo = manufacturerInfo + "RAM size : " + YfAndroid10Helper.getInstance().yfgetRAMSize() + "\n";
                manufacturerInfo = manufacturerInfo + "Internal storage : " + YfAndroid10Helper.getInstance().yfgetInternalStorageMemory() + "\n";
                manufacturerInfo = manufacturerInfo + "Available storage : " + YfAndroid10Helper.getInstance().yfgetAvailableInternalMemorySize() + "\n";
                manufacturerInfo = manufacturerInfo + "Internal SD path : " + YfAndroid10Helper.getInstance().yfgetInternalSDPath() + "\n";
                manufacturerInfo = manufacturerInfo + "SD path : " + YfAndroid10Helper.getInstance().yfgetSDPath() + "\n";
                manufacturerInfo = manufacturerInfo + "USB path : " + YfAndroid10Helper.getInstance().yfgetUsbPath() + "\n";
                manufacturerInfo = manufacturerInfo + "Current network type : " + YfAndroid10Helper.getInstance().yfgetCurrentNetType() + "\n";
                manufacturerInfo = manufacturerInfo + "Ethernet MAC address : " + YfAndroid10Helper.getInstance().yfgetEthMacAddress() + "\n";
                manufacturerInfo = manufacturerInfo + "IP address : " + YfAndroid10Helper.getInstance().yfgetIpAddress() + "\n";
                manufacturerInfo = manufacturerInfo + "NTP Time Server : " + YfAndroid10Helper.getInstance().getNtpTimeServer() + "\n";
                manufacturerInfo = manufacturerInfo + "--- YF SDK ---\n";
            }

            if(DeviceInfo.isYuxian()) {
                manufacturerInfo = manufacturerInfo + "--- YX SDK ---\n";
                manufacturerInfo = manufacturerInfo + "Device Mac address : " + YxHelper.getYxManager().getDeviceMacaddress() + "\n";
                manufacturerInfo = manufacturerInfo + "Net Mask : " + YxHelper.getYxManager().getNetMask() + "\n";
                manufacturerInfo = manufacturerInfo + "Gateway : " + YxHelper.getYxManager().getGateway() + "\n";
                manufacturerInfo = manufacturerInfo + "IP Address : " + YxHelper.getYxManager().getIpAddress() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Dns 1 : " + YxHelper.getYxManager().getEthDns1() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Dns 2 : " + YxHelper.getYxManager().getEthDns2() + "\n";
                manufacturerInfo = manufacturerInfo + "Display Dpi : " + YxHelper.getYxManager().getDpi() + "\n";
                manufacturerInfo = manufacturerInfo + "Display Width : " + YxHelper.getYxManager().getDisplayWidth(App.getContext()) + "\n";
                manufacturerInfo = manufacturerInfo + "Display Height : " + YxHelper.getYxManager().getDisplayHeight(App.getContext()) + "\n";
                manufacturerInfo = manufacturerInfo + "Screen Rotation : " + YxHelper.getYxManager().getScreenRotation() + "\n";
                manufacturerInfo = manufacturerInfo + "Is Backlight On : " + YxHelper.getYxManager().isBacklightOn() + "\n";
                manufacturerInfo = manufacturerInfo + "System Brightness : " + YxHelper.getYxManager().getSystemBrightness() + "\n";
                manufacturerInfo = manufacturerInfo + "Android Module : " + YxHelper.getYxManager().getAndroidModle() + "\n";
                manufacturerInfo = manufacturerInfo + "Telephony Imei : " + YxHelper.getYxManager().getTelephonyImei() + "\n";
                manufacturerInfo = manufacturerInfo + "Android Version : " + YxHelper.getYxManager().getAndroidVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Running Memory : " + YxHelper.getYxManager().getRunningMemory() + "\n";
                manufacturerInfo = manufacturerInfo + "Internal Storage Memory : " + YxHelper.getYxManager().getInternalStorageMemory() + "\n";
                manufacturerInfo = manufacturerInfo + "Kernel Version : " + YxHelper.getYxManager().getKernelVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Android Display : " + YxHelper.getYxManager().getAndroidDisplay() + "\n";
                manufacturerInfo = manufacturerInfo + "CPU Type : " + YxHelper.getYxManager().getCPUType() + "\n";
                manufacturerInfo = manufacturerInfo + "Firmware Date : " + YxHelper.getYxManager().getFirmwareDate() + "\n";
                manufacturerInfo = manufacturerInfo + "API Version : " + YxHelper.getYxManager().getApiVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Serial no : " + YxHelper.getYxManager().getSerialno() + "\n";
                manufacturerInfo = manufacturerInfo + "Sim Serial Number : " + YxHelper.getYxManager().getSimSerialNumber() + "\n";
                manufacturerInfo = manufacturerInfo + "Power On Mode : " + YxHelper.getYxManager().getPowerOnMode() + "\n";
                manufacturerInfo = manufacturerInfo + "Power On Time : " + YxHelper.getYxManager().getPowerOnTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Power Off Time : " + YxHelper.getYxManager().getPowerOffTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Lastest Power On Time : " + YxHelper.getYxManager().getLastestPowerOnTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Lastest Power Off Time : " + YxHelper.getYxManager().getLastestPowerOffTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Is SetPower On Time : " + YxHelper.getYxManager().isSetPowerOnTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Bug Report : " + YxHelper.getYxManager().getBugReport() + "\n";
                manufacturerInfo = manufacturerInfo + "Is Auto Sync Time : " + YxHelper.getYxManager().isAutoSyncTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Default Input Method : " + YxHelper.getYxManager().getDefaultInputMethod() + "\n";
                manufacturerInfo = manufacturerInfo + "CPU Temperature : " + YxHelper.getYxManager().getCPUTemperature() + "\n";
                manufacturerInfo = manufacturerInfo + "Root Status : " + YxHelper.getYxManager().getRootStatus() + "\n";
                manufacturerInfo = manufacturerInfo + "Sensor Report : " + YxHelper.getYxManager().getSensorReport() + "\n";
                manufacturerInfo = manufacturerInfo + "Led 1 Status : " + YxHelper.getYxManager().getLedStatus(1) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 1 Direction : " + YxHelper.getYxManager().getGpioDirection(1) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 1 Value : " + YxHelper.getYxManager().getGpioValue(1) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 2 Direction : " + YxHelper.getYxManager().getGpioDirection(2) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 2 Value : " + YxHelper.getYxManager().getGpioValue(2) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 3 Direction : " + YxHelper.getYxManager().getGpioDirection(3) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 3 Value : " + YxHelper.getYxManager().getGpioValue(3) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 4 Direction : " + YxHelper.getYxManager().getGpioDirection(4) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 4 Value : " + YxHelper.getYxManager().getGpioValue(4) + "\n";
                manufacturerInfo = manufacturerInfo + "--- YX SDK ---\n";
            }

            if(DeviceInfo.isYsDevice()) {
                manufacturerInfo = manufacturerInfo + "--- YS SDK ---\n";
                manufacturerInfo = manufacturerInfo + "Version : " + YsHelper.getYsManager().getVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Current Network Type : " + YsHelper.getYsManager().getCurrentNetType() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Mac address : " + YsHelper.getYsManager().getEthMacAddress() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Mode : " + YsHelper.getYsManager().getEthMode() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Status : " + YsHelper.getYsManager().getEthStatus() + "\n";
                manufacturerInfo = manufacturerInfo + "Net Mask : " + YsHelper.getYsManager().getNetMask() + "\n";
                manufacturerInfo = manufacturerInfo + "Gateway : " + YsHelper.getYsManager().getGateway() + "\n";
                manufacturerInfo = manufacturerInfo + "IP Static Address : " + YsHelper.getYsManager().getStaticEthIPAddress() + "\n";
                manufacturerInfo = manufacturerInfo + "IP DHCP Address : " + YsHelper.getYsManager().getDhcpIpAddress() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Dns 1 : " + YsHelper.getYsManager().getEthDns1() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Dns 2 : " + YsHelper.getYsManager().getEthDns2() + "\n";
                manufacturerInfo = manufacturerInfo + "Home Screen Type : " + YsHelper.getYsManager().getHomeScreenType() + "\n";
                manufacturerInfo = manufacturerInfo + "Secondary Screen Type : " + YsHelper.getYsManager().getSecondaryScreenType() + "\n";
                manufacturerInfo = manufacturerInfo + "Is Backlight On : " + YsHelper.getYsManager().isBacklightOn() + "\n";
                manufacturerInfo = manufacturerInfo + "System Brightness : " + YsHelper.getYsManager().getSystemBrightness() + "\n";
                manufacturerInfo = manufacturerInfo + "Status Bar Hide Status : " + YsHelper.getYsManager().getStatusBar() + "\n";
                manufacturerInfo = manufacturerInfo + "Navigation Bar Hide Status : " + YsHelper.getYsManager().getNavBarHideState() + "\n";
                manufacturerInfo = manufacturerInfo + "Navigation Bar Slide Status : " + YsHelper.getYsManager().isSlideShowNavBarOpen() + "\n";
                manufacturerInfo = manufacturerInfo + "Notification Bar Slide Status : " + YsHelper.getYsManager().isSlideShowNotificationBarOpen() + "\n";
                manufacturerInfo = manufacturerInfo + "Android Module : " + YsHelper.getYsManager().getAndroidModle() + "\n";
                manufacturerInfo = manufacturerInfo + "Android Version : " + YsHelper.getYsManager().getAndroidVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Running Memory : " + YsHelper.getYsManager().getRunningMemory() + "\n";
                manufacturerInfo = manufacturerInfo + "Internal Storage Memory : " + YsHelper.getYsManager().getInternalStorageMemory() + "\n";
                manufacturerInfo = manufacturerInfo + "Kernel Version : " + YsHelper.getYsManager().getKernelVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Android Display : " + YsHelper.getYsManager().getAndroidDisplay() + "\n";
                manufacturerInfo = manufacturerInfo + "CPU Type : " + YsHelper.getYsManager().getCPUType() + "\n";
                manufacturerInfo = manufacturerInfo + "Firmware Version : " + YsHelper.getYsManager().getFirmwareVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Firmware Date : " + YsHelper.getYsManager().getFirmwareDate() + "\n";
                manufacturerInfo = manufacturerInfo + "API Version : " + YsHelper.getYsManager().getApiVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Vendor ID : " + YsHelper.getYsManager().getVendorID() + "\n";
                manufacturerInfo = manufacturerInfo + "Serial No : " + YsHelper.getYsManager().getSn() + "\n";
                manufacturerInfo = manufacturerInfo + "SD Card Path : " + YsHelper.getYsManager().getSDcardPath() + "\n";
                manufacturerInfo = manufacturerInfo + "USB Storage Path : " + YsHelper.getYsManager().getUSBStoragePath(0) + "\n";
                manufacturerInfo = manufacturerInfo + "UART Path : " + YsHelper.getYsManager().getUartPath("ttyS0") + "\n";
                manufacturerInfo = manufacturerInfo + "Power On Mode : " + YsHelper.getYsManager().getPowerOnMode() + "\n";
                manufacturerInfo = manufacturerInfo + "Power On Time : " + YsHelper.getYsManager().getPowerOnTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Power Off Time : " + YsHelper.getYsManager().getPowerOffTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Lastest Power On Time : " + YsHelper.getYsManager().getLastestPowerOnTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Lastest Power Off Time : " + YsHelper.getYsManager().getLastestPowerOffTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Is SetPower On Time : " + YsHelper.getYsManager().isSetPowerOnTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Is Auto Sync Time : " + YsHelper.getYsManager().isAutoSyncTime() + "\n";
                manufacturerInfo = manufacturerInfo + "Default Input Method : " + YsHelper.getYsManager().getDefaultInputMethod() + "\n";
                manufacturerInfo = manufacturerInfo + "CPU Temperature : " + YsHelper.getYsManager().getCPUTemperature() + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 1 Direction : " + YsHelper.getYsManager().getGpioDirection(1) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 1 Value : " + YsHelper.getYsManager().getGpioValue(1) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 2 Direction : " + YsHelper.getYsManager().getGpioDirection(2) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 2 Value : " + YsHelper.getYsManager().getGpioValue(2) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 3 Direction : " + YsHelper.getYsManager().getGpioDirection(3) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 3 Value : " + YsHelper.getYsManager().getGpioValue(3) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 4 Direction : " + YsHelper.getYsManager().getGpioDirection(4) + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO 4 Value : " + YsHelper.getYsManager().getGpioValue(4) + "\n";
                manufacturerInfo = manufacturerInfo + "--- YS SDK ---\n";
            }

            // Only this technical block catches exceptions. An exception stops its remaining
            // lines, and its message is added to the report instead of ending the whole method.
            if(DeviceInfo.isSunmi()) {
                manufacturerInfo = manufacturerInfo + "--- Sunmi Customer SDK ---\n";
                try {
                    manufacturerInfo = manufacturerInfo + "API Version : " + SunmiController.getInstance().getApi().getDeviceInfo().getSerialNo() + "\n";
                    manufacturerInfo = manufacturerInfo + "SDK Version : " + SunmiController.getInstance().getApi().getDeviceInfo().getSDKVersion() + "\n";
                    manufacturerInfo = manufacturerInfo + "Serial No : " + SunmiController.getInstance().getApi().getDeviceInfo().getSerialNo() + "\n";
                    manufacturerInfo = manufacturerInfo + "Manufacture : " + SunmiController.getInstance().getApi().getDeviceInfo().getManufacture() + "\n";
                    manufacturerInfo = manufacturerInfo + "Model : " + SunmiController.getInstance().getApi().getDeviceInfo().getModel() + "\n";
                    manufacturerInfo = manufacturerInfo + "Android OS Version : " + SunmiController.getInstance().getApi().getDeviceInfo().getAndroidOSVersion() + "\n";
                    manufacturerInfo = manufacturerInfo + "Android Kernel Version : " + SunmiController.getInstance().getApi().getDeviceInfo().getAndroidKernelVersion() + "\n";
                    manufacturerInfo = manufacturerInfo + "ROM Version : " + SunmiController.getInstance().getApi().getDeviceInfo().getROMVersion() + "\n";
                    manufacturerInfo = manufacturerInfo + "Firmware Version : " + SunmiController.getInstance().getApi().getDeviceInfo().getFirmwareVersion() + "\n";
                    manufacturerInfo = manufacturerInfo + "Hardware Version : " + SunmiController.getInstance().getApi().getDeviceInfo().getHardwareVersion() + "\n";
                    manufacturerInfo = manufacturerInfo + "Memory Occupation : " + SunmiController.getInstance().getApi().getDeviceInfo().getMemoryOccupation() + "\n";
                    manufacturerInfo = manufacturerInfo + "MAC Address : " + SunmiController.getInstance().getApi().getDeviceInfo().getMac() + "\n";
                    manufacturerInfo = manufacturerInfo + "Sunmi OS Version : " + SunmiController.getInstance().getApi().getDeviceInfo().getSunmiOsVersion() + "\n";
                    manufacturerInfo = manufacturerInfo + "IP Addresses : " + SunmiController.getInstance().getApi().getDeviceInfo().getIpAddresses() + "\n";
                    manufacturerInfo = manufacturerInfo + "Device Bluetooth MAC Address : " + SunmiController.getInstance().getApi().getDeviceInfo().getDeviceBluetoothMacAddress() + "\n";
                    manufacturerInfo = manufacturerInfo + "Is Financial Device : " + SunmiController.getInstance().getApi().getDeviceInfo().isFinancialDevice() + "\n";
                    manufacturerInfo = manufacturerInfo + "GMS Flag : " + SunmiController.getInstance().getApi().getDeviceInfo().getGmsFlag() + "\n";
                    manufacturerInfo = manufacturerInfo + "Is Inner Scanner Supported : " + SunmiController.getInstance().getApi().getDeviceInfo().isInnerScannerSupported() + "\n";
                    manufacturerInfo = manufacturerInfo + "Is Inner Printer Supported : " + SunmiController.getInstance().getApi().getDeviceInfo().isInnerPrinterSupported() + "\n";
                    manufacturerInfo = manufacturerInfo + "System Build Display ID : " + SunmiController.getInstance().getApi().getDeviceInfo().getSystemBuildDisplayId() + "\n";
                    manufacturerInfo = manufacturerInfo + "IMSI : " + SunmiController.getInstance().getApi().getDeviceInfo().getIMSI() + "\n";
                    manufacturerInfo = manufacturerInfo + "IMEI : " + SunmiController.getInstance().getApi().getDeviceInfo().getIMEI() + "\n";
                    manufacturerInfo = manufacturerInfo + "Brand : " + SunmiController.getInstance().getApi().getDeviceInfo().getBrand() + "\n";
                    manufacturerInfo = manufacturerInfo + "RGB LED Support : " + SunmiController.getInstance().getApi().getDeviceManager().isSupportRgbLed() + "\n";
                    manufacturerInfo = manufacturerInfo + "Screen Brightness : " + SunmiController.getInstance().getApi().getDeviceManager().getScreenBrightness() + "\n";
                    manufacturerInfo = manufacturerInfo + "Minimum Screen Brightness Setting : " + SunmiController.getInstance().getApi().getDeviceManager().getMinimumScreenBrightnessSetting() + "\n";
                    manufacturerInfo = manufacturerInfo + "Maximum Screen Brightness Setting : " + SunmiController.getInstance().getApi().getDeviceManager().getMaximumScreenBrightnessSetting() + "\n";
                    manufacturerInfo = manufacturerInfo + "Is BT Module Enabled : " + SunmiController.getInstance().getApi().getDeviceManager().isBTModuleEnabled() + "\n";
                    manufacturerInfo = manufacturerInfo + "Battery Capacity : " + SunmiController.getInstance().getApi().getDeviceRunningInfo().getBatteryCapacity() + "\n";
                    manufacturerInfo = manufacturerInfo + "RAM Total Size : " + SunmiController.getInstance().getApi().getDeviceRunningInfo().getRamTotalSize() + "\n";
                    manufacturerInfo = manufacturerInfo + "RAM Used Size : " + SunmiController.getInstance().getApi().getDeviceRunningInfo().getRamUsedSize() + "\n";
                    manufacturerInfo = manufacturerInfo + "ROM Total Size : " + SunmiController.getInstance().getApi().getDeviceRunningInfo().getRomTotalSize() + "\n";
                    manufacturerInfo = manufacturerInfo + "ROM Used Size : " + SunmiController.getInstance().getApi().getDeviceRunningInfo().getRomUsedSize() + "\n";
                    manufacturerInfo = manufacturerInfo + "CPU Usage : " + SunmiController.getInstance().getApi().getDeviceRunningInfo().getCpuUsage() + "\n";
                    manufacturerInfo = manufacturerInfo + "Device Boot Time (Turn On Mills) : " + SunmiController.getInstance().getApi().getDeviceRunningInfo().getTurnOnMills() + "\n";
                } catch(Exception e) {
                    AppLogger.debug(TAG, "Sunmi SDK exception " + e.getMessage());
                    manufacturerInfo = manufacturerInfo + "Sunmi SDK getDeviceInfo() exception " + e.getMessage() + "\n";
                }
                manufacturerInfo = manufacturerInfo + "--- Sunmi Customer SDK ---\n";
            }

            if(DeviceInfo.isLztekDevice()) {
                manufacturerInfo = manufacturerInfo + "--- Lztek SDK ---\n";
                manufacturerInfo = manufacturerInfo + "API Version : " + LztekHelper.getLztek().getApiVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Mac address : " + LztekHelper.getLztek().getEthMac() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Address Info : " + LztekHelper.getLztek().getEthAddrInfo() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Status : " + LztekHelper.getLztek().getEthEnable() + "\n";
                manufacturerInfo = manufacturerInfo + "System Memory : " + LztekHelper.getLztek().getSystemMemory() + "\n";
                manufacturerInfo = manufacturerInfo + "Display Density : " + LztekHelper.getLztek().getDisplayDensity() + "\n";
                manufacturerInfo = manufacturerInfo + "HDMI In Status : " + LztekHelper.getLztek().getHdmiinStatus() + "\n";
                manufacturerInfo = manufacturerInfo + "HDMI In Resolution : " + LztekHelper.getLztek().getHdmiinResolution() + "\n";
                manufacturerInfo = manufacturerInfo + "System Version : " + LztekHelper.getLztek().getSystemVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Kernel Version : " + LztekHelper.getLztek().getKernelVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "Internal Storage Path : " + LztekHelper.getLztek().getInternalStoragePath() + "\n";
                manufacturerInfo = manufacturerInfo + "Storage Card Path : " + LztekHelper.getLztek().getStorageCardPath() + "\n";
                manufacturerInfo = manufacturerInfo + "USB Storage Path : " + LztekHelper.getLztek().getUsbStoragePath() + "\n";
                manufacturerInfo = manufacturerInfo + "--- Lztek SDK ---\n";
            }

            if(DeviceInfo.isZcDevice()) {
                manufacturerInfo = manufacturerInfo + "--- ZC SDK ---\n";
                // The API version and the five status lines are fixed text written into the
                // report, not values read from the device.
                manufacturerInfo = manufacturerInfo + "API Version : 2.7\n";
                manufacturerInfo = manufacturerInfo + "Build Model : " + Build.MODEL + "\n";
                manufacturerInfo = manufacturerInfo + "Build Serial : " + ZcGpioApi.getSerialNumber() + "\n";
                manufacturerInfo = manufacturerInfo + "Mainboard ID : " + ZcGpioApi.getMainboardId() + "\n";
                manufacturerInfo = manufacturerInfo + "Eth Mac Address : " + ZcGpioApi.getEthMacAddress() + "\n";
                manufacturerInfo = manufacturerInfo + "Wifi Mac Address : " + ZcGpioApi.getWifiMacAddress() + "\n";
                manufacturerInfo = manufacturerInfo + "Camera Status : 0\n";
                manufacturerInfo = manufacturerInfo + "Mic Status : 0\n";
                manufacturerInfo = manufacturerInfo + "Speaker Status : 0\n";
                manufacturerInfo = manufacturerInfo + "Storage Status : 0\n";
                manufacturerInfo = manufacturerInfo + "Touch Panel Status : 0\n";
                manufacturerInfo = manufacturerInfo + "--- ZC SDK ---\n";
            }

            if(DeviceInfo.isNewland()) {
                manufacturerInfo = manufacturerInfo + "--- Newland NQ SDK---\n";
                manufacturerInfo = manufacturerInfo + "GPIO status InputA : "+ NewlandHelper.getNqManager().getInputA() + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO status InputB : " + NewlandHelper.getNqManager().getInputB() + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO status OutputA : " + NewlandHelper.getNqManager().getOutputA() + "\n";
                manufacturerInfo = manufacturerInfo + "GPIO status OutputB : " + NewlandHelper.getNqManager().getOutputB() + "\n";
                manufacturerInfo = manufacturerInfo + "--- Newland NQ SDK---\n";
            }

            if(DeviceInfo.isADWDevice()) {
                manufacturerInfo = manufacturerInfo + "--- ADW API---\n";
                ADWHelper.getADWApiManager().getDeviceInfo();
            }

            if(DeviceInfo.isElo()) {
                manufacturerInfo = manufacturerInfo + "--- Elo Peripherial SDK ---\n";
                // EloController.getInstance is given the application context, and its mEloManager
                // field is read directly for each value.
                EloController elo = EloController.getInstance(App.getContext());
                manufacturerInfo = manufacturerInfo + "Version : " + elo.mEloManager.getVersion() + "\n";
                manufacturerInfo = manufacturerInfo + "BcrType : " + elo.mEloManager.getBcrType() + "\n";
                manufacturerInfo = manufacturerInfo + "Touch Gpio : " + elo.mEloManager.getTouchGpio() + "\n";
                manufacturerInfo = manufacturerInfo + "Touch Type : " + elo.mEloManager.getTouchType() + "\n";
                manufacturerInfo = manufacturerInfo + "Wifi Frequency Band : " + elo.mEloManager.getWifiFrequencyBand() + "\n";
                manufacturerInfo = manufacturerInfo + "Adb Tcp Port : " + elo.mEloManager.getAdbTcpPort() + "\n";
                manufacturerInfo = manufacturerInfo + "Secure Processor Status : " + elo.mEloManager.getSecureProcessorStatus() + "\n";
                manufacturerInfo = manufacturerInfo + "Brightness : " + elo.mEloManager.getBrightness() + "\n";
                manufacturerInfo = manufacturerInfo + "Brightness Timer Enable Status : " + elo.mEloManager.getBrightnessTimerEnableStatus() + "\n";
                manufacturerInfo = manufacturerInfo + "Brightness Timer Set Content : " + elo.mEloManager.getBrightnessTimerSetContent() + "\n";
                manufacturerInfo = manufacturerInfo + "Heap Growth Limit : " + elo.mEloManager.getHeapGrowthLimit() + "\n";
                manufacturerInfo = manufacturerInfo + "Heap Size : " + elo.mEloManager.getHeapSize() + "\n";
                manufacturerInfo = manufacturerInfo + "Tp Status : " + elo.mEloManager.getTpStatus() + "\n";
                manufacturerInfo = manufacturerInfo + "GMS Restricted Mode : " + elo.mEloManager.getGMSRestrictedMode() + "\n";
                manufacturerInfo = manufacturerInfo + "Brightness For CFD : " + elo.mEloManager.getBrightnessForCFD() + "\n";
                manufacturerInfo = manufacturerInfo + "--- Elo Peripherial SDK ---\n";
            }

            if(DeviceInfo.isRockchip_jnielcRGB()) {
                manufacturerInfo = manufacturerInfo + "--- jniELC  ---\n";
                // getLastEvent is asked for the last event on each input node with the argument
                // 1000. The first three array elements are printed as type, code and value.
                int[] event = EventHelper.getLastEvent("/dev/input/event7", 1000);
                manufacturerInfo = manufacturerInfo + "Temperature : " + "Type: " + event[0] + ", Code: " + event[1] + ", Value: " + event[2] + "\n";
                event = EventHelper.getLastEvent("/dev/input/event8", 1000);
                manufacturerInfo = manufacturerInfo + "Humidity : " + "Type: " + event[0] + ", Code: " + event[1] + ", Value: " + event[2] + "\n";
                manufacturerInfo = manufacturerInfo + "--- jniELC  ---\n";
            }

            // These shell dumps run for every device in technical mode, whatever its board.
            // runShellCommand's returned text is appended, and its third argument is true here but
            // false in the calls elsewhere in this class.
            manufacturerInfo = manufacturerInfo + "\ncpuinfo : \n" + RockchipHelper.runShellCommand("cat /proc/cpuinfo", false, true) + "\n";
            manufacturerInfo = manufacturerInfo + "\nmeminfo : \n" + RockchipHelper.runShellCommand("cat /proc/meminfo", false, true) + "\n";
            manufacturerInfo = manufacturerInfo + "\nstorage info : \n" + RockchipHelper.runShellCommand("df -h", false, true) + "\n";
            manufacturerInfo = manufacturerInfo + "\nserial ports : \n" + RockchipHelper.runShellCommand("ls -l /dev/ttyS*", false, true) + "\n";
            manufacturerInfo = manufacturerInfo + "\nserial port classes : \n" + RockchipHelper.runShellCommand("ls -l /sys/class/tty/", false, true) + "\n";
            manufacturerInfo = manufacturerInfo + "\nusb devices : \n" + RockchipHelper.runShellCommand("lsusb", false, true) + "\n";
            manufacturerInfo = manufacturerInfo + "\ngetevent list : \n" + RockchipHelper.runShellCommand("getevent -S", false, true) + "\n";
            String devicesInfo = IotDeviceStore.listAllDevicesAsString();
            manufacturerInfo = manufacturerInfo + devicesInfo;

            // The cached sensor values are added only when the device list text contains
            // "steinel", matched case-sensitively.
            if (devicesInfo != null && devicesInfo.contains("steinel")) {
                manufacturerInfo = manufacturerInfo + "\nValues from a device with API: steinel";
                String steinelValues = IotSteinelHelper.printCachedDataValues();
                manufacturerInfo = manufacturerInfo + steinelValues;
            }
            environmentInfo = environmentInfo + "\nMANUFACTURER SDK / API\n\n" + manufacturerInfo;
        }

        // Sections are joined with blank lines between them. ENVIRONMENT carries the technical
        // block when one was built.
        return "APPLICATION\n" + applicationInfo + "\n\n" + "NETWORK\n" + networkInfo + "\n\n" + "DEVICE\n" + info + "\n\nENVIRONMENT\n" + environmentInfo + "\n";
    }

    /**
     * Switches the display off through exactly one path. Rockchip 356x boards that are not Shimeta
     * use the Yf SDK; any other device takes the first match in the inner chain. ProDVX and Qbic
     * requests are asynchronous and unchecked, and a device matching nothing gets no action.
     */
    public static void turnOffScreen() {
        DeviceInfo deviceInfo = new DeviceInfo();
        if (DeviceInfo.isRockchip_356x() && !DeviceInfo.isShimeta()) {
            try {
                RockchipHelper.getYfapi().yfSetLCDOff();
            } catch (Exception e) {
                AppLogger.error(TAG, "Rockchip turnOffScreen failed: %s", e.getMessage());
            }
        } else {
            if(DeviceInfo.isYsDevice()) {
                try {
                    YsHelper.getYsManager().turnOffBackLight();
                } catch (Exception e) {
                    AppLogger.error(TAG, "YsDevice turnOffScreen failed: %s", e.getMessage());
                }
            } else if (DeviceInfo.isYfDevice()) {
                try {
                    YfAndroid13Helper.getInstance().setLcdBacklight(false);
                } catch (Exception e) {
                    AppLogger.error(TAG, "YfDevice turnOffScreen failed: %s", e.getMessage());
                }
            } else if (DeviceInfo.isLztekDevice()) {
                try {
                    LztekHelper.getLztek().setLcdBackLight(false);
                } catch (Exception e) {
                    AppLogger.error(TAG, "Lztek turnOffScreen failed: %s", e.getMessage());
                }
            } else if (DeviceInfo.isShimeta()) {
                try {
                    ShimetaHelper.getSmdt().disp_setLcdBackLightEnable(0, false);
                } catch (Exception e) {
                    AppLogger.error(TAG, "Shimeta turnOffScreen failed: %s", e.getMessage());
                }
            } else if (DeviceInfo.isYuxian()) {
                try {
                    YxHelper.getYxManager().turnOffBacklight();
                } catch (Exception e) {
                    AppLogger.error(TAG, "Yuxian turnOffScreen failed: %s", e.getMessage());
                }
            } else if(DeviceInfo.isZcDevice()) {
                try {
                    ZcHelper.getZcApi().zcLcdoff();
                } catch (Exception e) {
                    AppLogger.error(TAG, "ZcDevice turnOffScreen failed: %s", e.getMessage());
                }
            } else if(DeviceInfo.isADWDevice()) {
                try {
                    ADWHelper.getADWApiManager().turnScreenOff();
                } catch (Exception e) {
                    AppLogger.error(TAG, "ADWDevice turnOffScreen failed: %s", e.getMessage());
                }
            } else if(DeviceInfo.isPretech()) {
                try {
                    Intent intent = new Intent("com.android.veev.sleep");
                    App.getContext().sendBroadcast(intent);
                } catch (Exception e) {
                    AppLogger.error(TAG, "Pretech turnOffScreen failed: %s", e.getMessage());
                }
            } else if (DeviceInfo.isProDVX()) {
                ProDVX_command(App.getStringFromValues(ResourceIds.PRODVX_BACKLIGHT_OFF) + "?");
            } else if (DeviceInfo.isQbic()) {
                JSONObject jsonObject = new JSONObject();
                String url = App.getStringFromValues(ResourceIds.QBIC_SET_DISPLAY_STATE);
                try {
                    // Unlike the hide-bars property, the display state is sent as a JSON boolean
                    // rather than a string.
                    jsonObject.put("value", false);
                } catch (JSONException e) {
                    AppLogger.debug(TAG,"Qbic build body got JSONException %s", e);
                }
                AppLogger.info(TAG, "Qbic device display state change attempt to %b", false);
                Qbic_command(url, jsonObject, "POST");
            }
        }
    }

    /**
     * Uses the same device order as turnOffScreen, flattened into one chain with the on calls.
     * Keep the two methods in step when adding a device.
     */
    public static void turnOnScreen() {
        DeviceInfo deviceInfo = new DeviceInfo();
        if (DeviceInfo.isRockchip_356x() && !DeviceInfo.isShimeta()) {
            try {
                RockchipHelper.getYfapi().yfSetLCDOn();
            } catch (Exception e) {
                AppLogger.error(TAG, "Rockchip turnOnScreen failed: %s", e.getMessage());
            }
        } else if(DeviceInfo.isYsDevice()) {
            try {
                YsHelper.getYsManager().turnOnBackLight();
            } catch (Exception e) {
                AppLogger.error(TAG, "YsDevice turnOnScreen failed: %s", e.getMessage());
            }
        } else if (DeviceInfo.isYfDevice()) {
            try {
                YfAndroid13Helper.getInstance().setLcdBacklight(true);
            } catch (Exception e) {
                AppLogger.error(TAG, "YfDevice turnOnScreen failed: %s", e.getMessage());
            }
        } else if (DeviceInfo.isLztekDevice()) {
            try {
                LztekHelper.getLztek().setLcdBackLight(true);
            } catch (Exception e) {
                AppLogger.error(TAG, "Lztek turnOnScreen failed: %s", e.getMessage());
            }
        } else if (DeviceInfo.isShimeta()) {
            try {
                ShimetaHelper.getSmdt().disp_setLcdBackLightEnable(0, true);
            } catch (Exception e) {
                AppLogger.error(TAG, "Shimeta turnOffScreen failed: %s", e.getMessage());
            }
        } else if (DeviceInfo.isYuxian()) {
            try {
                YxHelper.getYxManager().turnOnBacklight();
            } catch (Exception e) {
                AppLogger.error(TAG, "Yuxian turnOnScreen failed: %s", e.getMessage());
            }
        } else if (DeviceInfo.isZcDevice()) {
            try {
                ZcHelper.getZcApi().zcLcdon();
            } catch (Exception e) {
                AppLogger.error(TAG, "ZcDevice turnOnScreen failed: %s", e.getMessage());
            }
        } else if (DeviceInfo.isADWDevice()) {
            try {
                ADWHelper.getADWApiManager().turnScreenOn();
            } catch (Exception e) {
                AppLogger.error(TAG, "ADWDevice turnOnScreen failed: %s", e.getMessage());
            }
        } else if(DeviceInfo.isPretech()) {
            try {
                Intent intent = new Intent("com.android.veev.wakeup");
                App.getContext().sendBroadcast(intent);
            } catch (Exception e) {
                AppLogger.error(TAG, "Pretech turnOnScreen failed: %s", e.getMessage());
            }
        } else if (DeviceInfo.isProDVX()) {
            ProDVX_command(App.getStringFromValues(ResourceIds.PRODVX_BACKLIGHT_ON ) + "?");
        } else if (DeviceInfo.isQbic()) {
            JSONObject jsonObject = new JSONObject();
            String url = App.getStringFromValues(ResourceIds.QBIC_SET_DISPLAY_STATE);
            try {
                jsonObject.put("value", true);
            } catch (JSONException e) {
                AppLogger.debug(TAG,"Qbic build body got JSONException %s", e);
            }
            AppLogger.info(TAG, "Qbic device display state change attempt to %b", true);
            Qbic_command(url, jsonObject, "POST");
        }
    }

    /**
     * Passes subject and logFile to SmtpEmailSender, addressed to the smtp_to preference, with
     * SMTP settings read fresh from preferences. It returns without sending when the server, port
     * or recipient is missing or empty. It also returns when smtp_auth is "1" and the username or
     * password is missing. Only the value "1" turns auth or TLS on. Both callbacks are empty, so
     * neither success nor failure reaches the caller.
     */
    public static void sendEmail(String subject, String logFile) {
        // This replaces the shared field, so later reads of preferenceStore anywhere in this class
        // go through the new instance.
        preferenceStore = new PreferenceStore(App.getContext());
        String host = preferenceStore.getValue("smtp_server");
        String port = preferenceStore.getValue("smtp_port");
        String user = preferenceStore.getValue("smtp_username");
        String password = preferenceStore.getValue("smtp_password");
        boolean auth = Objects.equals(preferenceStore.getValue("smtp_auth"), "1");
        boolean tls = Objects.equals(preferenceStore.getValue("smtp_tls"), "1");
        String emailTo = preferenceStore.getValue("smtp_to");

        if (host == null || host.isEmpty() || port == null || port.isEmpty() || emailTo == null || emailTo.isEmpty() || (auth && (user == null || user.isEmpty() || password == null || password.isEmpty()))) {
            AppLogger.info(TAG, "SMTP configuration is incomplete.");
            return;
        }

        // The port is handed over as the stored string, without parsing it here.
        SmtpEmailSender emailSender = new SmtpEmailSender(host, port, auth, tls, user, password);
        emailSender.sendEmail(emailTo, subject, logFile, new SmtpEmailSender.EmailSendListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Wraps IadeaUpdateHelper.insertOrUpdateSolution. Each outcome first fills commandResponse,
     * with indented JSON or the exception text, and is then forwarded to listener. listener must
     * be non-null, because both callbacks call it without a check. On error the listener runs
     * before the log line is written.
     */
    public static void Iadea_insertOrUpdateSolution(IadeaUpdateHelper.IAdeaResponseListener listener) {
        IadeaUpdateHelper.insertOrUpdateSolution(new IadeaUpdateHelper.IAdeaResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                AppLogger.info(TAG, "Solution inserted or updated successfully.");
                try {
                    String slobberedJson = response.toString(2);
                    commandResponse = slobberedJson;
                } catch (JSONException e) {
                    commandResponse = response.toString();
                }
                listener.onSuccess(response);
            }

            @Override
            public void onError(Exception e) {
                commandResponse = e.toString();
                listener.onError(e);
                AppLogger.error(TAG, "Failed to insert or update the solution.");
            }
        });
    }

    /**
     * Pads a value to at least two digits: 7 gives "07" and 12 gives "12". A null argument throws
     * a NullPointerException when it is unboxed.
     */
    public static String prepareTime(Integer timeComponent) {
        return timeComponent > 9 ? String.valueOf(timeComponent) : "0" + timeComponent;
    }

    /**
     * Returns milliseconds since the epoch from System.currentTimeMillis, boxed as a Long.
     * deviceInfo formats the value with Joda.
     */
    public static Long getCurrentUnixTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Compares a yyyy-MM-dd expiry date with today's date at midnight. A date before today is
     * expired, and a date more than five years after today is perpetual. Anything else, including
     * today itself and exactly five years ahead, expires. Null or blank input gives "not set", and
     * an unparsable string is logged and gives "".
     */
    public static String getLicenseStatus(String licenceExpire) {
        if (licenceExpire == null || licenceExpire.trim().isEmpty()) {
            return "not set";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing rejects out-of-range fields, such as a month of 13, instead of rolling
        // them over into the next year.
        sdf.setLenient(false);

        try {
            Date licenseDate = sdf.parse(licenceExpire);
            // Formatting and then re-parsing today drops the time of day. As a result, a license
            // that expires today compares equal to today rather than before it.
            Date today = sdf.parse(sdf.format(new Date()));

            Calendar cal = Calendar.getInstance();
            cal.setTime(today);
            cal.add(Calendar.YEAR, 5);
            Date perpetualThreshold = cal.getTime();

            if (licenseDate.before(today)) return "expired on " + licenceExpire;
            if (licenseDate.after(perpetualThreshold)) return "perpetual";
            return "expires on " + licenceExpire;

        } catch (ParseException e) {
            AppLogger.error(TAG, "getLicenseStatus error parsing date: " + licenceExpire);
            return "";
        }
    }

    /**
     * Shifts a Date back by the default zone's raw offset, and by the DST savings too when the
     * shifted instant falls in daylight time. With a raw offset of +1 h and 1 h of DST savings,
     * 12:00 becomes 11:00. It becomes 10:00 when both 11:00 and 10:00 are in daylight time. The
     * second check keeps the raw-only result when taking off DST would land outside daylight time.
     */
    public static Date localDateToGMT(final Date date)
    {
        TimeZone tz = TimeZone.getDefault();
        Date ret = new Date( date.getTime() - tz.getRawOffset() );

        // if we are now in DST, back off by the delta.  Note that we are checking the GMT date, this is the KEY.
        if ( tz.inDaylightTime( ret ))
        {
            Date dstDate = new Date( ret.getTime() - tz.getDSTSavings() );

            // check to make sure we have not crossed back into standard time
            if ( tz.inDaylightTime( dstDate ))
            {
                ret = dstDate;
            }
        }

        return ret;
    }

    /**
     * Applies the inverse shift. With a raw offset of +1 h and 1 h of DST savings, 10:00 becomes
     * 11:00. It becomes 12:00 when both 11:00 and 12:00 fall in daylight time; otherwise the
     * raw-only result is kept.
     */
    public static Date GMTDateToLocal(final Date date)
    {
        TimeZone tz = TimeZone.getDefault();
        Date ret = new Date( date.getTime() + tz.getRawOffset() );

        // if we are now in DST, add the delta
        if ( tz.inDaylightTime( ret ))
        {
            Date dstDate = new Date( ret.getTime() + tz.getDSTSavings() );

            // check to make sure we have not crossed back into standard time
            if ( tz.inDaylightTime( dstDate ))
            {
                ret = dstDate;
            }
        }

        return ret;
    }

    /**
     * Hashes the UTF-8 bytes of input. A missing SHA-1 provider prints the stack trace and returns
     * null, and a null input throws before hashing.
     */
    public static String getSHA1(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));

            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Each of the 20 digest bytes becomes two lowercase hex digits, 40 characters in
                // all. %02x on a negative byte prints its unsigned form, so -1 becomes ff.
                hexString.append(String.format("%02x", b));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads theme.json from rootPath/themeName, or from rootPath alone when themeName is null or
     * empty; for example, rootPath /themes and name dark read /themes/dark/theme.json. The result
     * is stored as the theme package orientation on DeviceInfo. A read error or invalid JSON is
     * logged, and the method returns without changing the stored orientation.
     */
    public static void loadThemeOrientation(String rootPath, String themeName) {
        String theme = "";
        String configPath = "";
        if(themeName != null && !themeName.isEmpty()) {
            configPath = rootPath + File.separator + themeName + File.separator + "theme.json";
        } else {
            configPath = rootPath + File.separator + "theme.json";
        }

        try {
            InputStream configStream = new FileInputStream(configPath);
            // The buffer is sized from available() and filled by a single read call. The bytes are
            // then decoded as UTF-8.
            int size = configStream.available();
            byte[] buffer = new byte[size];
            configStream.read(buffer);
            configStream.close();
            theme = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            AppLogger.error(TAG, "Skin : Error reading theme.json from the theme. configPath: " + configPath + " error: " + ex.getMessage());
            return;
        }

        JSONObject themeData = null;
        try {
            themeData = new JSONObject(theme);
        } catch (JSONException e) {
            AppLogger.error(TAG, "Skin : theme.json is not correct : %s", e.getMessage());
            return;
        }

        // Only the exact value "portrait" sets portrait. A missing key, any other value, or a
        // difference in letter case all set landscape.
        String orientation = themeData.optString("orientation", "landscape");

        DeviceInfo deviceInfo = new DeviceInfo();
        if(orientation.equals("portrait")) deviceInfo.setThemePackageOrientation("portrait");
        else deviceInfo.setThemePackageOrientation("landscape");

        AppLogger.debug(TAG, "Skin: Theme orientation : [%s] %s", themeName, orientation);
    }

}
