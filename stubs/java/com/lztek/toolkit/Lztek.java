// Stand-in for the Lztek toolkit SDK, which is not served: each call records what it was told in
// a file (named after the call, or "gpio<n>" for a pin value) under the folder given by the
// system property device.stub.dir (default: <tmpdir>/device-stub); the info getters read the
// platform's Build and system values.
package com.lztek.toolkit;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;

public class Lztek {
    private Lztek() {
    }

    public static Lztek create(Context context) {
        return new Lztek();
    }

    private static void record(String name, Object value) {
        try {
            File file = new File(System.getProperty("device.stub.dir", System.getProperty("java.io.tmpdir") + "/device-stub"), name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), String.valueOf(value).getBytes());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void gpioEnable(int gpio) {
        record("gpio" + gpio + "_enabled", true);
    }

    public void setGpioOutputMode(int gpio) {
        record("gpio" + gpio + "_direction", "out");
    }

    public void setGpioValue(int gpio, int value) {
        record("gpio" + gpio, value);
    }

    public void suExec(String command) {
        record("lztek_suExec", command);
    }

    public void hardReboot() {
        record("lztek_hardReboot", true);
    }

    public void showNavigationBar() {
        record("lztek_navigationBar", true);
    }

    public void hideNavigationBar() {
        record("lztek_navigationBar", false);
    }

    public void navigationBarSlideShow(boolean show) {
        record("lztek_navigationBarSlideShow", show);
    }

    public void setLcdBackLight(boolean on) {
        record("lztek_lcdBackLight", on);
    }

    public void updateSystem(String path) {
        record("lztek_updateSystem", path);
    }

    public void installApplication(String path) {
        record("lztek_installApplication", path);
    }

    public void screenCapture(String path) {
        record("lztek_screenCapture", path);
    }

    public String getApiVersion() {
        return "stand-in";
    }

    public String getEthMac() {
        return "";
    }

    public String getEthAddrInfo() {
        return "";
    }

    public boolean getEthEnable() {
        return true;
    }

    public String getSystemMemory() {
        return String.valueOf(Runtime.getRuntime().maxMemory());
    }

    public int getDisplayDensity() {
        return 0;
    }

    public boolean getHdmiinStatus() {
        return false;
    }

    public String getHdmiinResolution() {
        return "";
    }

    public String getSystemVersion() {
        return Build.DISPLAY;
    }

    public String getKernelVersion() {
        return System.getProperty("os.version");
    }

    public String getInternalStoragePath() {
        return "";
    }

    public String getStorageCardPath() {
        return "";
    }

    public String getUsbStoragePath() {
        return "";
    }
}
