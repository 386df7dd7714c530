/*
 * Hosts the app's main screen: a WebView that shows a page served by a local HTTP server, with
 * card, tag and barcode readers feeding scans into Validation. onCreate logs device details, looks
 * up the views and sets up NFC, serial, USB and scanner drivers according to DeviceInfo checks. It
 * then either asks for a device type in a dialog or calls requestRequiredPermissions, which leads
 * through the overlay, unknown-sources and storage steps to initWebView. initWebView starts the
 * server if needed, loads the page and registers the broadcast receivers. onResume and onPause
 * claim and release the readers in pairs, and a screen saver video and a black screen overlay are
 * switched by timers on main-looper handlers.
 */
package rs.brivirio.tiger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zebra.scannercontrol.DCSScannerInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.EventLogger;
import rs.brivirio.tiger.Common.FrontEndTool;
import rs.brivirio.tiger.Common.LedLight;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.ScreenSaverDownloader;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Common.Validation;
import rs.brivirio.tiger.Helpers.DatalogicHardwareManager;
import rs.brivirio.tiger.Helpers.EloController;
import rs.brivirio.tiger.Helpers.GwiotRfidDriver;
import rs.brivirio.tiger.Helpers.HoneywellScannerManager;
import rs.brivirio.tiger.Helpers.IRfidDriver;
import rs.brivirio.tiger.Helpers.NewlandHidScannerManager;
import rs.brivirio.tiger.Helpers.NewlandScannerManager;
import rs.brivirio.tiger.Helpers.NfcHelper;
import rs.brivirio.tiger.Helpers.PogoQr.PogoQrScannerHidController;
import rs.brivirio.tiger.Helpers.SerialController;
import rs.brivirio.tiger.Helpers.UrovoScannerManager;
import rs.brivirio.tiger.Helpers.ZebraScannerManager;
import rs.brivirio.tiger.Models.Database;

import androidx.activity.result.ActivityResultLauncher;
import unnamed.BarcodeReadRunnable;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.view.ContextThemeWrapper;
import unnamed.BlackScreenClickListener;
import unnamed.PermissionCallback;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.ScreenSaverPreparedListener;
import unnamed.AppLogger;
import unnamed.SystemUiVisibilityListener;
import unnamed.WebViewTouchListener;
import unnamed.ShellExecutor;
import unnamed.LayoutIds;
import unnamed.WebViewLongClickListener;
import unnamed.DelayedCloseTask;
import unnamed.DeviceIdHelper;
import unnamed.ResourceIds;
import unnamed.MainWebViewClient;
import unnamed.StyleIds;
import unnamed.FadeListener;
import unnamed.ActivityRunnable;
import unnamed.ScreenSaverErrorListener;
import unnamed.HoneywellInitCallback;
import unnamed.ConnectivityChangeReceiver;
import unnamed.EloUsbCallback;
import unnamed.MainActivityReceiver;
import androidx.activity.result.contract.ActivityResultContracts;
import unnamed.StringBuilderUtils;

/**
 * One activity receives the callbacks of every reader interface it implements. Each scan callback
 * logs the value and passes it on: card and tag identifiers go to Validation.processNfcData,
 * barcode text goes to Validation.processScannerData. Downstream handling is therefore the same
 * whatever hardware produced the value, with the zebraScanner path as the one exception, since it
 * goes through BarcodeReadRunnable.
 */
public class WebMainActivity extends BaseActivity implements
        SerialController.SerialDataListener,
        PogoQrScannerHidController.PogoQrScannerListener,
        IRfidDriver.Listener,
        ZebraScannerManager.ZebraScanListener,
        HoneywellScannerManager.HoneywellScanListener,
        UrovoScannerManager.UrovoScanListener,
        DatalogicHardwareManager.DatalogicScanListener,
        NewlandScannerManager.NewlandScanListener
{
    /**
     * Reassigned in initWebView and set to null in onDestroy, so most methods that touch it check
     * for null first.
     */
    public WebView webView;
    /**
     * Root layout. onDestroy strips its child views before the WebView is destroyed, so the
     * WebView is already detached from the view tree by then.
     */
    public ConstraintLayout parentLayout;
    /**
     * Holds this same instance, set in onCreate.
     */
    public WebMainActivity activity;

    // splash, loading and update layouts
    public LinearLayoutCompat splashLayout, loadingLayout, updateLayout;
    /**
     * Found in onCreate along with the splash, loading and update layouts, of which only the
     * splash starts out visible.
     */
    public TextView loadingTextView, updateTitleTextView, updateDescriptionTextView;

    // screen saver & black screen
    public VideoView screenSaverView;
    /**
     * Overlay whose VISIBLE state means the black screen is on; setupScreenSaver,
     * stopScreenSaverVideo and onBackPressed all test that state. It may be null if the layout
     * lacks the view, and it is nulled in onDestroy.
     */
    public FrameLayout blackScreenView;
    /**
     * Non-null only while a screen saver timer is pending. setupScreenSaver makes a fresh
     * main-looper handler for each timer, and cancelScreenSaverTimer removes the runnable and
     * resets this field to null.
     */
    public Handler screenSaverHandler;

    // nfc reader
    public NfcAdapter nfcAdapter;
    /**
     * Created only when nfcAdapter exists. onResume passes it to enableForegroundDispatch so that
     * tags found while this activity is in front come back to it.
     */
    public PendingIntent nfcPendingIntent;

    // usb rfid driver
    public GwiotRfidDriver rfidDriver;

    // pogo qr scanner
    public PogoQrScannerHidController pogoQrController;

    // zebra scanner
    public ZebraScannerManager zebraScanner;

    // newland hid scanner
    public NewlandHidScannerManager newlandHidScanner;

    // honeywell scanner
    public HoneywellScannerManager honeywellScanner;

    // urovo scanner
    public UrovoScannerManager urovoScanner;

    // newland scanner
    public NewlandScannerManager newlandScanner;

    /**
     * Assigned only in onResume, and only when DeviceInfo.isElo() holds. On other devices, and
     * before the first resume, it stays null, and onPause and onDestroy then skip it.
     */
    public EloController eloController;

    // rockchip / serial nfc reader
    public final ByteArrayOutputStream serialBuffer = new ByteArrayOutputStream();
    /**
     * Main-looper handler used here to debounce serial packets. onSerialDataReceived reposts
     * serialFlushRunnable on it, and onDestroy removes that post.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single task instance, so removeCallbacks can cancel the earlier pending post before each
     * repost.
     */
    public final DelayedCloseTask serialFlushRunnable = new DelayedCloseTask(this, (byte) 21);

    /**
     * Runs idleCheckRunnable on the main thread. onPause removes it, and onResume reposts it with
     * a 10 second delay while screenSaverActive is true.
     */
    public final Handler idleHandler = new Handler(Looper.getMainLooper());
    /**
     * Main-looper handler whose pending work is cleared in onDestroy.
     */
    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Each ActivityRunnable here is a separate instance selected by its byte code, so each can be
     * removed from a handler without affecting the others. This one is posted on
     * screenSaverHandler by setupScreenSaver after the configured interval.
     */
    public final ActivityRunnable screenSaverRunnable = new ActivityRunnable(this, (byte) 0);
    public final ActivityRunnable idleRunnable = new ActivityRunnable(this, (byte) 1);
    /**
     * Read by onResume: the idle check is reposted only while this is true.
     */
    public boolean screenSaverActive = false;

    /**
     * Shared by all instances and static methods. applyScreenOrientation and
     * isWithinScreenOnInterval replace it with a new store on each call, while setupScreenSaver
     * and startScreenSaver use local stores.
     */
    public static PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
    /**
     * Last key code that dispatchKeyEvent logged. It is static, so its value carries over to a
     * newly created activity.
     */
    public static int lastKeyCode = 0;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. requestRequiredPermissions launches it for the overlay
     * settings screen, and the result goes to PermissionCallback with code 0.
     */
    public final ActivityResultLauncher settingsOverlayLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new PermissionCallback(this, (byte) 0));

    /**
     * Launched for the unknown app sources settings screen; its result goes to PermissionCallback
     * with code 1.
     */
    public final ActivityResultLauncher unknownSourcesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new PermissionCallback(this, (byte) 1));

    /**
     * Posted on idleHandler. It is removed in onPause and before each repost in onResume, so at
     * most one copy is pending at a time.
     */
    public final ActivityRunnable idleCheckRunnable = new ActivityRunnable(this, (byte) 2);

    // broadcast receivers
    public final MainActivityReceiver appEventReceiver = new MainActivityReceiver(this);
    /**
     * Both receivers are created here but registered only in initWebView, which is why onDestroy
     * checks receiversRegistered before unregistering them.
     */
    public final ConnectivityChangeReceiver connectivityReceiver = new ConnectivityChangeReceiver(this, (byte) 1);
    /**
     * Set to true only after both registerReceiver calls in initWebView. onDestroy unregisters
     * only when it is set, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiversRegistered = false;

    // =========================================
    // overriding
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        // rfidDriver is created in onCreate, so this guard only covers key events that arrive
        // before that point.
        if (rfidDriver == null)
        {
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();

        // A debug line is written only when the key code differs from the previous event's. For
        // codes 8, 8, 9 in a row, two lines are logged, which keeps a reader that types as a
        // keyboard from flooding the log.
        if (keyCode != lastKeyCode)
        {
            lastKeyCode = keyCode;
            AppLogger.debug("WebMainActivity", StringBuilderUtils.builderOf(keyCode, "Possible USB RFID dispatchKeyEvent keyCode: ", " action: ").append(event.getAction()).toString());
        }

        // The driver sees each key event first. When it reports the event as handled, returning
        // true stops normal dispatch, so the keystroke never reaches the WebView.
        if (rfidDriver.handleKeyEvent(event))
        {
            return true;
        }

        // Events the driver does not claim follow the usual key dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The orientation, taken from the theme package and the stored reverse flag, is requested
        // before setContentView inflates the layout.
        applyScreenOrientation(this);

        setContentView(LayoutIds.activity_main);
        activity = this;

        // log device info
        try
        {
            // The device details go into one comma-separated string under a single message field.
            // Only JSONObject.put can throw here, and a failure is logged instead of stopping
            // startup.
            JSONObject eventData = new JSONObject();
            eventData.put("message", "firmware_version: " + DeviceInfo.getFirmwareVersion() + ", product_name: "
                    + DeviceInfo.getDeviceProductName() + ", board: " + DeviceInfo.getDeviceBoard() + ", hardware: "
                    + DeviceInfo.getDeviceHardware() + ", cpu_abi: " + DeviceInfo.getDeviceCpuAbi() + ", cpu_cores: "
                    + DeviceInfo.getDeviceCpuCores());
            EventLogger.writeEvent("application-startup", eventData.toString());
        }
        catch (JSONException e)
        {
            AppLogger.error("WebMainActivity", "Application Start Up event log error: %s", e.getMessage());
        }

        // splash launcher
        splashLayout = findViewById(ViewIds.splashLayout);
        loadingLayout = findViewById(ViewIds.loadingLayout);
        loadingTextView = findViewById(ViewIds.loadingTextView);
        updateLayout = findViewById(ViewIds.updateLayout);
        updateTitleTextView = findViewById(ViewIds.updateTitleTextView);
        updateDescriptionTextView = findViewById(ViewIds.updateDescriptionTextView);
        webView = findViewById(ViewIds.webview);
        parentLayout = findViewById(ViewIds.parentConstraint);

        // get root view
        App.activity = this;
        // App keeps static references to this activity and its content view so that code outside
        // the activity can reach them. Each newly created instance overwrites them.
        App.mRootView = getWindow().getDecorView().findViewById(android.R.id.content);

        // configure splash launcher
        splashLayout.setVisibility(View.VISIBLE);
        // Only the splash shows at startup; the loading and update layouts stay gone until
        // something else changes them.
        loadingLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);

        // screen saver & black screen
        screenSaverView = findViewById(ViewIds.videoView);
        blackScreenView = findViewById(ViewIds.blackScreenView);
        // The overlay starts hidden, and clicks on it go to BlackScreenClickListener.
        if (blackScreenView != null)
        {
            blackScreenView.setVisibility(View.GONE);
            blackScreenView.setOnClickListener(new BlackScreenClickListener(this));
        }

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // getDefaultAdapter returns null on hardware without NFC. In that case nfcPendingIntent
        // stays null, and onResume and onPause skip foreground dispatch.
        if (nfcAdapter == null)
        {
            AppLogger.warn("WebMainActivity", "NFC adapter is not available on this device.");
        }
        else
        {
            AppLogger.info("WebMainActivity", "NFC adapter is available.");
            // SINGLE_TOP makes a discovered tag reach the running instance through onNewIntent
            // instead of starting a new activity. The PendingIntent is mutable so the system can
            // add the tag extras to it.
            Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nfcPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        }

        // pogo qr if any
        if (DeviceInfo.isProDVX())
        {
            AppLogger.info("WebMainActivity", "Device is ProDVX, do PogoQRCode scanner initialization.");
            // The controller is only created here; it is connected in onResume and when a USB
            // device is attached.
            pogoQrController = new PogoQrScannerHidController(this, this);
        }

        // rockchip / rockchip like serial nfc
        if (DeviceInfo.isNFC_serial())
        {
            // Port and baud rate are set by the first device check below that matches. If none
            // matches, the port stays an empty string and the rate stays 9600.
            AppLogger.info("WebMainActivity", "Device has NFC serial, do serial controller initialization.");
            String serialPort = ""; // serial port location
            int baudRate = 9600; // baud rate

            if (DeviceInfo.isLztekDevice())
            {
                AppLogger.info("WebMainActivity", "Device is Lztek device with NFC serial");
                serialPort = App.getStringFromValues(ResourceIds.LZTEK_SERIAL);
                // Baud rates come from string resources, so each one must hold a decimal integer,
                // or Integer.parseInt throws NumberFormatException and onCreate fails.
                baudRate = Integer.parseInt(App.getStringFromValues(ResourceIds.LZTEK_SERIAL_BAUD_RATE));
            }
            else if (DeviceInfo.isPortworldYcle101Device())
            {
                AppLogger.info("WebMainActivity", "Device is YC-LE101 device with NFC serial");
                serialPort = App.getStringFromValues(ResourceIds.PORTWORLD_YCLE101_SERIAL_NFC);
                baudRate = Integer.parseInt(App.getStringFromValues(ResourceIds.PORTWORLD_YCLE101_SERIAL_NFC_BAUD_RATE));
            }
            else if (DeviceInfo.isPortworldYc103rtDevice())
            {
                AppLogger.info("WebMainActivity", "Device is YC-103RT device with NFC serial");
                serialPort = App.getStringFromValues(ResourceIds.PORTWORLD_YC103RT_SERIAL_NFC);
                baudRate = Integer.parseInt(App.getStringFromValues(ResourceIds.PORTWORLD_YC103RT_SERIAL_NFC_BAUD_RATE));
            }
            else if (DeviceInfo.isBecotT2())
            {
                AppLogger.info("WebMainActivity", "Device is BecotT2 device with NFC serial");
                serialPort = App.getStringFromValues(ResourceIds.BECOTT2_SERIAL_NFC);
                baudRate = Integer.parseInt(App.getStringFromValues(ResourceIds.BECOTT2_SERIAL_NFC_BAUD_RATE));
            }
            else if (DeviceInfo.isELC_NFC())
            {
                AppLogger.info("WebMainActivity", "Device is ELC device with NFC serial");
                serialPort = App.getStringFromValues(ResourceIds.ELC_SERIAL_NFC);
                baudRate = Integer.parseInt(App.getStringFromValues(ResourceIds.ELC_SERIAL_NFC_BAUD_RATE));
            }
            else if (DeviceInfo.isTQ2())
            {
                // This check comes before the general isRockchip branch, so a device for which
                // both checks hold gets the TQ2 resources.
                AppLogger.info("WebMainActivity", "Device is TQ2 device with NFC serial.");
                // A stored rockchip_serial preference overrides the port resource. A null or empty
                // value falls back to the resource, while any other stored value is used exactly
                // as stored.
                serialPort = preferenceStore.getValue("rockchip_serial");

                if (serialPort == null || serialPort.isEmpty())
                {
                    serialPort = App.getStringFromValues(ResourceIds.TQ2_SERIAL);
                }
                baudRate = Integer.parseInt(App.getStringFromValues(ResourceIds.TQ2_SERIAL_BAUD_RATE));
            }
            else if (DeviceInfo.isRockchip())
            {
                AppLogger.info("WebMainActivity", "Device is Rockchip device with NFC serial.");
                serialPort = preferenceStore.getValue("rockchip_serial");

                if (serialPort == null || serialPort.isEmpty())
                {
                    serialPort = App.getStringFromValues(ResourceIds.NFC_SERIAL);
                }
                baudRate = Integer.parseInt(App.getStringFromValues(ResourceIds.NFC_SERIAL_BAUD_RATE));
            }

            // connect is static and the instance is read back afterwards. The listener is added
            // only when an instance exists, and from then on data arrives in onSerialDataReceived.
            SerialController.connect(serialPort, baudRate);
            if (SerialController.getInstance() != null)
            {
                SerialController.getInstance().addListener(this);
            }
        }

        // usb rfid (always init driver for dispatchKeyEvent)
        rfidDriver = new GwiotRfidDriver(this, this);

        // zebra scanner
        zebraScanner = new ZebraScannerManager(this, this);

        // newland hid scanner
        newlandHidScanner = new NewlandHidScannerManager(this, this);

        // honeywell scanner
        if (DeviceInfo.isHoneywell())
        {
            // The manager is a shared singleton. The scan listener is set before init, and
            // HoneywellInitCallback receives the outcome of init. onResume claims the scanner and
            // onPause releases it.
            AppLogger.info("WebMainActivity", "Device is Honeywell, initializing Honeywell SDK.");
            honeywellScanner = HoneywellScannerManager.getInstance();
            honeywellScanner.setScanListener(this);
            honeywellScanner.init(getApplicationContext(), new HoneywellInitCallback(this));
        }

        // urovo scanner
        if (DeviceInfo.isUrovo())
        {
            // Follows the same singleton, listener-then-init pattern as above, using the
            // application context. onResume calls claimScanner and onPause calls releaseScanner.
            AppLogger.info("WebMainActivity", "Device is Urovo, initializing Urovo scanner manager.");
            urovoScanner = UrovoScannerManager.getInstance();
            urovoScanner.setScanListener(this);
            urovoScanner.init(getApplicationContext());
        }

        // newland scanner
        if (DeviceInfo.isNewland())
        {
            // Same pattern again. The claim and release calls for this manager take the activity
            // itself as an argument.
            AppLogger.info("WebMainActivity", "Device is Newland, initializing Newland scanner manager.");
            newlandScanner = NewlandScannerManager.getInstance();
            newlandScanner.setScanListener(this);
            newlandScanner.init(getApplicationContext());
        }

        // elo controller
        if (DeviceInfo.isElo())
        {
            // Each attached USB device whose vendor ID equals one of the two values below gets a
            // permission request if it lacks permission. The request is a broadcast PendingIntent
            // with a custom action, marked immutable from API 23 on. initMcp2210 runs right after
            // the loop, without waiting for the user's answer.
            AppLogger.info("WebMainActivity", "Device is Elo, initializing Elo controller.");
            EloUsbCallback eloCallback = new EloUsbCallback();
            UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
            Iterator iterator = usbManager.getDeviceList().values().iterator();
            while (iterator.hasNext())
            {
                UsbDevice device = (UsbDevice) iterator.next();
                if (device.getVendorId() == 0x04d8 || device.getVendorId() == 0x04e7)
                {
                    if (!usbManager.hasPermission(device))
                    {
                        int i = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
                        usbManager.requestPermission(device,
                                PendingIntent.getBroadcast(this, 0, new Intent("com.microchip.android.USB_PERMISSION"), i));
                    }
                }
            }
            EloController.getInstance(this).initMcp2210(this, eloCallback);
        }

        // ask for the device type if it is not set yet
        DeviceInfo deviceInfo = new DeviceInfo();
        // A null or empty stored device type opens the selection dialog, and the permission flow
        // is not started from here. Any stored value goes straight to requestRequiredPermissions.
        if (deviceInfo.getDeviceType() == null || deviceInfo.getDeviceType().isEmpty())
        {
            // The resource strings are defaults. They are replaced by the inst_select and
            // inst_welcome entries of the active language's JSON when those keys are present, and
            // all other keys are ignored.
            String inst_select = getString(ResourceIds.inst_select);
            String inst_welcome = getString(ResourceIds.inst_welcome);

            // translate dialog texts if translations exist
            Database database = new Database();
            try
            {
                // gatherInitData runs before the active language is read. Any exception in this
                // block, such as a missing language or a non-string value, leaves the resource
                // defaults in place and only logs.
                database.gatherInitData();
                JSONObject translations = database.getActualLanguage().getValue();
                Iterator<String> keyIterator = translations.keys();

                while (keyIterator.hasNext())
                {
                    String key = keyIterator.next();
                    if (key.equals("inst_select"))
                    {
                        inst_select = translations.getString(key);
                    }
                    else if (key.equals("inst_welcome"))
                    {
                        inst_welcome = translations.getString(key);
                    }
                }
            }
            catch (Exception ex)
            {
                AppLogger.error("WebMainActivity", "Error in translating device type selection ");
            }

            // The dialog cannot be cancelled, so a choice must be made. Both buttons get the same
            // deviceInfo object: the neutral button for the overview screen, the positive one for
            // the booking screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.Base_Theme_AppCompat_Light_DialogWhenLarge));
            builder.setTitle(inst_welcome)
                    .setIcon(DrawableIds.tigerlogo)
                    .setMessage(inst_select)
                    .setCancelable(false)
                    .setNeutralButton(ResourceIds.overview_screen, new OverviewScreenClickListener(this, deviceInfo))
                    .setPositiveButton(ResourceIds.booking_screen, new BookingScreenClickListener(this, deviceInfo))
                    .create()
                    .show();
        }
        else
        {
            requestRequiredPermissions(); // request permissions
        }
    }

    // process data received from NFC serial reader
    public static void processSerialData(byte[] data)
    {
        // The same bytes are read two ways: as hex, used as the tag id, and decoded as UTF-8 for
        // the data string. Bytes 0x41 0x42, for example, give the string "AB".
        String hex = SerialController.bytesToHexString(data);
        String str = new String(data, StandardCharsets.UTF_8);
        AppLogger.debug("WebMainActivity", StringBuilderUtils.concatFour("Serial data received: ", hex, " String: ", str));

        String tagId = hex;

        // On Lztek devices the tag id is pulled out of the packet frame; on other devices the hex
        // of the whole packet serves as the id.
        if (DeviceInfo.isLztekDevice())
        {
            tagId = SerialController.getRfidPacketTagId(data);
        }

        // The empty third argument matches the other card paths, none of which has a name to pass.
        Validation.processNfcData(str, tagId, "");
    }

    // apply the theme orientation, reversed if configured
    public static void applyScreenOrientation(Activity activity)
    {
        // A finishing activity is skipped, so no orientation is requested for a screen that is
        // about to close.
        if (activity.isFinishing())
        {
            return;
        }

        String themeOrientation = new DeviceInfo().getThemePackageOrientation();
        // The shared static store is replaced on every call. The reverse flag is published to
        // BaseActivity even when the theme orientation turns out to be unknown or null.
        preferenceStore = new PreferenceStore(App.getContext());
        String reverseOrientation = preferenceStore.getValue("screen_reverse_orientation");
        // A missing setting counts as "0". Only the exact value "1" reverses, so values such as
        // "true" or "2" do not.
        if (reverseOrientation == null || reverseOrientation.isEmpty())
        {
            reverseOrientation = "0";
        }
        BaseActivity.screenReverseOrientation = reverseOrientation;

        // Mapping: "landscape" gives LANDSCAPE or REVERSE_LANDSCAPE, "portrait" gives PORTRAIT or
        // REVERSE_PORTRAIT, and anything else gives plain LANDSCAPE with no reversal. Matching is
        // case-sensitive, so "Portrait" falls to the default. For example, theme "portrait" with
        // flag "1" requests REVERSE_PORTRAIT.
        if (themeOrientation != null && !themeOrientation.isEmpty())
        {
            if (themeOrientation.equals("landscape"))
            {
                if (reverseOrientation.equals("1"))
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    return;
                }
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            }

            if (themeOrientation.equals("portrait"))
            {
                if (reverseOrientation.equals("1"))
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    return;
                }
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }

            AppLogger.verbose("WebMainActivity", "Skin: unknown orientation [%s], defaulting to landscape.", themeOrientation);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        }

        AppLogger.info("WebMainActivity", "Skin: theme orientation is null, defaulting to landscape.");
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // =========================================
    // usb rfid
    @Override
    public final void onRfidCardScanned(String tagId)
    {
        AppLogger.verbose("WebMainActivity", StringBuilderUtils.concat("USB RFID Card Scanned: ", tagId));
        // The USB reader yields only an id, so the id is passed both as the data and as the tag
        // id.
        Validation.processNfcData(tagId, tagId, "");
    }

    // =========================================
    // usb rfid
    @Override
    public final void onRfidCommandResult(byte[] response, int length)
    {
        AppLogger.debug("WebMainActivity", "USB RFIDCommand Response Received");
    }

    // =========================================
    // usb rfid
    @Override
    public final void onRfidDeviceConnected(UsbDevice device)
    {
        AppLogger.verbose("WebMainActivity", "USB RFID Reader Connected: " + device.getProductName());
    }

    // =========================================
    // usb rfid
    @Override
    public final void onRfidDeviceDisconnected()
    {
        AppLogger.verbose("WebMainActivity", "USB RFID Reader Disconnected");
    }

    // =========================================
    // usb rfid
    @Override
    public final void onRfidError(String message)
    {
        AppLogger.error("WebMainActivity", StringBuilderUtils.concat("USB RFID Error: ", message));
    }

    // =========================================
    // zebra scanner
    @Override
    public final void onZebraBarcodeRead(String data, int symbologyId, int timestamp)
    {
        zebraScanner.getSymbologyName(symbologyId);
        // Unlike the other scan callbacks, which call Validation directly, this one hands the data
        // to BarcodeReadRunnable and runs it on the UI thread.
        runOnUiThread(new BarcodeReadRunnable(data, (byte) 2));
    }

    // =========================================
    // zebra scanner
    @Override
    public final void onZebraScannerConnected(DCSScannerInfo info)
    {
        AppLogger.log(Log.VERBOSE, null, ShellExecutor.format("Zebra Scanner Connected: " + info.getScannerName()));
    }

    // =========================================
    // zebra scanner
    @Override
    public final void onZebraScannerDisconnected()
    {
        AppLogger.warn(null, "Zebra Scanner was disconnected.");
    }

    // =========================================
    // pogo qr scanner
    @Override
    public final void onPogoQrCodeScanned(String data)
    {
        AppLogger.verbose("WebMainActivity", StringBuilderUtils.concat("PogoQrCode scanned result:\n", data));
        // Every direct call to processScannerData in this class passes an empty second argument.
        Validation.processScannerData(data, "");
    }

    // =========================================
    // pogo qr scanner
    @Override
    public final void onPogoQrScannerConnected()
    {
        AppLogger.verbose("WebMainActivity", "PogoQrCode scanner connected!");
    }

    // =========================================
    // pogo qr scanner
    @Override
    public final void onPogoQrScannerDisconnected()
    {
        AppLogger.verbose("WebMainActivity", "PogoQrCode scanner disconnected.");
    }

    // =========================================
    // pogo qr scanner
    @Override
    public final void onPogoQrScannerError(String error)
    {
        AppLogger.error("WebMainActivity", StringBuilderUtils.concat("PogoQrCode scanner error:\n", error));
    }

    // =========================================
    // honeywell scanner
    @Override
    public final void onHoneywellBarcodeRead(String data)
    {
        AppLogger.verbose("WebMainActivity", StringBuilderUtils.concat("Honeywell Scanned: ", data));
        Validation.processScannerData(data, "");
    }

    // =========================================
    // urovo scanner
    @Override
    public final void onUrovoBarcodeRead(String data)
    {
        AppLogger.verbose("WebMainActivity", StringBuilderUtils.concat("Urovo Scanned: ", data));
        Validation.processScannerData(data, "");
    }

    // =========================================
    // datalogic scanner
    @Override
    public final void onDatalogicBarcodeScanned(String barcodeData, String symbology)
    {
        // The symbology is only logged; Validation receives just the barcode text.
        AppLogger.debug("WebMainActivity", StringBuilderUtils.concatFive("Datalogic scan received: ", barcodeData, " [", symbology, "]"));
        Validation.processScannerData(barcodeData, "");
    }

    // =========================================
    // newland scanner (internal)
    @Override
    public final void onNewlandBarcodeRead(String data, int symbology)
    {
        AppLogger.verbose("WebMainActivity", StringBuilderUtils.concat("Internal Newland Scanned: ", data));
        // The symbology number is not passed on; only the text is.
        Validation.processScannerData(data, "");
    }

    /**
     * super.onBackPressed is never called, so Back never closes this activity. It only turns off a
     * visible black screen and hides the navigation bar again.
     */
    @Override
    public final void onBackPressed()
    {
        // back button hides the black screen if it is visible
        if (blackScreenView != null && blackScreenView.getVisibility() == View.VISIBLE)
        {
            AppLogger.info("WebMainActivity", "Back pressed while black screen is visible. Attempting to turn off.");
            hideBlackScreen();
        }

        hideNavigationBar(webView);
    }

    // initialize webview
    public final void initWebView()
    {
        // if we do not have the server, start it manually
        if (App.getServer() == null || App.getServer().isAlive() == false)
        {
            // When no server is running, it is started and checked again; if it is still down, the
            // method logs and returns without loading anything. Once the server is up, the
            // recursive call takes the else branch, so the recursion goes only one level deep.
            App.startServer();
            if (App.getServer() == null || App.getServer().isAlive() == false)
            {
                AppLogger.error("WebMainActivity", "Local HTTP server could not be started.");
                return;
            }
            initWebView();
        }
        else
        {
            // deactivate led
            LedLight.activate(false);

            // start screen saver
            startScreenSaver(screenSaverView);

            // load our initial page
            DeviceInfo deviceInfo = new DeviceInfo();
            webView.loadUrl("http://" + App.getStringFromValues(ResourceIds.LOCALHOST_IP) + ":" + deviceInfo.getHttpServerPort());

            webView = findViewById(ViewIds.webview);
            // These settings turn on JavaScript and DOM storage for the served page. LOAD_NO_CACHE
            // makes every load come from the local server, and media may start without a user
            // gesture.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setLongClickable(false);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);

            // Touches go to WebViewTouchListener, and long clicks go to WebViewLongClickListener
            // on a view that has long-clicking turned off.
            webView.setOnTouchListener(new WebViewTouchListener(this, (byte) 0));
            webView.setOnLongClickListener(new WebViewLongClickListener());

            // pass the online state to the front end
            FrontEndTool.setOnlineFlag(webView, DeviceIdHelper.isOnline(App.getContext()));

            webView.setWebViewClient(new MainWebViewClient(this));

            // register broadcast receivers
            IntentFilter appEventIntentFilter = new IntentFilter();
            appEventIntentFilter.addAction("ACTION_WEBVIEW_LANGUAGES_UPDATED");
            appEventIntentFilter.addAction("ACTION_ATTACHED_ROOM_DELETED");
            appEventIntentFilter.addAction("ACTION_CALENDAR_ACCESS_CHANGED");
            appEventIntentFilter.addAction("ACTION_ATTACHED_ICALENDAR_ROOM_FILE_PARSE_FAIL");
            appEventIntentFilter.addAction("ACTION_ATTACHED_ROOM_RENAMED");
            appEventIntentFilter.addAction("ACTION_RESERVATIONS_UPDATED");
            appEventIntentFilter.addAction("ACTION_SYNC_NEEDED");
            appEventIntentFilter.addAction("ACTION_TOGGLE_SPLASH");
            appEventIntentFilter.addAction("ACTION_TOGGLE_LOADING");
            appEventIntentFilter.addAction("ACTION_SHOW_INFO_WINDOW");

            appEventIntentFilter.addAction("ACTION_APP_UPDATE_STARTED");
            appEventIntentFilter.addAction("ACTION_FW_UPDATE_STARTED");
            appEventIntentFilter.addAction("ACTION_APP_THEME_UPDATED");
            appEventIntentFilter.addAction("ACTION_APP_ORIENTATION_UPDATED");

            appEventIntentFilter.addAction("ACTION_CLEAR_DATA");
            appEventIntentFilter.addAction("ACTION_EXIT_APPLICATION");

            // From API 33 the exported flag is passed explicitly. The app-event receiver is not
            // exported, so other apps cannot send it these custom actions, while the connectivity
            // receiver is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                registerReceiver(appEventReceiver, appEventIntentFilter, RECEIVER_NOT_EXPORTED);
            }
            else
            {
                registerReceiver(appEventReceiver, appEventIntentFilter);
            }

            IntentFilter connectivityIntentFilter = new IntentFilter();
            connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                registerReceiver(connectivityReceiver, connectivityIntentFilter, RECEIVER_EXPORTED);
            }
            else
            {
                registerReceiver(connectivityReceiver, connectivityIntentFilter);
            }

            // Reached only if both registerReceiver calls returned without throwing.
            receiversRegistered = true;

            hideNavigationBar(webView);

            View decorView = getWindow().getDecorView();
            // The listener is given the same decor view whose system UI visibility it watches.
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, decorView));
        }
    }

    @Override
    public final void onDestroy()
    {
        // Teardown runs in this order: the LED, idle tasks and receivers first, then the view tree
        // and WebView, then the remaining handlers, the serial port, the scanners and the
        // hardware.
        super.onDestroy();

        LedLight.activate(false);

        if (idleHandler != null)
        {
            // removeCallbacksAndMessages(null) clears every pending task on the handler, not just
            // idleCheckRunnable.
            idleHandler.removeCallbacksAndMessages(null);
        }

        // unregister receivers
        if (appEventReceiver != null && receiversRegistered)
        {
            unregisterReceiver(appEventReceiver);
        }

        if (connectivityReceiver != null && receiversRegistered)
        {
            unregisterReceiver(connectivityReceiver);
        }

        // The WebView is removed from its parent before destroy, which is the order
        // WebView.destroy expects. Loading about:blank, stopLoading and clearHistory drop the page
        // beforehand.
        parentLayout.removeAllViews();
        if (webView != null)
        {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            // Nulling the field lets later code that checks webView skip it.
            webView = null;
        }

        if (screenSaverHandler != null)
        {
            screenSaverHandler.removeCallbacksAndMessages(null);
        }

        if (timerHandler != null)
        {
            timerHandler.removeCallbacksAndMessages(null);
        }

        if (blackScreenView != null)
        {
            blackScreenView.setOnClickListener(null);
            blackScreenView = null;
        }

        if (DeviceInfo.isNFC_serial())
        {
            // Mirrors onCreate: the pending flush is cancelled, then the listener is removed
            // before the port is disconnected, so no data is delivered to a destroyed activity.
            mainHandler.removeCallbacks(serialFlushRunnable);

            if (SerialController.getInstance() != null)
            {
                SerialController.getInstance().removeListener(this);
                SerialController.getInstance().disconnect();
            }
        }

        if (DeviceInfo.isProDVX() && pogoQrController != null)
        {
            pogoQrController.disconnect();
        }

        if (DeviceInfo.isDatalogic())
        {
            // Releases what onResume started through startListeningForScans and onPause paused.
            DatalogicHardwareManager.getInstance().releaseResources();
        }

        if (zebraScanner != null)
        {
            zebraScanner.disconnect();
        }

        if (newlandHidScanner != null)
        {
            newlandHidScanner.stop();
        }

        if (honeywellScanner != null)
        {
            honeywellScanner.destroy();
        }

        if (urovoScanner != null)
        {
            urovoScanner.destroy();
        }

        if (newlandScanner != null)
        {
            newlandScanner.destroy(this);
        }

        if (eloController != null)
        {
            // Same call as in onPause; onResume enables the hardware again with (true, false).
            eloController.enableHardware(false, false);
        }
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        AppLogger.info("WebMainActivity", "onNewIntent called with intent: %s", intent);
        super.onNewIntent(intent);

        String action = intent.getAction();
        // This block handles the three NFC discovery actions. The USB check below is separate, and
        // an intent matches at most one of the two.
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) &&
                !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) &&
                !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))
        {
            // not nfc intent
        }
        else
        {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // A tag-less NFC intent is logged and passed no further.
            if (tag == null)
            {
                AppLogger.warn("WebMainActivity", "Intent contained no NFC tag.");
            }
            else
            {
                // NDEF read
                String readData = NfcHelper.readTag(tag);
                // NDEF content is preferred. When NfcHelper returns null or empty, the data
                // becomes an empty string, but the raw id is still passed below.
                if (readData != null && !readData.isEmpty())
                {
                    AppLogger.debug("WebMainActivity", "NFC Data: ".concat(readData));
                }
                else
                {
                    readData = "";
                    AppLogger.warn("WebMainActivity", "NFC falling back to raw tag ID.");
                }

                // raw tag UID
                byte[] idBytes = tag.getId();
                // The UID is always sent in hex, even when NDEF data was read, so Validation
                // receives both values.
                String rawTagId = NfcHelper.bytesToHexString(idBytes);
                AppLogger.debug("WebMainActivity", StringBuilderUtils.concat("NFC raw tag ID: ", rawTagId));

                // A tag carries no name here, so an empty string is passed.
                String name_surname = "";
                Validation.processNfcData(readData, rawTagId, name_surname);
            }
        }

        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
        {
            AppLogger.debug("WebMainActivity", "USB device attached intent received.");

            // The attached device itself is not inspected. Both pogoQrController and zebraScanner
            // simply try to connect, and a failed pogo connection is only logged.
            if (DeviceInfo.isProDVX() && pogoQrController != null)
            {
                if (!pogoQrController.connect())
                {
                    AppLogger.warn("WebMainActivity", "PogoQRCode scanner connection failed.");
                }
            }

            zebraScanner.connect();
        }
    }

    @Override
    public final void onPause()
    {
        // Each release below pairs with an acquire in onResume, so the readers are held only while
        // the activity is in the foreground.
        super.onPause();

        // stop idle check timer
        if (idleHandler != null)
        {
            idleHandler.removeCallbacks(idleCheckRunnable);
        }

        if (nfcAdapter != null)
        {
            // Foreground dispatch is tied to the resumed activity, so it has to be turned off here
            // before the activity leaves the foreground.
            nfcAdapter.disableForegroundDispatch(this);
        }

        if (DeviceInfo.isDatalogic())
        {
            DatalogicHardwareManager.getInstance().stopListeningForScans();
        }

        if (rfidDriver != null)
        {
            rfidDriver.unregister();
        }

        if (zebraScanner != null)
        {
            zebraScanner.disconnect();
        }

        if (honeywellScanner != null)
        {
            honeywellScanner.releaseScanner();
        }

        if (urovoScanner != null)
        {
            urovoScanner.releaseScanner();
        }

        if (newlandScanner != null)
        {
            newlandScanner.releaseScanner(this);
        }

        if (eloController != null)
        {
            eloController.enableHardware(false, false);
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // hide navigation bar
        hideNavigationBar(webView);

        // activate led
        LedLight.activate(true);

        // restart the idle check timer
        if (screenSaverActive)
        {
            // Reposted only while the screen saver is active, 10 * 1000 = 10000 ms after resume.
            // The earlier post is removed first, so resuming twice does not queue two checks.
            if (idleHandler != null)
            {
                idleHandler.removeCallbacks(idleCheckRunnable);
                idleHandler.postDelayed(idleCheckRunnable, 10 * 1000);
            }
        }

        if (nfcAdapter != null)
        {
            // Null filters and tech lists act as a wildcard: every tag found while this activity
            // is in front comes to nfcPendingIntent and then to onNewIntent.
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        }

        // datalogic
        if (DeviceInfo.isDatalogic())
        {
            DatalogicHardwareManager.getInstance().startListeningForScans(this);
        }

        // proDVX pogo qr
        if (DeviceInfo.isProDVX())
        {
            // A failed connection or an exception is only logged and does not stop the rest of
            // onResume.
            try
            {
                AppLogger.debug("WebMainActivity", "Attempting connection to Pogo QR Scanner...");
                if (pogoQrController != null && !pogoQrController.connect())
                {
                    AppLogger.warn("WebMainActivity", "PogoQRCode scanner connection failed.");
                }
            }
            catch (Exception e)
            {
                AppLogger.error("WebMainActivity", StringBuilderUtils.appendMessage(e, new StringBuilder("Connection to Pogo QR Scanner failed: ")));
            }
        }

        // usb rfid register
        rfidDriver.register(); // always connect USB RFID Driver for dispatchKeyEvent

        // zebra scanner
        try
        {
            AppLogger.debug("WebMainActivity", "Executing Zebra connection check...");
            // Wrapped in try/catch so a failure here still lets the later scanners and hardware
            // resume.
            zebraScanner.checkPermissionAndConnect();
        }
        catch (Exception e)
        {
            AppLogger.error("WebMainActivity", StringBuilderUtils.appendMessage(e, new StringBuilder("Zebra connection failed: ")));
        }

        // newland hid scanner
        try
        {
            AppLogger.debug("WebMainActivity", "Executing Newland HID scanner connection check...");
            newlandHidScanner.checkPermissionAndConnect();
        }
        catch (Exception e)
        {
            AppLogger.error("WebMainActivity", StringBuilderUtils.appendMessage(e, new StringBuilder("Newland HID scanner connection failed: ")));
        }

        // honeywell
        if (DeviceInfo.isHoneywell() && honeywellScanner != null)
        {
            // Both guards are needed because the manager exists only if the matching device check
            // passed in onCreate.
            honeywellScanner.claimScanner();
        }

        // urovo
        if (DeviceInfo.isUrovo() && urovoScanner != null)
        {
            urovoScanner.claimScanner();
        }

        // newland
        if (DeviceInfo.isNewland() && newlandScanner != null)
        {
            newlandScanner.claimScanner(this);
        }

        // elo
        if (DeviceInfo.isElo())
        {
            // The singleton is looked up on every resume and kept in the field, which onPause and
            // onDestroy use to disable the hardware.
            eloController = EloController.getInstance(WebMainActivity.this);
            eloController.enableHardware(true, false);
        }
    }

    public final void requestRequiredPermissions()
    {
        // Takes exactly one path per call. Unless that path calls initWebView directly, the next
        // step is left to a settings launcher or to onRequestPermissionsResult.
        final int SDK_INT = Build.VERSION.SDK_INT;
        final ActivityResultLauncher unknownSourcesLauncher = this.unknownSourcesLauncher;
        final ActivityResultLauncher settingsOverlayLauncher = this.settingsOverlayLauncher;

        // Below API 30: if a storage permission is already granted, or the device is one of the
        // listed types, initWebView runs directly. Otherwise the overlay screen, then the
        // unknown-sources screen, then a runtime storage request with code 101 is tried, only one
        // of them per call.
        if (SDK_INT < Build.VERSION_CODES.R)
        {
            // Either storage permission on its own is enough; both are not required.
            if (ActivityCompat.checkSelfPermission(this.getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                initWebView();
            }
            else if (DeviceInfo.isAurora() || DeviceInfo.isGloryStar() || DeviceInfo.isBecotT2() || DeviceInfo.isTV() || DeviceInfo.isMilesight())
            {
                initWebView();
            }
            else if (SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
            {
                Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package URI opens the settings page for this app itself.
                overlayIntent.setData(Uri.parse("package:rs.brivirio.tiger"));
                settingsOverlayLauncher.launch(overlayIntent);
            }
            else if (SDK_INT >= Build.VERSION_CODES.O && !this.getPackageManager().canRequestPackageInstalls())
            {
                Intent unknownSourcesIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                unknownSourcesIntent.setData(Uri.parse("package:rs.brivirio.tiger"));
                unknownSourcesLauncher.launch(unknownSourcesIntent);
            }
            else
            {
                // The user's answer arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 101);
            }
        }
        else
        {
            // From API 30 on, no storage permission is requested. On the listed device types, a
            // missing overlay permission leads straight to initWebView without checking unknown
            // sources. Other devices must allow both overlays and unknown sources before
            // initWebView runs.
            if (!Settings.canDrawOverlays(this))
            {
                if (DeviceInfo.isAurora() || DeviceInfo.isGloryStar() || DeviceInfo.isBecotT2() || DeviceInfo.isTV() || DeviceInfo.isMilesight())
                {
                    initWebView();
                }
                else
                {
                    AppLogger.info("WebMainActivity", "Requesting for overlay permission ");
                    Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    overlayIntent.setData(Uri.parse("package:rs.brivirio.tiger"));
                    settingsOverlayLauncher.launch(overlayIntent);
                }
            }
            else if (!this.getPackageManager().canRequestPackageInstalls())
            {
                Intent unknownSourcesIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                unknownSourcesIntent.setData(Uri.parse("package:rs.brivirio.tiger"));
                unknownSourcesLauncher.launch(unknownSourcesIntent);
            }
            else
            {
                initWebView();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
    {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // An empty result array, which Android delivers when the request is cancelled, is treated
        // like a grant. Only the first result is checked, and the
        // request code is not checked.
        if (results.length <= 0 || results[0] == PackageManager.PERMISSION_GRANTED)
        {
            initWebView();
        }
        else
        {
            // A denial finishes every activity in the task and then ends the process, so the app
            // does not run without the permission.
            finishAffinity();
            System.exit(0);
        }
    }

    /**
     * Makes the black screen overlay consume clicks.
     *
     * @param view the clicked view
     */
    public void preventClicks(View view)
    {
        // The View parameter is not used; the signature has the shape Android uses for onClick
        // handlers declared in layout XML.
        if (blackScreenView != null)
        {
            blackScreenView.setClickable(true);
        }
    }

    public final void setupScreenSaver()
    {
        try
        {
            // Without an application context the preferences cannot be read, so nothing changes.
            if (App.getContext() == null)
            {
                return;
            }

            if (blackScreenView != null && blackScreenView.getVisibility() == View.VISIBLE)
            {
                // The time window is checked only while the black screen is showing. Outside the
                // window, the timer and video are stopped and the black screen stays. Inside it,
                // or with no black screen showing, setup continues.
                if (!isWithinScreenOnInterval())
                {
                    AppLogger.info("WebMainActivity", "Screen is off due to interval, not setting up screensaver.");
                    cancelScreenSaverTimer();
                    stopScreenSaverVideo();
                    return;
                }
            }

            PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
            String screenSaverInterval = preferenceStore.getValue("screen_saver_interval");
            String screenSaverEnabled = preferenceStore.getValue("screen_saver_enabled");
            String screenSaverUrl = preferenceStore.getValue("screen_saver_url");

            // Enabled must be exactly "1". Interval and URL must each be non-null, non-empty and
            // not the literal string "null"; otherwise the else branch stops everything.
            if ("1".equals(screenSaverEnabled) && screenSaverInterval != null && !screenSaverInterval.equals("") && !screenSaverInterval.equals("null") && screenSaverUrl != null && !screenSaverUrl.equals("") && !screenSaverUrl.equals("null"))
            {
                // postDelayed takes milliseconds, so "60000" gives a one-minute delay. A
                // non-numeric value throws NumberFormatException, which the catch below only logs.
                long intervalMillis = Long.parseLong(screenSaverInterval);

                // The video is stopped first, which clears the listeners from any earlier run
                // before new ones are attached.
                stopScreenSaverVideo();

                screenSaverView.setOnErrorListener(new ScreenSaverErrorListener(this));
                startScreenSaver(screenSaverView);

                // The old timer is cancelled before a new handler is created, so at most one
                // screenSaverRunnable post is pending.
                cancelScreenSaverTimer();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(screenSaverRunnable, intervalMillis);
                screenSaverHandler = handler;
            }
            else
            {
                // Disabled or incomplete settings stop both the timer and any video that is
                // playing.
                cancelScreenSaverTimer();
                stopScreenSaverVideo();
            }
        }
        catch (Exception ex)
        {
            AppLogger.error("WebMainActivity", "Failed to init screen saver: %s", ex.getMessage());
        }
    }

    public final void cancelScreenSaverTimer()
    {
        if (screenSaverHandler != null)
        {
            // Only screenSaverRunnable is removed from the handler. Resetting the field to null
            // makes a second call do nothing.
            screenSaverHandler.removeCallbacks(screenSaverRunnable);
            screenSaverHandler = null;
        }
    }

    public final void stopScreenSaverVideo()
    {
        // Both views are needed; if either is missing, nothing happens at all, not even the
        // listener reset.
        if (screenSaverView != null && webView != null)
        {
            if (screenSaverView.isPlaying())
            {
                screenSaverView.stopPlayback();
            }

            // The page is shown again only when no black screen covers it, so ending the video
            // while the black screen is on keeps the WebView hidden.
            if (blackScreenView == null || blackScreenView.getVisibility() == View.GONE)
            {
                webView.setVisibility(View.VISIBLE);
            }

            // The listeners attached by setupScreenSaver and startScreenSaver are cleared, so a
            // stopped view no longer responds to prepare, error or touch events.
            screenSaverView.setVisibility(View.GONE);
            screenSaverView.setOnTouchListener(null);
            screenSaverView.setOnErrorListener(null);
            screenSaverView.setOnPreparedListener(null);
            screenSaverView.setOnCompletionListener(null);
            screenSaverView.setOnInfoListener(null);
        }
    }

    public static void startScreenSaver(VideoView screenSaverView)
    {
        final MediaController mediaController = new MediaController(App.getContext());
        mediaController.setAnchorView(screenSaverView);
        mediaController.setVisibility(View.GONE);
        // The prepared listener is attached even when no URL is configured; in that case the
        // method returns below and nothing plays.
        screenSaverView.setOnPreparedListener(new ScreenSaverPreparedListener());

        PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
        String screenSaverUrl = preferenceStore.getValue("screen_saver_url");
        // Without a URL there is no file name to build, so playback is skipped.
        if (screenSaverUrl == null || screenSaverUrl.equals("") || screenSaverUrl.equals("null"))
        {
            return;
        }

        String videoFileName = ScreenSaverDownloader.getScreenSaverVideoFileName(screenSaverUrl);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        String filePath = "file://" + path + "/screensavers/" + videoFileName;

        screenSaverView.setVideoURI(Uri.parse(filePath));
        screenSaverView.requestFocus();
        screenSaverView.start();
    }

    public final void showBlackScreen()
    {
        // Nothing happens while BaseActivity.screenLocked is set. Otherwise the overlay goes on
        // top and takes clicks, the page and video are hidden, and screenSaverRunnable stops being
        // pending.
        if (blackScreenView != null && !screenLocked)
        {
            AppLogger.info("WebMainActivity", "Starting black screen.");
            blackScreenView.setVisibility(View.VISIBLE);
            blackScreenView.bringToFront();
            blackScreenView.setClickable(true);

            if (webView != null)
            {
                webView.setVisibility(View.GONE);
            }

            if (screenSaverView != null)
            {
                if (screenSaverView.isPlaying())
                {
                    screenSaverView.stopPlayback();
                }
                screenSaverView.setVisibility(View.GONE);
            }
            cancelScreenSaverTimer();

            // On devices that report screen control, the panel itself is switched off as well.
            if (DeviceInfo.hasScreenControl())
            {
                Utils.turnOffScreen();
            }
        }
        else
        {
            AppLogger.warn("WebMainActivity", "blackScreenView is null, cannot start black screen.");
        }
    }

    public final void hideBlackScreen()
    {
        // The overlay is hidden before setupScreenSaver runs, so that method skips its time-window
        // check and restarts the timer from the stored settings.
        if (blackScreenView != null)
        {
            AppLogger.info("WebMainActivity", "Stopping black screen.");
            blackScreenView.setVisibility(View.GONE);

            if (webView != null)
            {
                webView.setVisibility(View.VISIBLE);
            }

            setupScreenSaver();

            if (DeviceInfo.hasScreenControl())
            {
                Utils.turnOnScreen();
            }
        }
        else
        {
            AppLogger.warn("WebMainActivity", "blackScreenView is null, cannot stop black screen.");
        }
    }

    @Override
    public final void onSerialDataReceived(byte[] data)
    {
        // On devices where DeviceInfo.isELC_NFC() holds, bytes pile up in serialBuffer and
        // serialFlushRunnable is pushed back to 150 ms after the latest packet. Packets at 0, 100
        // and 200 ms lead to a single run at about 350 ms. Other readers process each packet as
        // soon as it arrives.
        if (DeviceInfo.isELC_NFC())
        {
            // ELC NFC sends multiple packets

            serialBuffer.write(data, 0, data.length);

            mainHandler.removeCallbacks(serialFlushRunnable);
            mainHandler.postDelayed(serialFlushRunnable, 150);
        }
        else
        {
            processSerialData(data);
        }
    }

    @Override
    public final void onSerialError(String message)
    {
        AppLogger.error("WebMainActivity", StringBuilderUtils.concat("Serial port error: ", message));
    }

    @Override
    public final void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        // TRIM_MEMORY_MODERATE and the higher COMPLETE level clear the WebView cache, including
        // disk files since true is passed. Lower levels do nothing beyond the super call.
        if (level >= TRIM_MEMORY_MODERATE)
        {
            webView.clearCache(true);
        }
    }

    public static boolean isWithinScreenOnInterval()
    {
        // A locked screen counts as being inside the window, so callers keep the screen on.
        if (BaseActivity.screenLocked == true)
        {
            return true;
        }

        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        preferenceStore = new PreferenceStore(App.getContext());
        // The setting has the form start-end in 24-hour HH:mm. A null or empty setting falls back
        // to the SCREEN_ON_INTERVAL resource.
        String timeInterval = preferenceStore.getValue("screen_on_interval");

        if (timeInterval == null || timeInterval.isEmpty())
        {
            timeInterval = App.getStringFromValues(ResourceIds.SCREEN_ON_INTERVAL);
        }

        // Splitting on '-' yields the start as the first part and the end as the second; any
        // further parts are ignored.
        String[] times = timeInterval.split("-");
        String startTimeStr = times[0];
        String endTimeStr = times[1];

        try
        {
            Date startTime = timeFormat.parse(startTimeStr);
            Date endTime = timeFormat.parse(endTimeStr);

            Calendar now = Calendar.getInstance();
            Date currentTime = now.getTime();

            // Parsed times hold only hours and minutes on a fixed base date, so today's year,
            // month and day are copied in. Seconds and milliseconds stay at zero.
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startTime);
            startCalendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endTime);
            endCalendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

            // Both ends are inclusive to the minute. With 07:00-19:00, both 12:30 and 07:00:00 are
            // inside, but 19:00:30 is after the end, so the result is false.
            return !currentTime.before(startCalendar.getTime()) && !currentTime.after(endCalendar.getTime());
        }
        catch (ParseException e)
        {
            // A time string that cannot be parsed leaves the screen treated as on.
            AppLogger.error("WebMainActivity", "interval parsing error: %s", e.getMessage());
            return true;
        }
    }

    /**
     * Fade in an element by making it visible and increasing its opacity
     *
     * @param view     The view to fade in
     * @param duration The duration of the fade animation in milliseconds
     */
    public static void fadeIn(final View view, int duration)
    {
        // Alpha is reset to 0 right after the view becomes visible, so the fade starts from fully
        // transparent whatever value an earlier fade left.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().setDuration(duration).alpha(1f).setListener(new FadeListener(view, (byte) 0));
    }

    /**
     * Fade out an element by decreasing its opacity and making it invisible
     *
     * @param view     The view to fade out
     * @param duration The duration of the fade animation in milliseconds
     */
    public static void fadeOut(final View view, int duration)
    {
        // Visibility is not changed here; FadeListener with code 1 receives the animation
        // callbacks.
        view.animate().setDuration(duration).alpha(0f).setListener(new FadeListener(view, (byte) 1));
    }
}
