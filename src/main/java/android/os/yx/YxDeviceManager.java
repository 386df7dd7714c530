/*
 * Gives apps one entry point for querying and controlling the device. Many methods forward to the
 * system service found under the binder name yx_device_management. Others read or write system
 * properties, send broadcasts, run shell commands through Utils, or edit files under /data.
 * getInstance caches one instance and rebuilds it while the binder lookup keeps failing, so
 * mService stays null until the service is registered. Service wrappers that catch Exception log
 * and turn remote failures and a null service alike into a fallback value. Broadcast-based methods
 * only hand a request to a receiver, and no result comes back to the caller.
 */
package android.os.yx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.yx.Utils.StorageUtils;
import android.os.yx.Utils.Utils;
import android.os.yx.Utils.VersionUtils;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.TextJoiner;

/**
 * Instance methods share mContext and mService. Instances normally come from getInstance, but the
 * public constructor does its own lookup as well.
 */
public class YxDeviceManager {
    /**
     * setScreenKeyGuard broadcasts these two actions: true sends the open action and false sends
     * the close action.
     */
    public static final String SYSTEMUI_KEYGUARD_CLOSE_ACTION = "android.56iq.intent.action.CLOSE_SCREEN";
    public static final String SYSTEMUI_KEYGUARD_OPEN_ACTION = "android.56iq.intent.action.OPEN_SCREEN";
    private static final String TAG = "YxDeviceManager";
    /**
     * Cached instance handed out by getInstance. It is replaced whenever it is null or its service
     * lookup found nothing.
     */
    private static YxDeviceManager yxManager = null;
    /**
     * Used for broadcasts, system services, the package manager and startActivity. It is the
     * context given to the call that built the current cached instance; later calls that reuse the
     * instance ignore their argument.
     */
    private Context mContext;
    private final boolean DBG = true;
    /**
     * Binder proxy to the management service. It is null when the constructor's lookup fails;
     * wrappers that catch Exception then fall back, because the call throws NullPointerException.
     */
    private IYxDeviceManagementService mService;

    /**
     * Looks the service up once by name. If it is not registered yet, the error is logged and
     * mService stays null, which getInstance treats as a reason to build a new instance on its
     * next call.
     */
    public YxDeviceManager(Context context) {
        this.mContext = context;
        IBinder b = ServiceManager.getService("yx_device_management");
        if (b == null) {
            Log.e(TAG, "Unable to connect to yx device management service! - is it running yet?");
            return;
        }
        this.mService = IYxDeviceManagementService.Stub.asInterface(b);

    }

    /**
     * Creates the instance on the first call and again on any call after a failed lookup, so
     * callers can keep retrying until the service is up. Once a lookup succeeds, the same object
     * is returned from then on.
     */
    public static synchronized YxDeviceManager getInstance(Context appContext) {
        YxDeviceManager yxDeviceManager;
        synchronized (YxDeviceManager.class) {
            if (yxManager == null || yxManager.mService == null) {
                yxManager = new YxDeviceManager(appContext);
            }
            yxDeviceManager = yxManager;
        }
        return yxDeviceManager;
    }

    public String getAndroidModle() {
        return VersionUtils.getAndroidModle();
    }

    /**
     * Returns the API level as the string Build.VERSION.SDK, for example "30", not the release
     * name.
     */
    public String getAndroidVersion() {
        return Build.VERSION.SDK;
    }

    public String getAndroidDisplay() {
        return VersionUtils.getSystemVersionInfo();
    }

    /**
     * Turns Wi-Fi on first if it is off, so reading the address can change radio state. While not
     * connected, the address is 0 and the result is 0.0.0.0.
     */
    public String getWiFiIp() {
        WifiManager wifiManager = (WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        // The int holds the address low byte first, so 0x0101A8C0 gives 192.168.1.1. Masking each
        // shifted value with 255 drops the sign bits that the arithmetic shift carries in.
        return (ipAddress & 255) + "." + ((ipAddress >> 8) & 255) + "." + ((ipAddress >> 16) & 255) + "." + ((ipAddress >> 24) & 255);
    }

    /**
     * Maps each entry under /mnt/media_rw to its /storage path; for example,
     * /mnt/media_rw/ABCD-1234 becomes /storage/ABCD-1234. Entries are added without checking
     * whether they are directories.
     */
    public List<String> getUsbRootPathsProxy() {
        List<String> list = new ArrayList<>();
        File[] files = new File("/mnt/media_rw").listFiles();
        // listFiles gives null when the directory is missing or unreadable, and then the returned
        // list is empty.
        if (files != null && files.length > 0) {
            for (File file : files) {
                // The caret anchors the pattern, so only the leading prefix is rewritten and any
                // later occurrence stays as it is.
                list.add(file.toString().replaceFirst("^/mnt/media_rw", "/storage"));
            }
        }
        return list;
    }

    /**
     * Reads the MAC text from the wlan0 sysfs node and upper-cases it, so aa:bb:cc:dd:ee:ff comes
     * back as AA:BB:CC:DD:EE:FF.
     */
    public String getWiFiMacProxy() {
        return Utils.readString("/sys/class/net/wlan0/address").toUpperCase();
    }

    /**
     * This wrapper prints the stack trace instead of using TextJoiner.logError. On any failure,
     * including a null service, it falls back to the string "otg".
     */
    public String getOtgMode() {
        try {
            return this.mService.getOtgMode();
        } catch (Exception e) {
            e.printStackTrace();
            return "otg";
        }
    }

    public String getRunningMemory() {
        return StorageUtils.getRealMeoSize();
    }

    public boolean getRootStatus() {
        return Utils.isRoot();
    }

    public String getInternalStorageMemory() {
        return StorageUtils.getRealSizeOfNand();
    }

    public String getFirmwareDate() {
        return VersionUtils.getFirmwareDate();
    }

    public String getKernelVersion() {
        return VersionUtils.getKernelVersion();
    }

    /**
     * Returns a fixed string constant; nothing is read from the device.
     */
    public String getApiVersion() {
        return "2022-09-30";
    }

    /**
     * A missing key reads as an empty string, not null.
     */
    public String getSystemProperties(String str) {
        return SystemProperties.get(str, "");
    }

    public void setSystemProperties(String key, String value) {
        SystemProperties.set(key, value);
    }

    /**
     * Returns the primary ABI property, such as arm64-v8a, or an empty string when it is unset.
     */
    public String getCPUType() {
        return SystemProperties.get("ro.product.cpu.abi");
    }

    /**
     * Returns the service's status code, or -1 when the call throws; this includes the
     * NullPointerException from a null mService.
     */
    public int setOtgMode(boolean mode) {
        try {
            return this.mService.setOtgMode(mode);
        } catch (Exception e) {
            TextJoiner.logError("Error setOtgMode :", TAG, e);
            return -1;
        }
    }

    /**
     * This void wrapper and the ones like it log and swallow any failure, so the caller gets no
     * sign that the service was unreachable.
     */
    public void setEthernetDhcp() {
        try {
            this.mService.setEthernetDhcp();
        } catch (Exception e) {
            TextJoiner.logError("Error setEthernetDhcp:", TAG, e);
        }
    }

    public void setEthernetTetheringAddress(String str) {
        try {
            this.mService.setEthernetTetheringAddress(str);
        } catch (Exception e) {
            TextJoiner.logError("Error setEthernetTetheringAddress:", TAG, e);
        }
    }

    public void ethEnabled(boolean z) {
        try {
            this.mService.ethEnabled(z);
        } catch (Exception e) {
            TextJoiner.logError("Error ethEnabled:", TAG, e);
        }
    }

    public void startEthernetTethering() {
        try {
            this.mService.startEthernetTethering();
        } catch (Exception e) {
            TextJoiner.logError("Error startEthernetTethering:", TAG, e);
        }
    }

    public void stopEthernetTethering() {
        try {
            this.mService.stopEthernetTethering();
        } catch (Exception e) {
            TextJoiner.logError("Error stopEthernetTethering:", TAG, e);
        }
    }

    /**
     * Hands the time to whatever receives the com.yt.modify.time broadcast, as a long extra.
     * Nothing here waits for it or confirms it was applied.
     */
    public void setSystemTime(long j) {
        Intent intent = new Intent("com.yt.modify.time");
        intent.putExtra("modify_time", j);
        this.mContext.sendBroadcast(intent);
    }

    /**
     * Writes only the persisted timezone property, such as Europe/Berlin. No broadcast or service
     * call goes with it.
     */
    public void setTimezone(String str) {
        SystemProperties.set("persist.sys.timezone", str);
    }

    /**
     * Requests an install through the SILENCE_INSTALL broadcast, with the file path in the
     * apkFilePath extra. The overload that takes an IYxInstallListener gives a listener to the
     * service instead.
     */
    public void silentInstallApk(String str) {
        Intent intent = new Intent("android.intent.action.SILENCE_INSTALL");
        intent.putExtra("apkFilePath", str);
        this.mContext.sendBroadcast(intent);
    }

    /**
     * Sends the same broadcast plus an autostart boolean extra for the receiver.
     */
    public void silentInstallApk(String str, boolean z) {
        Intent intent = new Intent("android.intent.action.SILENCE_INSTALL");
        intent.putExtra("apkFilePath", str);
        intent.putExtra("autostart", z);
        this.mContext.sendBroadcast(intent);
    }

    /**
     * The package name travels in the extra keyed pkaName, so the receiver must read it under that
     * exact key.
     */
    public void unInstallApk(String str) {
        Intent intent = new Intent("android.intent.action.SILENCE_UNINSTALL");
        intent.putExtra("pkaName", str);
        this.mContext.sendBroadcast(intent);
    }

    /**
     * Passes the command string to Utils.execFor7 as it is, with no quoting, unlike
     * takeScreenshot.
     */
    public void exeShellCmd(String str) {
        Utils.execFor7(str);
    }

    /**
     * Quotes the output path before building the screencap command, so spaces or quotes in the
     * path stay a single argument.
     */
    public void takeScreenshot(String str) {
        Utils.execFor7("screencap -p " + shellQuote(str));
    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into a close quote, an
     * escaped quote and a reopened quote; O'Brien becomes 'O'\''Brien'. A null arg throws
     * NullPointerException.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    public void setScreenKeyGuard(boolean open) {
        if (open) {
            this.mContext.sendBroadcast(new Intent(SYSTEMUI_KEYGUARD_OPEN_ACTION));
        } else {
            this.mContext.sendBroadcast(new Intent(SYSTEMUI_KEYGUARD_CLOSE_ACTION));
        }
    }

    /**
     * Zero is replaced by Integer.MAX_VALUE, the largest timeout the setting can hold. Other
     * values, negatives included, are stored unchanged in SCREEN_OFF_TIMEOUT, which the platform
     * reads as milliseconds. Uses the passed context rather than mContext.
     */
    public void setDormantInterval(Context context, int second) {
        try {
            if (second == 0) {
                second = Integer.MAX_VALUE;
            }
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, second);
        } catch (NumberFormatException e) {
            Log.e(TAG, "could not persist screen timeout setting", e);
        }
    }

    /**
     * Reports the physical width of the current display mode, which does not swap when the screen
     * rotates. Uses the passed context, not mContext.
     */
    public int getDisplayWidth(Context appContext) {
        return ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMode().getPhysicalWidth();
    }

    public int getDisplayHeight(Context appContext) {
        return ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMode().getPhysicalHeight();
    }

    /**
     * Returns the service status, or -1 on any failure. The int-returning power, sensor and
     * bug-report wrappers below follow the same pattern.
     */
    public int setMcuReboot() {
        int status = -1;
        try {
            return this.mService.setMcuReboot();
        } catch (Exception ex) {
            TextJoiner.logError("Error setMcuReboot :", TAG, ex);
            return status;

        }
    }

    public int shutDownNow() {
        int status = -1;
        try {
            return this.mService.shutDownNow();
        } catch (Exception ex) {
            TextJoiner.logError("Error shutDownNow :", TAG, ex);
            return status;

        }
    }

    /**
     * replaceBootanimation calls this after it finishes its shell steps.
     */
    public int rebootNow() {
        int status = -1;
        try {
            return this.mService.rebootNow();
        } catch (Exception ex) {
            TextJoiner.logError("Error rebootNow :", TAG, ex);
            return status;

        }
    }

    public int setSensorReport(int mode) {
        int status = -1;
        try {
            return this.mService.setSensorReport(mode);
        } catch (Exception ex) {
            TextJoiner.logError("Error setSensorReport :", TAG, ex);
            return status;

        }
    }

    public int getSensorReport() {
        int status = -1;
        try {
            return this.mService.getSensorReport();
        } catch (Exception ex) {
            TextJoiner.logError("Error setSensorReport :", TAG, ex);
            return status;

        }
    }

    public int setBugReport(boolean enable) {
        int status = -1;
        try {
            return this.mService.setBugReport(enable);
        } catch (Exception ex) {
            TextJoiner.logError("Error setBugReport :", TAG, ex);
            return status;

        }
    }

    /**
     * Returns false both when reporting is off and when the call fails, so the two cases look the
     * same to the caller.
     */
    public boolean getBugReport() {
        boolean status = false;
        try {
            return this.mService.getBugReport();
        } catch (Exception ex) {
            TextJoiner.logError("Error setBugReport :", TAG, ex);
            return status;

        }
    }

    public int setBrightness(int value) {
        int status = -1;
        try {
            return this.mService.setBrightness(value);
        } catch (Exception ex) {
            TextJoiner.logError("Error setBrightness :", TAG, ex);
            return status;

        }
    }

    /**
     * A result of -1 means either the call failed or the service itself returned -1.
     */
    public int getBrightness() {
        int result = -1;
        try {
            return this.mService.getBrightness();
        } catch (Exception ex) {
            TextJoiner.logError("Error getBrightness :", TAG, ex);
            return result;

        }
    }

    public int getDcStatus() {
        int status = -1;
        try {
            return this.mService.getDcStatus();
        } catch (Exception ex) {
            TextJoiner.logError("Error getDcStatus :", TAG, ex);
            return status;
        }
    }

    public boolean getEthStatus() {
        boolean status = false;
        try {
            return this.mService.getEthStatus();
        } catch (Exception e) {
            TextJoiner.logError("Error getEthStatus :", TAG, e);
            return status;
        }
    }

    /**
     * An empty string means failure here and in the address, gateway, mask and DNS getters that
     * follow.
     */
    public String getEthMode() {
        String status = "";
        try {
            return this.mService.getEthMode();
        } catch (Exception e) {
            TextJoiner.logError("Error getEthMode :", TAG, e);
            return status;
        }
    }

    public String getIpAddress() {
        String result = "";
        try {
            return this.mService.getIpAddress();
        } catch (Exception ex) {
            TextJoiner.logError("Error getIpAddress :", TAG, ex);
            return result;

        }
    }

    public String getGateway() {
        String result = "";
        try {
            return this.mService.getGateway();
        } catch (Exception ex) {
            TextJoiner.logError("Error Gateway :", TAG, ex);
            return result;
        }
    }

    public String getNetMask() {
        String result = "";
        try {
            return this.mService.getNetMask();
        } catch (Exception ex) {
            TextJoiner.logError("Error getNetMask :", TAG, ex);
            return result;
        }
    }

    public String getEthDns1() {
        String result = "";
        try {
            return this.mService.getEthDns1();
        } catch (Exception ex) {
            TextJoiner.logError("Error getEthDns1 :", TAG, ex);
            return result;
        }
    }

    public String getEthDns2() {
        String result = "";
        try {
            return this.mService.getEthDns2();
        } catch (Exception ex) {
            TextJoiner.logError("Error getEthDns2 :", TAG, ex);
            return result;
        }
    }

    /**
     * Shows or hides the navigation bar by broadcast, so the change is asynchronous and nothing
     * confirms it.
     */
    public void setNavBar(boolean status) {
        if (status) {
            sendMyBroadcast("action.sys.navbar.show");
        } else {
            sendMyBroadcast("action.sys.navbar.hide");
        }
    }

    /**
     * Does nothing when mContext is null; the action string is the whole payload.
     */
    private void sendMyBroadcast(String action) {
        if (this.mContext != null) {
            Intent myIntent = new Intent();
            myIntent.setAction(action);
            this.mContext.sendBroadcast(myIntent);
        }
    }

    /**
     * Returns true when persist.sys.navibar is 1 or unset, because the default passed is 1. Any
     * other integer gives false.
     */
    public boolean getNavBarHideState() {
        if (SystemProperties.getInt("persist.sys.navibar", 1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Stores "1" or "0". isSlideShowNavBarOpen reads the same property with 1 as its default, so
     * an unset property counts as open.
     */
    public void setSlideShowNavBar(boolean status) {
        SystemProperties.set("persist.sys.statebarslide", status ? "1" : "0");
    }

    public boolean isSlideShowNavBarOpen() {
        if (SystemProperties.getInt("persist.sys.statebarslide", 1) == 1) {
            return true;
        }
        return false;
    }

    public void setStaBar(boolean status) {
        if (status) {
            sendMyBroadcast("action.sys.statusbar.show");
        } else {
            sendMyBroadcast("action.sys.statusbar.hide");
        }
    }

    /**
     * setStaBar only broadcasts and never writes persist.sys.statusbar, so this getter sees a
     * change only when something else updates that property.
     */
    public boolean getStatusBar() {
        if (SystemProperties.getInt("persist.sys.statusbar", 1) == 1) {
            return true;
        }
        return false;
    }

    public void setSlideShowNotificationBar(boolean status) {
        if (status) {
            sendMyBroadcast("action.sys.notificationbar.show");
        } else {
            sendMyBroadcast("action.sys.notificationbar.hide");
        }
    }

    /**
     * Reads persist.sys.swipedown with a default of 1. setSlideShowNotificationBar only broadcasts
     * and does not write this property.
     */
    public boolean isSlideShowNotificationBarOpen() {
        if (SystemProperties.getInt("persist.sys.swipedown", 1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Asks the service directly and returns its status, or -1 on failure, instead of broadcasting
     * the way setNavBar does.
     */
    public int setNavBarNew(boolean status) {
        try {
            return this.mService.setNavBar(status);
        } catch (Exception ex) {
            TextJoiner.logError("Error setNavBar :", TAG, ex);
            return -1;
        }
    }

    public int setStaBarNew(boolean status) {
        try {
            return this.mService.setStaBar(status);
        } catch (Exception ex) {
            TextJoiner.logError("Error setStaBar :", TAG, ex);
            return -1;
        }
    }

    public int setRelayStatus(boolean status) {
        try {
            return this.mService.setRelayStatus(status);
        } catch (Exception ex) {
            TextJoiner.logError("Error setRelayStatus :", TAG, ex);
            return -1;
        }
    }

    public int getSystemBrightness() {
        try {
            return this.mService.getSystemBrightness();
        } catch (Exception ex) {
            TextJoiner.logError("Error getSystemBrightness :", TAG, ex);
            return -1;
        }
    }

    public int getSystemBrightnessExtend() {
        try {
            return this.mService.getSystemBrightnessExtend();
        } catch (Exception ex) {
            TextJoiner.logError("Error getSystemBrightnessExtend :", TAG, ex);
            return -1;
        }
    }

    /**
     * Prints the stack trace and returns an empty string on failure.
     */
    public String getTelephonyImei() {
        try {
            return this.mService.getTelephonyImei();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * On SDK 28 and later the serial comes from the service, with an empty string on failure.
     * Below 28, Build.SERIAL is returned directly.
     */
    public String getSerialno() {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                return this.mService.getSerialno();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return Build.SERIAL;
        }
    }

    public String getSimSerialNumber() {
        try {
            return this.mService.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns false without calling the service when listener is null. Only RemoteException is
     * caught, so other exceptions, such as those from a null mService, reach the caller.
     */
    public boolean silentInstallApk(IYxInstallListener listener, String fileName, boolean autostart) {
        if (listener == null) {
            return false;
        }
        try {
            this.mService.registerinstall(listener, fileName, autostart);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Has no result, so a failed export shows up only in the log.
     */
    public void exportGpio(int id) {
        try {
            this.mService.exportGpio(id);
        } catch (Exception e) {
            TextJoiner.logError("Error exportGpio :", TAG, e);
        }
    }

    /**
     * Returns an empty string on failure.
     */
    public String getGpioDirection(int id) {
        try {
            return this.mService.getGpioDirection(id);
        } catch (Exception e) {
            TextJoiner.logError("Error getGpioDirection :", TAG, e);
            return "";
        }
    }

    /**
     * Returns false on failure, the same value as a rejected direction change.
     */
    public boolean setGpioDirection(int id, int direction) {
        try {
            return this.mService.setGpioDirection(id, direction);
        } catch (Exception e) {
            TextJoiner.logError("Error setGpioDirection :", TAG, e);
            return false;
        }
    }

    /**
     * Returns the service's status, or -1 on failure.
     */
    public int setGpioValue(int id, int value) {
        try {
            return this.mService.setGpioValue(id, value);
        } catch (Exception e) {
            TextJoiner.logError("Error setGpioValue :", TAG, e);
            return -1;
        }
    }

    public int getGpioValue(int id) {
        try {
            return this.mService.getGpioValue(id);
        } catch (Exception e) {
            TextJoiner.logError("Error getGpioValue :", TAG, e);
            return -1;
        }
    }

    /**
     * Returns true once the service has accepted the call without a RemoteException, and false for
     * a null listener. As with the install overload, only RemoteException is caught.
     */
    public boolean register(IYxGpioListener listener, int id) {
        if (listener == null) {
            return false;
        }
        try {
            this.mService.register(listener, id);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A null listener returns at once without calling the service. Failures are printed, not
     * reported.
     */
    public void unregistListener(IYxGpioListener listener, int id) {
        if (listener == null) {
            return;
        }
        try {
            this.mService.unregistListener(listener, id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 on failure, like the other LED calls.
     */
    public int getLedStatus(int id) {
        try {
            return this.mService.getLedStatus(id);
        } catch (Exception e) {
            TextJoiner.logError("Error getLedStatus :", TAG, e);
            return -1;
        }
    }

    public int setLedBlink(int id, int status) {
        try {
            return this.mService.setLedBlink(id, status);
        } catch (Exception e) {
            TextJoiner.logError("Error setLedBlink:", TAG, e);
            return -1;
        }
    }

    public int setLedStatus(int id, boolean status) {
        try {
            return this.mService.setLedStatus(id, status);
        } catch (Exception e) {
            TextJoiner.logError("Error setLedStatus :", TAG, e);
            return -1;
        }
    }

    /**
     * false means either that the backlight is off or that the call failed.
     */
    public boolean isBacklightOn() {
        try {
            return this.mService.isBacklightOn();
        } catch (Exception e) {
            TextJoiner.logError("Error isBacklightOn :", TAG, e);
            return false;
        }
    }

    public void turnOnBacklight() {
        try {
            this.mService.turnOnBacklight();
        } catch (Exception e) {
            TextJoiner.logError("Error turnOnBacklight :", TAG, e);
        }
    }

    public void turnOffBacklight() {
        try {
            this.mService.turnOffBacklight();
        } catch (Exception e) {
            TextJoiner.logError("Error turnOffBacklight :", TAG, e);
        }
    }

    public void turnOnBacklightExtend() {
        try {
            this.mService.turnOnBacklightExtend();
        } catch (Exception e) {
            TextJoiner.logError("Error turnOnBacklightExtend :", TAG, e);
        }
    }

    public void turnOffBacklightExtend() {
        try {
            this.mService.turnOffBacklightExtend();
        } catch (Exception e) {
            TextJoiner.logError("Error turnOffBacklightExtend :", TAG, e);
        }
    }

    /**
     * false means either that the extended backlight is off or that the call failed.
     */
    public boolean isBacklightOnExtend() {
        try {
            return this.mService.isBacklightOnExtend();
        } catch (Exception e) {
            TextJoiner.logError("Error isBacklightOnExtend :", TAG, e);
            return false;
        }
    }

    public void setBacklightBrightness(int value) {
        try {
            this.mService.setBacklightBrightness(value);
        } catch (Exception e) {
            TextJoiner.logError("Error setBacklightBrightness :", TAG, e);
        }
    }

    /**
     * Returns null, not an empty string, on failure, so callers must check for null before using
     * the text.
     */
    public String getCPUTemperature() {
        try {
            return this.mService.getCPUTemperature();
        } catch (Exception e) {
            TextJoiner.logError("Error getCPUTemperature:", TAG, e);
            return null;
        }
    }

    /**
     * Returns an empty string on failure. setDeviceMacaddress returns -1 in the same situation.
     */
    public String getDeviceMacaddress() {
        try {
            return this.mService.getDeviceMacaddress();
        } catch (Exception e) {
            TextJoiner.logError("Error getDeviceMacaddress :", TAG, e);
            return "";
        }
    }

    public int setDeviceMacaddress(String macaddress) {
        try {
            return this.mService.setDeviceMacaddress(macaddress);
        } catch (Exception e) {
            TextJoiner.logError("Error setDeviceMacaddress :", TAG, e);
            return -1;
        }
    }

    public int setDeviceSerialno(String serialno) {
        try {
            return this.mService.setDeviceSerialno(serialno);
        } catch (Exception e) {
            TextJoiner.logError("Error setDeviceSerialno :", TAG, e);
            return -1;
        }
    }

    /**
     * Offsets below 16 are rejected here with an empty string and the service is never called. 16
     * and above are forwarded.
     */
    public String getDeviceCustom(int offset) {
        String result = "";
        if (offset < 16) {
            return result;
        }
        try {
            return this.mService.getDeviceCustom(offset);
        } catch (Exception e) {
            TextJoiner.logError("Error getDeviceCustom :", TAG, e);
            return result;
        }
    }

    /**
     * Uses the same lower bound: offset 15 returns -1 before any service call, while 16 is
     * forwarded with the text.
     */
    public int setDeviceCustom(int offset, String custom) {
        int result = -1;
        if (offset < 16) {
            return result;
        }
        try {
            return this.mService.setDeviceCustom(offset, custom);
        } catch (Exception e) {
            TextJoiner.logError("Error ssetDeviceCustom :", TAG, e);
            return -1;
        }
    }

    public int setIrLight(boolean open) {
        try {
            return this.mService.setIrLight(open);
        } catch (Exception e) {
            TextJoiner.logError("Error setIrLight :", TAG, e);
            return -1;
        }
    }

    public int changeMobileCarrier(int carrier) {
        try {
            return this.mService.changeMobileCarrier(carrier);
        } catch (Exception e) {
            TextJoiner.logError("Error changeMobileCarrier :", TAG, e);
            return -1;
        }
    }

    public int setScreenRotation(int mode) {
        try {
            return this.mService.setScreenRotation(mode);
        } catch (Exception ex) {
            TextJoiner.logError("Error setScreenRotation:", TAG, ex);
            return -1;

        }
    }

    public int getScreenRotation() {
        try {
            return this.mService.getScreenRotation();
        } catch (Exception ex) {
            TextJoiner.logError("Error getScreenRotation:", TAG, ex);
            return -1;
        }
    }

    public int getTempStatus() {
        try {
            return this.mService.getTempStatus();
        } catch (Exception ex) {
            TextJoiner.logError("Error getTempStatus:", TAG, ex);
            return -1;
        }
    }

    public int getTempConf() {
        try {
            return this.mService.getTempConf();
        } catch (Exception ex) {
            TextJoiner.logError("Error getTempConf:", TAG, ex);
            return -1;
        }
    }

    /**
     * setTempConf and setTempOffset report nothing back; read the value again with the matching
     * getter to confirm it.
     */
    public void setTempConf(int temp) {
        try {
            this.mService.setTempConf(temp);
        } catch (Exception ex) {
            TextJoiner.logError("Error setTempConf:", TAG, ex);
        }
    }

    public int getTempOffset() {
        try {
            return this.mService.getTempOffset();
        } catch (Exception ex) {
            TextJoiner.logError("Error getTempOffset:", TAG, ex);
            return -1;
        }
    }

    public void setTempOffset(int temp) {
        try {
            this.mService.setTempOffset(temp);
        } catch (Exception ex) {
            TextJoiner.logError("Error setTempOffset:", TAG, ex);
        }
    }

    public int getPwmDuty() {
        try {
            return this.mService.getPwmDuty();
        } catch (Exception ex) {
            TextJoiner.logError("Error getPwmDuty:", TAG, ex);
            return -1;
        }
    }

    /**
     * Reports nothing back; read getPwmDuty afterwards to confirm the duty.
     */
    public void setPwmDuty(int duty) {
        try {
            this.mService.setPwmDuty(duty);
        } catch (Exception ex) {
            TextJoiner.logError("Error setPwmDuty:", TAG, ex);
        }
    }

    /**
     * Forwards the path as it is; a failure is only logged.
     */
    public void upgradeSystem(String path) {
        try {
            this.mService.upgradeSystem(path);
        } catch (Exception ex) {
            TextJoiner.logError("Error upgradeSystem:", TAG, ex);
        }
    }

    /**
     * Returns the bytes the service produced for the requested size, or null on failure.
     */
    public byte[] takeScreenShot(int width, int height) {
        try {
            return this.mService.takeScreenShot(width, height);
        } catch (Exception ex) {
            TextJoiner.logError("Error takeScreenShot:", TAG, ex);
            return null;
        }
    }

    public void turnOnHDMI() {
        try {
            this.mService.turnOnHDMI();
        } catch (Exception ex) {
            TextJoiner.logError("Error turnOnHDMI:", TAG, ex);
        }
    }

    public void turnOffHDMI() {
        try {
            this.mService.turnOffHDMI();
        } catch (Exception ex) {
            TextJoiner.logError("Error turnOffHDMI:", TAG, ex);
        }
    }

    /**
     * Both power times are read straight from persisted properties as strings, with "0" when
     * unset.
     */
    public String getLastestPowerOffTime() {
        return SystemProperties.get("persist.sys.powerofftimeper", "0");
    }

    public String getLastestPowerOnTime() {
        return SystemProperties.get("persist.sys.powerontimeper", "0");
    }

    /**
     * Only broadcasts the reset request; nothing here waits for it or confirms it.
     */
    public void setFactoryReset() {
        this.mContext.sendBroadcast(new Intent("com.yx.factory.reset"));
    }

    public int setVendingLoseTimer(int value) {
        try {
            return this.mService.setVendingLoseTimer(value);
        } catch (Exception ex) {
            TextJoiner.logError("Error setVendingLoseTimer:", TAG, ex);
            return -1;
        }
    }

    /**
     * addNewApn and deleteApnByParams take the same four fields in the same order: numeric, name,
     * apn and type.
     */
    public void addNewApn(String numeric, String name, String apn, String type) {
        try {
            this.mService.addNewApn(numeric, name, apn, type);
        } catch (Exception ex) {
            TextJoiner.logError("Error addNewApn:", TAG, ex);
        }
    }

    /**
     * Forwards all seventeen values in the same order as the service method. Every one is a
     * String, so the compiler cannot catch swapped arguments.
     */
    public void addAllApn(String auth_type, String user, String password, String is_activate, String is_roamingProtocol, String numeric, String roamingProtocol, String protocol, String server, String sourceType, String current, String mvne_matchData, String mvne_matchType, String mtu, String name, String apn, String type) {
        try {
            this.mService.addAllApn(auth_type, user, password, is_activate, is_roamingProtocol, numeric, roamingProtocol, protocol, server, sourceType, current, mvne_matchData, mvne_matchType, mtu, name, apn, type);
        } catch (Exception ex) {
            TextJoiner.logError("Error addAllApn:", TAG, ex);
        }
    }

    public void deleteApnByParams(String numeric, String name, String apn, String type) {
        try {
            this.mService.deleteApnByParams(numeric, name, apn, type);
        } catch (Exception ex) {
            TextJoiner.logError("Error deleteApnByParams:", TAG, ex);
        }
    }

    /**
     * The broadcast is limited to one receiver package through setPackage, and enable is always
     * true. clearPowerOnOffTime sends a different action to that same package. The log uses the
     * tag MyManager rather than TAG.
     */
    public void setPowerOnOff(int[] timeon, int[] timeoff) {
        Intent intent = new Intent("android.intent.action.setpoweronoff");
        intent.putExtra("timeon", timeon);
        intent.putExtra("timeoff", timeoff);
        intent.putExtra("enable", true);
        intent.setPackage("com.adtv");
        this.mContext.sendBroadcast(intent);
        Log.d("MyManager", "poweron:" + Arrays.toString(timeon) + "/ poweroff:" + Arrays.toString(timeoff));
    }

    /**
     * Uses a different action and adds the wkdays array to the same extras, again limited to the
     * one package.
     */
    public void setPowerOnOffWithWeekly(int[] timeon, int[] timeoff, int[] wkdays) {
        Intent intent = new Intent("android.intent.action.setyspoweronoff");
        intent.putExtra("timeon", timeon);
        intent.putExtra("timeoff", timeoff);
        intent.putExtra("wkdays", wkdays);
        intent.putExtra("enable", true);
        intent.setPackage("com.adtv");
        this.mContext.sendBroadcast(intent);
        Log.d("MyManager", "poweron:" + Arrays.toString(timeon) + "/ poweroff:" + Arrays.toString(timeoff) + "/weekday:" + Arrays.toString(wkdays));
    }

    /**
     * Returns true only after it has changed the preferred home activity to the given component.
     * Returns false if every preferred entry already belongs to the given package, or if the
     * replacement throws. Only packages are compared, so another activity in the same package
     * counts as already set.
     */
    public boolean checkDefaultLauncher(String packageNanme, String activityName) {
        boolean ret;
        ret = false;

        //构造filter
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        //通过filter查询匹配的Activity
        List<IntentFilter> list = new ArrayList<IntentFilter>();
        list.add(filter);

        List<ComponentName> activityname = new ArrayList<ComponentName>();
        PackageManager manager = mContext.getPackageManager();
        manager.getPreferredActivities(list, activityname, null);
        // With no preferred home yet, the given launcher is set as for another one
        if (activityname.isEmpty()) {
            // An empty package name differs from any non-empty packageNanme, which sends the loop
            // into the replace branch.
            activityname.add(new ComponentName("", ""));
        }
        for (ComponentName activitya : activityname) {
            Log.d(TAG, "current launcher is : " + activitya.getPackageName());
            // The first preferred entry whose package differs triggers the replacement and
            // returns; later entries are never examined.
            if (!packageNanme.equals(activitya.getPackageName())) {
                ret = true;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // replacePreferredActivity takes the full set of activities answering HOME
                // alongside the chosen one, so every current candidate is collected first.
                List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);

                int len = apps.size();
                Log.d(TAG, "HOME number is : " + len);
                ComponentName[] set = new ComponentName[len];
                for (int i = 0; i < len; i++) {
                    ResolveInfo info = apps.get(i);
                    Log.d(TAG, "packageName:" + info.activityInfo.packageName + " name:" + info.activityInfo.name + " match:" + info.match);
                    set[i] = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
                try {
                    manager.replacePreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, set, new ComponentName(packageNanme, activityName));
                    return true;
                } catch (Exception e) {
                    TextJoiner.logError("set default launchar fail ", TAG, e);
                    return false;
                }
            }
        }
        return ret;
    }

    /**
     * Expects "package/class". The property is written before the empty check, so an empty string
     * is stored too. Text without a slash throws ArrayIndexOutOfBoundsException when
     * newlauncher[1] is read.
     */
    public void setDefaultLauncher(String componentName) {
        SystemProperties.set("persist.sys.def_launcher", componentName);
        if (componentName == null || componentName.length() == 0) {
            Log.i(TAG, "persist.sys.def_launcher not exists");
            return;
        }
        String[] newlauncher = componentName.split("/");
        String PackageName = newlauncher[0];
        String ClassName = newlauncher[1];
        Log.i(TAG, "PackageName = " + PackageName + " ClassName = " + ClassName);
        // Starts the launcher only when checkDefaultLauncher reports that it changed the
        // preference, so a second call with the same package launches nothing.
        if (checkDefaultLauncher(PackageName, ClassName)) {
            Log.d(TAG, "def_launcher is diff,change it!");
            Intent i = new Intent("android.intent.action.MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setComponent(new ComponentName(PackageName, ClassName));
            mContext.startActivity(i);
        }
    }

    public void selfStart(String packageName) {
        try {
            this.mService.selfStart(packageName);
        } catch (Exception ex) {
            TextJoiner.logError("Error selfStart:", TAG, ex);
        }
    }

    /**
     * Maps delayTime 0, 1 and 2 to the strings 30, 60 and 180. Any other value falls back to 30,
     * the same as 0.
     */
    public void daemon(String processName, int delayTime) {
        SystemProperties.set("persist.sys.process_protect_app", processName);
        if (delayTime == 0) {
            SystemProperties.set("persist.sys.process_protect_app_time", "30");
        } else if (delayTime == 1) {
            SystemProperties.set("persist.sys.process_protect_app_time", "60");
        } else if (delayTime == 2) {
            SystemProperties.set("persist.sys.process_protect_app_time", "180");
        } else {
            SystemProperties.set("persist.sys.process_protect_app_time", "30");

        }
    }

    public void setLanguage(String language, String country) {
        try {
            this.mService.setLanguage(language, country);
        } catch (Exception ex) {
            TextJoiner.logError("Error setLanguage:", TAG, ex);
        }

    }

    /**
     * Enable, feed and disable each go to the service on their own; none of them retries or
     * reports failure beyond the log.
     */
    public void enableWatchdog() {
        try {
            this.mService.enableWatchdog();
        } catch (Exception ex) {
            TextJoiner.logError("Error enableWatchdog:", TAG, ex);
        }
    }

    public void disableWatchdog() {
        try {
            this.mService.disableWatchdog();
        } catch (Exception ex) {
            TextJoiner.logError("Error disableWatchdog:", TAG, ex);
        }
    }

    public void feedWatchdog() {
        try {
            this.mService.feedWatchdog();
        } catch (Exception ex) {
            TextJoiner.logError("Error feedWatchdog:", TAG, ex);
        }
    }

    /**
     * All five values reach the service as unchanged strings, with no format check here.
     * setStaticEthIPAddress does the same for ethernet.
     */
    public void setWifiStaticIP(String ip, String mask, String gw, String dns1, String dns2) {
        try {
            this.mService.setWifiStaticIP(ip, mask, gw, dns1, dns2);
        } catch (Exception ex) {
            TextJoiner.logError("Error setWifiStaticIP:", TAG, ex);
        }
    }

    public void setStaticEthIPAddress(String ip, String mask, String gw, String dns1, String dns2) {
        try {
            this.mService.setStaticEthIPAddress(ip, mask, gw, dns1, dns2);
        } catch (Exception ex) {
            TextJoiner.logError("Error setStaticEthIPAddress:", TAG, ex);
        }
    }

    public void updateWifiConfigStore(String foo, String bar) {
        try {
            this.mService.updateWifiConfigStore(foo, bar);
        } catch (Exception ex) {
            TextJoiner.logError("Error updateWifiConfigStore:", TAG, ex);
        }
    }

    /**
     * When poweronmode is 2, the time comes from persist.sys.powerontimenum; otherwise it comes
     * from persist.sys.powerontime. Either one defaults to "0".
     */
    public String getPowerOnTime() {
        if ("2".equals(SystemProperties.get("persist.sys.poweronmode", "0"))) {
            return SystemProperties.get("persist.sys.powerontimenum", "0");
        }

        return SystemProperties.get("persist.sys.powerontime", "0");
    }

    /**
     * Chooses between the off-time properties with the same poweronmode rule as getPowerOnTime.
     */
    public String getPowerOffTime() {
        if ("2".equals(SystemProperties.get("persist.sys.poweronmode", "0"))) {
            return SystemProperties.get("persist.sys.powerofftimenum", "0");
        }
        return SystemProperties.get("persist.sys.powerofftime", "0");
    }

    public String getPowerOnMode() {
        return SystemProperties.get("persist.sys.poweronmode", "0");
    }

    /**
     * An unset value and an explicit 0 both count as not set, because getPowerOnTime defaults to
     * "0".
     */
    public boolean isSetPowerOnTime() {
        if ("0".equals(getPowerOnTime())) { //没有设定开机
            return false;
        }
        return true;
    }

    public void clearPowerOnOffTime() {
        Intent intent = new Intent("android.intent.ClearOnOffTime");
        intent.setPackage("com.adtv");
        this.mContext.sendBroadcast(intent);
    }

    /**
     * Writes "1" or "0" to the adb property; nothing else is done here.
     */
    public void setNetworkAdb(boolean enable) {
        if (enable) {
            SystemProperties.set("persist.internet_adb_enable", "1");
        } else {
            SystemProperties.set("persist.internet_adb_enable", "0");
        }
    }

    /**
     * Returns null on failure.
     */
    public String getDefaultInputMethod() {
        try {
            return this.mService.getDefaultInputMethod();
        } catch (Exception ex) {
            TextJoiner.logError("Error getDefaultInputMethod:", TAG, ex);
            return null;
        }
    }

    /**
     * false means either that the service refused the id or that the call failed.
     */
    public boolean isSetDefaultInputMethodSuccess(String id) {
        boolean result = false;
        try {
            return this.mService.isSetDefaultInputMethodSuccess(id);
        } catch (Exception ex) {
            TextJoiner.logError("Error isSetDefaultInputMethodSuccess:", TAG, ex);
            return result;
        }
    }

    public void setOemFunc(String func) {
        try {
            this.mService.setOemFunc(func);
        } catch (Exception ex) {
            TextJoiner.logError("Error setOemFunc:", TAG, ex);
        }
    }

    public void setCompressStatus(int deviceId) {
        try {
            this.mService.setCompressStatus(deviceId);
        } catch (Exception ex) {
            TextJoiner.logError("Error setCompressStatus:", TAG, ex);
        }
    }

    /**
     * Returns -1 on failure; setModem below does the same.
     */
    public int getCompressStatus() {
        try {
            return this.mService.getCompressStatus();
        } catch (Exception ex) {
            TextJoiner.logError("Error getCompressStatus:", TAG, ex);
            return -1;
        }
    }

    public int setModem(int mode) {
        try {
            return this.mService.setModem(mode);
        } catch (Exception ex) {
            TextJoiner.logError("Error setModem:", TAG, ex);
            return -1;
        }
    }

    public void switchAutoTime(boolean open) {
        try {
            this.mService.switchAutoTime(open);
        } catch (Exception ex) {
            TextJoiner.logError("Error switchAutoTime:", TAG, ex);
        }
    }

    /**
     * false means either that auto time is off or that the call failed.
     */
    public boolean isAutoSyncTime() {
        try {
            return this.mService.isAutoSyncTime();
        } catch (Exception ex) {
            TextJoiner.logError("Error isAutoSyncTime:", TAG, ex);
            return false;
        }
    }

    public void setCameraOsdEnable(boolean open) {
        if (open) {
            SystemProperties.set("vendor.cam.osd_enable", "1");
        } else {
            SystemProperties.set("vendor.cam.osd_enable", "0");
        }
    }

    /**
     * Camera 0 uses the cam0 properties, and every other id, not only 1, uses cam1. The style is
     * stored as the decimal string of mode.
     */
    public void setCameraOsdMirror(int cameraId, boolean open, int mode) {
        if (cameraId == 0) {
            if (open) {
                SystemProperties.set("persist.cam0.osd_mirror", "1");
            } else {
                SystemProperties.set("persist.cam0.osd_mirror", "0");
            }
            SystemProperties.set("persist.cam0.osd_mirror_style", String.valueOf(mode));
        } else {
            if (open) {
                SystemProperties.set("persist.cam1.osd_mirror", "1");
            } else {
                SystemProperties.set("persist.cam1.osd_mirror", "0");
            }
            SystemProperties.set("persist.cam1.osd_mirror_style", String.valueOf(mode));
        }
    }

    /**
     * Picks the frame size from cameraId: 1920x1080 for 1, 640x480 for 3, and 1280x720 for 0, 2 or
     * any unlisted id. Positions that fail any check below return false without writing anything.
     */
    public boolean setCameraOsdPosition(int cameraId, int x, int y) {
        int width = 1280;
        int height = 720;
        if (cameraId == 1) {
            width = 1920;
            height = 1080;
        } else if (cameraId == 2) {
            width = 1280;
            height = 720;
        } else if (cameraId == 3) {
            width = 640;
            height = 480;
        }

        // x plus 352 must not exceed the width. For cameraId 1, x = 1568 passes because 1568 + 352
        // = 1920, while 1570 fails.
        if (x + 352 > width) {
            return false;
        }

        // y plus 28 must not exceed the height. For cameraId 3, y = 452 passes and 454 fails.
        if (y + 28 > height) {
            return false;
        }

        // Negative coordinates are rejected even when they would pass the upper bounds.
        if (x < 0) {
            return false;
        }

        if (y < 0) {
            return false;
        }

        // Both coordinates must be even, so (101, 40) fails and (100, 40) passes.
        if (x % 2 != 0) {
            return false;
        }

        if (y % 2 != 0) {
            return false;
        }

        // The exact origin is refused, although (2, 0) and (0, 2) are accepted.
        if (x == 0 && y == 0) {
            return false;
        }

        // Stored as x-y, for example 200-100. The one property serves every camera, so cameraId
        // only affects the bounds check.
        SystemProperties.set("persist.vendor.camera.osd_time_pos", x + "-" + y);
        return true;
    }

    public String getDpi() {
        try {
            return this.mService.getDpi();
        } catch (Exception ex) {
            TextJoiner.logError("Error getDpi:", TAG, ex);
            return null;
        }
    }

    public String getEthernetTetheringAddress() {
        try {
            return this.mService.getEthernetTetheringAddress();
        } catch (Exception ex) {
            TextJoiner.logError("Error getEthernetTetheringAddress:", TAG, ex);
            return null;
        }
    }

    public void startHotpot(String name, String passwd) {
        try {
            this.mService.startHotpot(name, passwd);
        } catch (Exception ex) {
            TextJoiner.logError("Error startHotpot:", TAG, ex);
        }
    }

    /**
     * Returns the file's lines joined without separators, so a file holding "{" and "}" on two
     * lines comes back as "{}". Returns null when the file is missing or any read fails.
     */
    public String getAllowAppList() {
        File file = new File("/data/allow_app/launcher_list.json");
        if (!file.exists()) {
            return null;
        }
        try {
            StringBuilder result = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        return result.toString();
                    }
                    result.append(line);
                }
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Creates the directory and file when needed, then overwrites the file with json, because
     * FileOutputStream truncates it. IOExceptions are printed and swallowed.
     */
    public void setAllowAppList(String json) {
        try {
            File dir = new File("/data/allow_app");
            if (!dir.exists() || !dir.isDirectory()) {
                Log.d(TAG, "check mkdirs " + dir.mkdirs());
            }
            File file = new File(dir.getPath() + "/" + "launcher_list.json");
            if (!file.exists()) {
                Log.d(TAG, "check createNewFile " + file.createNewFile());
            }
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
                bw.write(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * flag true removes the package's file from /data/blackapklist and false removes it from
     * /data/whiteapklist. A missing directory or file is simply skipped.
     */
    public void removeFileData(String pkgName, boolean flag) {
        if (flag) {
            File dir = new File("/data/blackapklist");
            if (dir.exists() && dir.isDirectory()) {
                Log.d(TAG, dir.getPath() + "/" + pkgName);
                File file = new File(dir.getPath() + "/" + pkgName);
                if (file.exists()) {
                    Log.d(TAG, "remove apkname from blacklist " + file.delete());
                }
            }
        } else {
            File dir = new File("/data/whiteapklist");
            if (dir.exists() && dir.isDirectory()) {
                Log.d(TAG, dir.getPath() + "/" + pkgName);
                File file = new File(dir.getPath() + "/" + pkgName);
                if (file.exists()) {
                    Log.d(TAG, "remove apkname from  whitelist " + file.delete());
                }
            }
        }
    }

    /**
     * Each package gets its own file, named after pkgName, under /data/blackapklist and holding
     * json. An existing file is overwritten.
     */
    public void setAppInstallBlacklist(String json, String pkgName) {
        try {
            File dir = new File("/data/blackapklist");
            if (!dir.exists() || !dir.isDirectory()) {
                Log.d(TAG, "check mkdirs " + dir.mkdirs());
            }
            Log.d(TAG, dir.getPath() + "/" + pkgName);
            File file = new File(dir.getPath() + "/" + pkgName);
            if (!file.exists()) {
                Log.d(TAG, "check createNewFile " + file.createNewFile());
            }
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
                bw.write(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same one-file-per-package scheme under /data/whiteapklist, overwriting any
     * earlier json for that package.
     */
    public void setAppInstallWhitelist(String json, String pkgName) {
        try {
            File dir = new File("/data/whiteapklist");
            if (!dir.exists() || !dir.isDirectory()) {
                Log.d(TAG, "check mkdirs " + dir.mkdirs());
            }
            Log.d(TAG, dir.getPath() + "/" + pkgName);
            File file = new File(dir.getPath() + "/" + pkgName);
            if (!file.exists()) {
                Log.d(TAG, "check createNewFile " + file.createNewFile());
            }
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
                bw.write(json);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the target partition by SDK level: system below 27, odm at exactly 30, and oem for
     * every other level, which means 27 to 29 and 31 and up.
     */
    public void replaceBootanimation(String jsonPath) {
        if (Build.VERSION.SDK_INT < 27) {
            String rm = "rm -rf system/media/bootanimation.zip";
            String cp = TextJoiner.join("cp  ", shellQuote(jsonPath), " system/media/bootanimation.zip");
            // The steps run in this order: remount writable, delete the old file, copy, chmod 644,
            // sync, remount read-only. Each is its own command, and the loop goes on whatever each
            // one returns.
            String[] cmds = {"mount -o rw,remount -t ext4 /system", rm, cp, "chmod 644 system/media/bootanimation.zip", "sync", "mount -o ro,remount -t ext4 /system"};
            for (String cmd : cmds) {
                Utils.execFor7(cmd);
            }
        } else if (Build.VERSION.SDK_INT == 30) {
            String rm = "rm -rf /odm/media/bootanimation.zip";
            String cp = TextJoiner.join("cp  ", shellQuote(jsonPath), " /odm/media/bootanimation.zip");
            String[] cmds = {"mount -o rw,remount -t ext4 /odm", rm, cp, "chmod 644 /odm/media/bootanimation.zip", "sync", "mount -o ro,remount -t ext4 /odm"};
            for (String cmd : cmds) {
                Utils.execFor7(cmd);
            }
        } else {
            String rm = "rm -rf oem/media/bootanimation.zip";
            String cp = TextJoiner.join("cp  ", shellQuote(jsonPath), " oem/media/bootanimation.zip");
            String[] cmds = {"mount -o rw,remount -t ext4 /oem", rm, cp, "chmod 644 oem/media/bootanimation.zip", "sync", "mount -o ro,remount -t ext4 /oem"};
            for (String cmd : cmds) {
                Utils.execFor7(cmd);
            }
        }
        // Reboots through the service after any branch, whether or not the copy worked.
        rebootNow();
    }

    /**
     * Both update flags go straight to the service; failures are only logged.
     */
    public void setUpdateSystemDelete(boolean borrow) {
        try {
            this.mService.setUpdateSystemDelete(borrow);
        } catch (Exception ex) {
            TextJoiner.logError("Error setUpdateSystemDelete:", TAG, ex);
        }
    }

    public void setUpdateSystemWithDialog(boolean borrow) {
        try {
            this.mService.setUpdateSystemWithDialog(borrow);
        } catch (Exception ex) {
            TextJoiner.logError("Error setUpdateSystemWithDialog:", TAG, ex);
        }
    }
}
