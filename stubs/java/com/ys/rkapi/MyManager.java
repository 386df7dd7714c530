// Stand-in for the YS rkapi SDK (MyManager), which is not served: each action records what it was
// told in a file (named after the call, or "gpio<n>" / "gpio<n>_direction" for a pin) under the
// folder given by the system property device.stub.dir (default: <tmpdir>/device-stub); the gpio
// getters read those files back, and the other info getters answer empty.
package com.ys.rkapi;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

public class MyManager {
    private static MyManager instance;

    public static synchronized MyManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyManager();
        }
        return instance;
    }

    private static File file(String name) {
        return new File(System.getProperty("device.stub.dir", System.getProperty("java.io.tmpdir") + "/device-stub"), name);
    }

    private static boolean record(String name, Object value) {
        try {
            file(name).getParentFile().mkdirs();
            Files.write(file(name).toPath(), String.valueOf(value).getBytes());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(file(name).toPath())).trim();
        } catch (Exception e) {
            return "";
        }
    }

    public void bindAIDLService(Context context) {
        record("ys_bound", true);
    }

    public void execSuCmd(String cmd) {
        record("ys_execSuCmd", cmd);
    }

    public boolean setGpioDirection(int gpio, int direction) {
        return record("gpio" + gpio + "_direction", direction);
    }

    public boolean writeGpioValue(int gpio, String value) {
        return record("gpio" + gpio, value);
    }

    public String getGpioDirection(int gpio) {
        return read("gpio" + gpio + "_direction");
    }

    public String getGpioValue(int gpio) {
        return read("gpio" + gpio);
    }

    public void reboot() {
        record("ys_reboot", true);
    }

    public boolean hideNavBar(boolean hide) {
        return record("ys_hideNavBar", hide);
    }

    public boolean hideStatusBar(boolean hide) {
        return record("ys_hideStatusBar", hide);
    }

    public void setSlideShowNavBar(boolean show) {
        record("ys_slideShowNavBar", show);
    }

    public void silentInstallApk(String path, boolean start) {
        record("ys_silentInstallApk", path);
    }

    public boolean takeScreenshot(String path) {
        return record("ys_takeScreenshot", path);
    }

    public void turnOffBackLight() {
        record("ys_backLight", false);
    }

    public void turnOnBackLight() {
        record("ys_backLight", true);
    }

    public boolean upgradeSystem(String path) {
        return record("ys_upgradeSystem", path);
    }

    public String getUSBStoragePath(int index) {
        return "";
    }

    public String getUartPath(String name) {
        return "/dev/" + name;
    }

    public String getAndroidDisplay() {
        return "";
    }

    public String getAndroidModle() {
        return "";
    }

    public String getAndroidVersion() {
        return "";
    }

    public String getApiVersion() {
        return "";
    }

    public String getCPUTemperature() {
        return "";
    }

    public String getCPUType() {
        return "";
    }

    public String getCurrentNetType() {
        return "";
    }

    public String getDefaultInputMethod() {
        return "";
    }

    public String getDhcpIpAddress() {
        return "";
    }

    public String getEthMacAddress() {
        return "";
    }

    public String getEthMode() {
        return "";
    }

    public String getEthStatus() {
        return "";
    }

    public String getFirmwareDate() {
        return "";
    }

    public String getFirmwareVersion() {
        return "";
    }

    public String getEthDns1() {
        return "";
    }

    public String getEthDns2() {
        return "";
    }

    public String getGateway() {
        return "";
    }

    public String getHomeScreenType() {
        return "";
    }

    public String getInternalStorageMemory() {
        return "";
    }

    public String getKernelVersion() {
        return "";
    }

    public String getLastestPowerOffTime() {
        return "";
    }

    public String getLastestPowerOnTime() {
        return "";
    }

    public String getNavBarHideState() {
        return "";
    }

    public String getNetMask() {
        return "";
    }

    public String getPowerOffTime() {
        return "";
    }

    public String getPowerOnMode() {
        return "";
    }

    public String getPowerOnTime() {
        return "";
    }

    public String getRunningMemory() {
        return "";
    }

    public String getSDcardPath() {
        return "";
    }

    public String getSecondaryScreenType() {
        return "";
    }

    public String getSn() {
        return "";
    }

    public String getStaticEthIPAddress() {
        return "";
    }

    public String getStatusBar() {
        return "";
    }

    public String getSystemBrightness() {
        return "";
    }

    public String getVendorID() {
        return "";
    }

    public String getVersion() {
        return "";
    }

    public boolean isAutoSyncTime() {
        return false;
    }

    public boolean isBacklightOn() {
        return false;
    }

    public boolean isSetPowerOnTime() {
        return false;
    }

    public boolean isSlideShowNavBarOpen() {
        return false;
    }

    public boolean isSlideShowNotificationBarOpen() {
        return false;
    }
}
