package unnamed;

import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;

import rs.brivirio.tiger.App;

/**
 * ZC board API (version 2.7): GPIO lines, bars and screen are driven with root shell commands
 * (the kernel's sysfs gpio interface, settings, key events), and screenshot, reboot and factory
 * reset are asked of the board's system app by intent.
 */
public class ZcGpioApi {
    private static final String TAG = "ZcGpioApi";
    private static final String GPIO_PATH = "/sys/class/gpio/";

    /**
     * Exports the pin and makes it an output.
     */
    public static void initGpio(int pin) {
        run("echo " + pin + " > " + GPIO_PATH + "export");
        run("echo out > " + GPIO_PATH + "gpio" + pin + "/direction");
    }

    /**
     * Drives the pin high (1) or low (0).
     */
    public static void setGpio(int pin, int value) {
        run("echo " + value + " > " + GPIO_PATH + "gpio" + pin + "/value");
    }

    private static void run(String command) {
        try {
            ShellExecutor.execute(command);
        } catch (Exception e) {
            AppLogger.error(TAG, "Command failed: " + command + " " + e.getMessage());
        }
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getMainboardId() {
        return Build.BOARD;
    }

    public static String getEthMacAddress() {
        return readLine("/sys/class/net/eth0/address");
    }

    public static String getWifiMacAddress() {
        return readLine("/sys/class/net/wlan0/address");
    }

    private static String readLine(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath())).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Asks the board's system app to save a screenshot as fileName in folderPath.
     */
    public void getScreen(String folderPath, String fileName) {
        Intent intent = new Intent("com.zc.screenshot");
        intent.putExtra("path", folderPath);
        intent.putExtra("name", fileName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }

    public void zcFactoryReset() {
        Intent intent = new Intent("com.zc.factorymaster");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }

    /**
     * Shows the status bar, or hides the system bars through the immersive policy.
     */
    public void showStatusBar(boolean show) {
        run("settings put global policy_control " + (show ? "null" : "immersive.full=*"));
    }

    public void zcLcdoff() {
        run("input keyevent 223");
    }

    public void zcLcdon() {
        run("input keyevent 224");
    }

    public void zcReboot() {
        Intent intent = new Intent("wits.action.reboot");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }
}
