/*
 * Acts as the Android application object and as a static hub for the rest of the program: it
 * exposes the context, resource lookups, app folders, a process-wide database lock and the
 * embedded HTTP server. onCreate records the instance and runs a system check. Only when
 * setSystemReady(true) arrives does performDeferredInitialization run, once, to set up logging,
 * the crash handler, device info, APK cleanup, the HTTP server and then the Scheduler service.
 * Database access is coordinated through a fair ReentrantLock together with DatabaseExecutor's
 * busy state. Most static helpers call getContext(), so onCreate must have run first, and those
 * reading deviceInfo, logFormat, activity or mRootView need those set beforehand.
 */
package rs.brivirio.tiger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;

import rs.brivirio.tiger.Common.DatabaseTool;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Scheduler;
import rs.brivirio.tiger.Common.SystemCheckService;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Helpers.TranslationManager;
import rs.brivirio.tiger.Models.Database;
import rs.brivirio.tiger.Models.Preference;

import unnamed.AppLogger;
import unnamed.AssetHttpServer;
import unnamed.CalendarDefaults;
import unnamed.Checks;
import unnamed.DefaultLogFormat;
import unnamed.DeviceIdHelper;
import unnamed.FileLogConfig;
import unnamed.LogFormat;
import unnamed.ResourceIds;
import unnamed.SettingKeys;

public class App extends Application {

    private static final String TAG = App.class.getSimpleName();
    private static final String TEST_THEME = "test_theme";
    private static final String THEME_FOLDER = "tiger_theme";
    private static final String LOG_FOLDER = "tiger_log";
    private static final String SCREENSHOT_FOLDER = "tiger_screenshot";
    private static final String ICALENDAR_FILE_NAME = "tiger_icalendar.ics";
    private static final String ICALENDAR_FOLDER = "tiger_icalendar";

    /**
     * Set in onCreate before super.onCreate, so getContext() returns null until the framework
     * creates the application.
     */
    private static App instance;

    /**
     * Starts true and is replaced from a boolean resource during deferred initialization.
     */
    private static boolean multipleRoomTypeEnabled = true;
    public static View mRootView;
    public static Activity activity;
    /**
     * Null until deferred initialization, so getCurrentLogFileName must not be called earlier.
     */
    private static LogFormat logFormat;
    private static DatabaseTool databaseTool = null;
    /**
     * Together with isAlreadyInitialized this gates performDeferredInitialization: it needs
     * systemReady true and runs at most once.
     */
    private boolean systemReady = false;
    private boolean isAlreadyInitialized = false;
    private static boolean isOnline = true;

    public static Boolean dbResetActive = false;
    public static Boolean dbResetDone = false;

    private static DeviceInfo deviceInfo;
    private static String lockId;
    public static String macAddress = "";
    public static String firmware = "";
    public static String appVersion = "";
    public static String platform = "android";
    public static long appStartTime = 0;
    public static boolean hasTouchScreen = false;

    /**
     * Fair mode hands the lock to waiting threads in arrival order, which matters for the blocking
     * "force" path in lockDatabase.
     */
    private static final ReentrantLock dbLock = new ReentrantLock(true);
    /**
     * Holds only the id of the last successful locker and is used for log messages. It does not
     * count reentrant holds.
     */
    private static String currentLocker = null;
    private static AssetHttpServer server;

    private static String downloadDirectoryPath = null;
    /**
     * Keeps its default "external_public" until getDownloadDirectoryPath first runs and records
     * the real type.
     */
    private static String downloadDirectoryType = "external_public";

    private static void setDownloadDirectoryType(String s) {
        downloadDirectoryType = s;
    }


    public static String getTag() {
        return TAG;
    }

    /**
     * Reports true when either the Chrome or the WebView package has a major version of at least
     * 90; Chrome is checked first and WebView only when Chrome fails or is older.
     */
    public static boolean chromiumES() {
        String chromium = chromiumVersion();

        String webview = webviewVersion();

        try {
            if (Integer.parseInt(chromium.split("\\.")[0]) >= 90) {
                return true;
            }
        } catch (Exception e) {
            System.err.println("chromiumES Invalid version format: " + chromium);
        }


        try {
            return Integer.parseInt(webview.split("\\.")[0]) >= 90;
        } catch (Exception e) {
            System.err.println("webviewES Invalid version format: " + webview);
            return false;
        }


    }

    public static String chromiumVersion() {
        String versionName;
        PackageManager packageManager = getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.android.chrome", 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "0.0.0.0";
        }
        return versionName;
    }

    public static String webviewVersion() {
        String versionName;
        PackageManager packageManager = getContext().getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.android.webview", 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "0.0.0.0";

        }
        return versionName;
    }

    public static boolean isAndroidVersionFour() {
        return false;
    }

    /**
     * Deletes APK files whose names contain the device's virtual brand between hyphens, scanning a
     * fixed list of download folders. It needs deviceInfo with a virtual brand, which deferred
     * initialization sets before calling it.
     */
    private static void deleteOldAPKs() {

        // The list can name the same folder more than once, for example when the public Downloads
        // folder equals a hard-coded path; a second visit simply finds nothing left to delete.
        String[] directoriesToCheck = {
                "/storage/emulated/0/Download",
                getDownloadDirectoryPath(),
                "/data/media/0/Android/data/"+instance.getPackageName()+"/files/Download",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
        };

        String vndr = deviceInfo.getVirtualBrand();

        // With a brand of "demo" the pattern is ".*-demo-.*\.apk", which matches
        // "tiger-demo-1.0.apk" but not "demo-1.0.apk", because a hyphen must come before the
        // brand.
        String searchPattern = ".*-"+vndr+"-.*\\.apk"; // Broad match
        for (String dirPath : directoriesToCheck) {
            File directory = new File(dirPath);

            // Check if directory exists before attempting to list files
            if (directory.exists() && directory.isDirectory()) {
                // listFiles returns null when the folder cannot be read, which the check below
                // treats the same as finding no match.
                File[] matchingFiles = directory.listFiles(
                        (dir, name) -> name.matches(searchPattern)
                );

                if (matchingFiles != null && matchingFiles.length > 0) {
                    for (File file : matchingFiles) {
                        boolean deleted = file.delete();
                        AppLogger.info(TAG, "Delete: %s -> %s", file.getName(), deleted ? "OK" : "FAILED");
                    }
                } else {
                    AppLogger.info(TAG, "Delete: No APKs found in: %s", dirPath);
                }
            } else {
                AppLogger.info(TAG, "Delete: Skipping non-existing directory: %s", dirPath);
            }
        }
    }

    public static boolean getBoolFromValues(int key) {
        return getContext().getApplicationContext().getResources().getBoolean(key);
    }

    public static Context getContext() {
        return instance;
    }

    public static String getCurrentLogFileName() {
        return logFormat.fileNameFor(System.currentTimeMillis());
    }

    public static String getDatabaseLockId() {
        return currentLocker;
    }

    /**
     * Creates the DatabaseTool lazily on first request and returns the same instance afterwards.
     */
    public static DatabaseTool getDatabaseTool() {
        if (databaseTool == null) {
            databaseTool = new DatabaseTool();
        }
        return databaseTool;
    }

    /**
     * Resolves the downloads folder once and caches it. Android 10 and later use the app-specific
     * external Downloads folder, older versions the shared public one, and the matching type
     * string is stored for getDownloadDirectoryType.
     */
    public static String getDownloadDirectoryPath() {
        if (downloadDirectoryPath != null) {
            return downloadDirectoryPath;
        }

        File downloadPathDef;
        String type;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            downloadPathDef = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            type = "external_files";
        } else {
            downloadPathDef = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            type = "external_public";
        }

        setDownloadDirectoryType(type);
        downloadDirectoryPath = downloadPathDef.getAbsolutePath();
        return downloadDirectoryPath;
    }

    public static String getDownloadDirectoryType() {
        return downloadDirectoryType;
    }

    public static DatabaseHelper getHelper() {
        // OpenHelperManager returns a shared DatabaseHelper for the context and keeps a usage
        // count for each call.
        return OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
    }

    public static String getICalendarFilePath() {
        return getICalendarFolderPath() + File.separator + ICALENDAR_FILE_NAME;
    }

    public static String getICalendarFolderPath() {
        return getContext().getFilesDir() + File.separator + getIcalendarFolderName();
    }

    public static String getIcalendarFolderName() {
        return ICALENDAR_FOLDER;
    }

    public static Integer getIntFromValues(int key) {
        return getContext().getApplicationContext().getResources().getInteger(key);
    }

    public static String getLogFolderName() {
        return LOG_FOLDER;
    }

    public static String getLogFolderPath() {
        return getContext().getFilesDir() + File.separator + getLogFolderName();
    }

    /**
     * Returns the screenshot folder under internal files, creating it on first use; when creation
     * fails it returns the files folder itself, so callers always get an existing base path.
     */
    public static String getScreenshotPath() {
        String screenshotPath = getContext().getFilesDir() + File.separator + SCREENSHOT_FOLDER;
        File folder = new File(screenshotPath);

        if (!folder.exists()) {
            if (folder.mkdirs()) {
                // The second argument false applies each permission to all users, not only the
                // owner.
                folder.setWritable(true, false);
                folder.setReadable(true, false);
                folder.setExecutable(true, false);

                AppLogger.info(TAG, "Screenshot directory is created and write all permissions set: %s", screenshotPath);
            } else {
                AppLogger.error(TAG, "Failed to create screenshot directory: %s - fall back to default", screenshotPath);
                screenshotPath = getContext().getFilesDir() + "";
            }
        }

        return screenshotPath;
    }

    public static AssetHttpServer getServer() {
        return server;
    }

    public static String getStringFromValues(int key) {
        return getContext().getApplicationContext().getResources().getString(key);
    }

    public static String getTestFolderPath() {
        return getContext().getFilesDir() + File.separator + TEST_THEME;
    }

    public static String getThemeFolderName() {
        return THEME_FOLDER;
    }

    public static String getThemeFolderPath() {
        return getContext().getFilesDir() + File.separator + getThemeFolderName();
    }

    /**
     * Reports locked when another thread holds dbLock, or when the caller is not the executor
     * thread while DatabaseExecutor still has work. A thread that holds the lock itself only sees
     * the executor check.
     */
    public static boolean isDatabaseLocked() {
        if (dbLock.isLocked() && !dbLock.isHeldByCurrentThread()) {
            return true;
        }

        // Calculate if DatabaseExecutor queue has tasks
        return !DatabaseExecutor.isExecutorThread() && DatabaseExecutor.isBusy();
    }

    public static boolean isMultipleRoomTypeEnabled() {
        return multipleRoomTypeEnabled;
    }


    public static boolean isOnline() {
        return isOnline;
    }

    /**
     * Locks the database. The id "force" waits until the lock is free,
     * any other id only tries once.
     *
     * @param id Thread/Context identity marker for auditing
     */
    public static void lockDatabase(String id) {
        // Only a warning: the lock is still taken below even though the executor is busy.
        if (!DatabaseExecutor.isExecutorThread() && DatabaseExecutor.isBusy()) {
            AppLogger.warn(TAG, "WARNING: Thread [%s] forcing manual lock while DatabaseExecutor is busy!", id);
        }

        // Force lock waits until the lock is free
        if (id.equals("force")) {
            AppLogger.info(TAG, "Force lock requested. Thread will wait safely until Db is free...");
            // Because dbLock is reentrant, a thread that already holds it gets one more hold here,
            // and each hold needs its own unlockDatabase call.
            dbLock.lock(); // Blocks until lock becomes available
            currentLocker = id;
            AppLogger.info(TAG, "Db force locked by [%s]", currentLocker);
            return;
        }
        // Attempt standard safe thread acquisition
        if (dbLock.tryLock()) {
            currentLocker = id;
            AppLogger.info(TAG, "Db locked [%s]", currentLocker);
            return;
        }

        AppLogger.info(TAG, "[%s] tried to lock db, but was already locked by [%s]", id, currentLocker);
    }

    /**
     * Android reports the OpenGL ES version as the system feature whose name is null; its
     * reqGlEsVersion packs major and minor, and 0 is returned when no such entry exists.
     */
    public static int openGLVersion() {
        PackageManager packageManager = getContext().getPackageManager();

        FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
        for (FeatureInfo featureInfo : featureInfos) {
            if (featureInfo.name == null) {
                return featureInfo.reqGlEsVersion;
            }
        }
        return 0;
    }

    /**
     * Runs the one-time startup chain in a fixed order: Joda-Time before any DateTime use, the log
     * format before the file logger, deviceInfo and the virtual brand before deleteOldAPKs, and
     * the server before the Scheduler.
     */
    private void performDeferredInitialization() {
        if (systemReady && !isAlreadyInitialized) {
            AppLogger.debug(TAG, "Performing deferred initialization");
            // Set before any work, so a repeat call to setSystemReady, even one arriving after an
            // early return below, does not run this chain again.
            isAlreadyInitialized = true;

            // Initialize Joda-Time for the library
            JodaTimeAndroid.init(this);

            // Setup logging config
            logFormat = new LogFormat();
            // Reads the feature flag from resources, which needs instance to be set.
            multipleRoomTypeEnabled = getBoolFromValues(SettingKeys.MULTIPLE_ROOM_TYPE_ENABLED);

            // Initialize FileLogger
            FileLogConfig fileLogConfig = new FileLogConfig(this);
            fileLogConfig.format = logFormat;
            fileLogConfig.enabled = true;
            fileLogConfig.directory = new File(getFilesDir(), LOG_FOLDER).getAbsolutePath();
            // With policy 2 the maxFileCount check below is skipped, because it applies only to
            // policy 1; a negative value throws instead.
            fileLogConfig.retentionPolicy = 2;
            fileLogConfig.maxFileCount = 2;

            // Resolve defaults and validate the file logger settings
            Context configContext = fileLogConfig.context;
            if (TextUtils.isEmpty(fileLogConfig.appName)) {
                ApplicationInfo applicationInfo = configContext.getApplicationInfo();
                int labelRes = applicationInfo.labelRes;
                // Takes the app name from the label resource when one exists, otherwise the plain
                // label, otherwise "App".
                fileLogConfig.appName = labelRes > 0 ? configContext.getString(labelRes)
                        : !TextUtils.isEmpty(applicationInfo.nonLocalizedLabel)
                        ? applicationInfo.nonLocalizedLabel.toString() : "App";
            }
            if (fileLogConfig.enabled) {
                if (fileLogConfig.format == null) {
                    fileLogConfig.format = new DefaultLogFormat();
                }
                if (TextUtils.isEmpty(fileLogConfig.directory)) {
                    File externalFilesDir = configContext.getExternalFilesDir("log");
                    if (externalFilesDir != null) {
                        fileLogConfig.directory = externalFilesDir.getAbsolutePath();
                    } else {
                        Log.e("FileLogger", "failed to resolve default log file directory");
                    }
                }
                byte retentionPolicy = fileLogConfig.retentionPolicy;
                if (retentionPolicy < 0) {
                    throw new IllegalArgumentException("invalid retention policy: " + fileLogConfig.retentionPolicy);
                }
                if (retentionPolicy == 1 && fileLogConfig.maxFileCount <= 0) {
                    Checks.fail("max file count must be > 0");
                    // Returning here leaves the file logger, crash handler, device info, server
                    // and Scheduler uninitialized for the life of the process, because
                    // isAlreadyInitialized is already true.
                    return;
                }
            }
            // From this point AppLogger writes through the file logger configured above.
            AppLogger.logger = new unnamed.FileLogger(fileLogConfig);
            AppLogger.enabled = true;

            // Set global crash/exception handler
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtCrashHandler(this));

            // System information initialization and building
            deviceInfo = new DeviceInfo();

            // May be null when no network is available, which the startup log shows as "not
            // found".
            InetAddress broadcastAddr = DeviceIdHelper.getBroadcastAddress();
            // Called for its side effect of resolving and caching the download folder and its type
            // before they are logged.
            App.getDownloadDirectoryPath();

            AppLogger.debug(TAG, "******** APPLICATION STARTUP ********");
            AppLogger.debug(TAG,
                    "*************************************\n" +
                            "Version name: " + deviceInfo.getVersionName()
                            + "\nVersion code: " + deviceInfo.getVersionCode()
                            + "\nDevice Manufacturer: " + Build.MANUFACTURER
                            + "\nDevice Model: " + Build.MODEL
                            + "\nDevice Brand: " + Build.BRAND
                            + "\nAndroid APK: " + Build.VERSION.SDK_INT
                            + "\nAndroid Codename: " + Build.VERSION.CODENAME
                            + "\nAndroid Release: " + Build.VERSION.RELEASE
                            + "\nOpenGL ES: " + App.openGLVersion()
                            + "\nLED Lights: " + DeviceInfo.hasLEDLight()
                            + "\nLast Startup: " + (deviceInfo.getLastAppStartup() == 0 ? "never" : new DateTime(deviceInfo.getLastAppStartup()).toString())
                            + "\nLast App Update: " + (deviceInfo.getLastAppUpdate() != 0 ? new DateTime(deviceInfo.getLastAppUpdate()).toString() : "never")
                            + "\nDebug Mode: false"
                            + "\nIP Address: " + ((DeviceIdHelper.getIpAddress() == null) ? "not found" : DeviceIdHelper.getIpAddress())
                            + "\nSubnet Broadcast Address: " + ((broadcastAddr == null) ? "not found" : broadcastAddr.getHostAddress())
                            + "\nDevice ID: " + deviceInfo.getDeviceId()
                            + "\nMAC Address: " + ((DeviceIdHelper.getMacAddress() == null) ? "not found" : DeviceIdHelper.getMacAddress())
                            + "\nLog Folder: " + App.getLogFolderPath()
                            + "\nDownload Type: " + App.getDownloadDirectoryType()
                            + "\nDownload Folder: " + App.getDownloadDirectoryPath()
                            + "\nScreenshot Folder: " + App.getScreenshotPath()
                            + "\nRoot Access: " + DeviceInfo.hasRootAccess()
                            + "\nTouch Screen: " + DeviceInfo.hasTouchScreen()
                            + "\n*************************************\n"
            );

            // Initialise static system fields
            macAddress = (DeviceIdHelper.getMacAddress() != null) ? DeviceIdHelper.getMacAddress() : "not found";
            firmware = DeviceInfo.getFirmwareVersion();
            appVersion = deviceInfo.getVersionName() + "-" + deviceInfo.getVersionCode();

            // The virtual brand must be set before deleteOldAPKs, because the brand becomes part
            // of the deletion pattern.
            deviceInfo.setVirtualBrand(getContext().getString(ResourceIds.app_name));
            deviceInfo.setVirtualBrandUrl(getContext().getString(ResourceIds.app_brand_url));

            App.deleteOldAPKs();

            // Now it's safe to start server
            startServer();

            // The periodic tasks read the server port once, so they start after the server.
            startService(new Intent(this, Scheduler.class));
        }
    }

    public static void setIsOnline(boolean isConnected) {
        App.isOnline = isConnected;
    }

    /**
     * Start web server
     */
    public static synchronized void startServer() {
        // This local DeviceInfo only covers the first-start check; the port loop below uses the
        // static deviceInfo, so deferred initialization must have created it first.
        try {
            DeviceInfo deviceInfo = new DeviceInfo();

            // First entry into the app
            if (deviceInfo.getLastAppStartup() == 0) {
                AppLogger.debug(TAG, "First start, initialising database safely before server opens");
                // Initialise Database and set app startup time
                Database.initDatabase();
                deviceInfo.updateLastAppStartup();
            } else {
                // Load stored preferences to memory
                List<Preference> prefs = Utils.getDatabaseHelper(App.getContext()).getDaoObject(Preference.class).queryForAll();
                (new Database()).setPreferences(prefs);
            }
        } catch (Exception e) {
            // Database errors are logged and do not stop the server from being started.
            AppLogger.error(TAG, "Db init error during server startup: %s", e.getMessage());
        }

        // Initialising translation map
        TranslationManager.getInstance().init();

        // Tries the default port first and the alternative only when building the server on the
        // default throws.
        Integer[] ports = {getIntFromValues(CalendarDefaults.HTTP_SERVER_PORT_DEF), getIntFromValues(CalendarDefaults.HTTP_SERVER_PORT_ALT)};
        for (Integer port : ports) {
            // Port checking:
            if (server != null) {
                // Stops any running server, including one from an earlier call, so the port can be
                // reused before a new server is created.
                server.stop();
                server = null;
            }
            // Set port to memory so we know which is taken when reopening app
            deviceInfo.setHttpServerPort(port);

            deviceInfo.setMaintenanceMode(false);
            try {
                // The type the user chose in WebMainActivity's dialog. A null or empty device type
                // (not chosen yet) leaves server null without an exception; the loop then breaks
                // and the alternative port is not tried. initWebView starts the server once the
                // type is chosen.
                String deviceType = deviceInfo.getDeviceType();
                if (deviceType != null && !deviceType.isEmpty()) {
                    server = new AssetHttpServer(getContext(), deviceInfo.getHttpServerPort(),
                            getIntFromValues(CalendarDefaults.BROADCAST_PORT), deviceType);
                } else {
                    AppLogger.error(TAG, "Start WebServer - screen type not found : " + deviceType);
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "Error starting the Web server on port: " + port + " Exception:" + e.getMessage());
                // Moves on to the next port; when both attempts throw, the loop ends with server
                // null.
                continue;
            }
            break;
        }
    }

    /**
     * Returns a bitmap of mRootView's area, or null on any failure. It needs activity and
     * mRootView to be set and laid out.
     */
    public static Bitmap takeScreenshot() {
        Bitmap bitmap = null;
        android.view.Window win;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                win = activity.getWindow();

                // Create a bitmap the size of the entire window
                Bitmap fullBitmap = Bitmap.createBitmap(
                        win.getDecorView().getWidth(),
                        win.getDecorView().getHeight(),
                        Bitmap.Config.ARGB_8888
                );

                // Thread is required
                HandlerThread handlerThread = new HandlerThread("PixelCopy");
                handlerThread.start();

                // An array holds the result because the lambda can only capture effectively final
                // variables; -1 means no callback arrived.
                final int[] result = new int[]{-1};
                CountDownLatch latch = new CountDownLatch(1);
                boolean latchResult;
                try {
                    PixelCopy.request(win, fullBitmap, copyResult -> {
                        result[0] = copyResult;
                        latch.countDown();
                    }, new Handler(handlerThread.getLooper()));
                    // Waits up to one second; false means the copy did not finish in time and is
                    // treated as a failure.
                    latchResult = latch.await(1000, TimeUnit.MILLISECONDS);
                } finally {
                    // quitSafely runs in finally so the helper thread ends even if the request or
                    // the wait throws.
                    handlerThread.quitSafely();
                }

                // Check for success
                if (latchResult && result[0] == PixelCopy.SUCCESS) {
                    AppLogger.info(TAG, "PixelCopy", "Success");

                    // Crop to only mRootView area
                    int[] location = new int[2];
                    mRootView.getLocationInWindow(location);

                    // Crops to the view's position in the window, clamped to the bitmap. For
                    // example a 1920x1080 window with the view at (0, 48) and size 1920x1032 gives
                    // x 0, y 48, width 1920 and height 1032.
                    int x = Math.max(0, location[0]);
                    int y = Math.max(0, location[1]);
                    int w = Math.min(mRootView.getWidth(), fullBitmap.getWidth() - x);
                    int h = Math.min(mRootView.getHeight(), fullBitmap.getHeight() - y);

                    bitmap = Bitmap.createBitmap(fullBitmap, x, y, w, h);
                    // createBitmap can return the source itself when the crop covers the whole
                    // bitmap, so the full bitmap is recycled only when a separate copy was made.
                    if (bitmap != fullBitmap) {
                        fullBitmap.recycle(); // clean up if needed
                    }
                } else {
                    AppLogger.error(TAG, "PixelCopy", "Failed: " + (latchResult ? result[0] : "timeout"));
                    bitmap = null;
                    fullBitmap.recycle(); // clean up if needed
                }
            } else {
                // Before Android 8 the view is drawn into a new bitmap of its own size instead of
                // copying the window pixels.
                bitmap = Bitmap.createBitmap(mRootView.getWidth(), mRootView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                mRootView.draw(canvas);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Failed to take screenshot", e);
        }
        return bitmap;
    }


    /**
     * Unlike lockDatabase, refuses at once when a non-executor thread sees DatabaseExecutor busy,
     * and reports through its return value whether the lock was taken.
     */
    public static boolean tryLockDatabase(String id) {
        // Thread Protection calculation directly against DatabaseExecutor
        if (!DatabaseExecutor.isExecutorThread() && DatabaseExecutor.isBusy()) {
            AppLogger.info(TAG, "[%s] tryLock denied: DatabaseExecutor is actively processing tasks.", id);
            return false;
        }

        if (dbLock.tryLock()) {
            currentLocker = id;
            AppLogger.info(TAG, "Db safely locked by [%s]", currentLocker);
            return true;
        }

        AppLogger.info(TAG, "[%s] tried to lock db, but was already locked by [%s]", id, currentLocker);
        return false;
    }

    /**
     * Unlocks the database if the current thread holds the lock
     *
     * @param id locker identity, used for logging
     */
    public static void unlockDatabase(String id) {
        // A thread that does not own the lock cannot release it, so such calls are only logged;
        // each call releases one hold of a reentrant lock.
        if (dbLock.isHeldByCurrentThread()) {
            currentLocker = null;
            dbLock.unlock();
            AppLogger.info(TAG, "Db unlocked by locker [%s]", id);
            return;
        }
        AppLogger.info(TAG, "Unlock ignored. Thread attempted to unlock Db but did not own the lock.");
    }

    @Override
    public void onCreate() {
        // Capture this on entry
        appStartTime = SystemClock.elapsedRealtime();
        // Assigned before super.onCreate and before the system check, because both may reach code
        // that calls getContext().
        instance = this;
        super.onCreate();
        // If the system check fails, nothing more is initialized until setSystemReady(true) is
        // called: SystemCheckService waits for the storage, then does that and starts the launcher.
        setSystemReady(SystemCheckService.checkSystemServices(this));
        if (!systemReady) {
            // Only started when the check fails, so on a ready system deferred initialization has
            // already run inside setSystemReady.
            startService(new Intent(this, SystemCheckService.class));
        }
    }

    @Override
    public void onTerminate() {
        // The server is stopped and cleared so a later startServer starts from a null server.
        super.onTerminate();

        // End HTTP server
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Storing the flag and then calling performDeferredInitialization means a true value starts
     * initialization at once, while false only records the state.
     */
    public void setSystemReady(boolean isReady) {
        this.systemReady = isReady;
        performDeferredInitialization();
    }
}
