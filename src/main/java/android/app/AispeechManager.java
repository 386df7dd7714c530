/*
 * Wraps device calls for sleep, LEDs, relays, 485 and Zigbee ports, sensors, installs and power,
 * none of which reaches a service here. Most methods run throw null, which raises a
 * NullPointerException. Where that throw sits in a try block, the catch prints the stack trace and
 * the method returns a fixed fallback; otherwise the exception reaches the caller. The short
 * wrappers at the top forward to setSleepStatus, setLedStatus, controlLedStatus and reboot.
 */
package android.app;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import unnamed.l50;

public class AispeechManager {
    /**
     * Log tag shared by every method; it is static but not final, so assigning it anywhere would
     * change it for all instances.
     */
    private static String TAG = "AispeechSdkManager";
    /**
     * Neither key nor mService is assigned or read in this class, because the constructor drops
     * both of its arguments.
     */
    private String key;
    private l50 mService;

    public AispeechManager(Context context, l50 service) {}

    /**
     * The names the app calls, joined to the service calls below.
     */
    public void sleep() {
        // sleep passes true and wakeup passes false; setSleepStatus catches its own exception, so
        // neither wrapper throws.
        setSleepStatus(true);
    }

    public void wakeup() {
        setSleepStatus(false);
    }

    public void setLedMode(int mode) {
        // The int is passed on as its decimal text, so mode 2 becomes "2".
        setLedStatus(String.valueOf(mode));
    }

    public void setLightRGB(int red, int green, int blue) {
        controlLedStatus(red, green, blue);
    }

    public void reboot(Context context) {
        // The Context is ignored; this only forwards to the no-argument reboot below.
        reboot();
    }

    public void controlLedStatus(int red, int green, int blue) {
        // Only logs the three values and writes nothing else. For 255, 0, 0 the message reads
        // writeLedNode red == 255,green == 0,blue == 0.
        Log.d(TAG, new StringBuilder("writeLedNode red == ").append(red).append(",green == ").append(green).append(",blue == ")
                .append(blue).toString());
    }

    // No service is bound, so each call fails at once and the fallback in the catch block is used.
    public boolean get485Port(String port) {
        Log.e(TAG, " get485Port---");
        try {
            // throw null raises a NullPointerException, which the catch of Exception takes, so
            // control always reaches return false.
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getActiveSpk() {
        Log.e(TAG, " getSwitchPlayer---");
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAndroidOSVersion() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " getAndroidOSVersion--" + "8.1");
        }
        // The catch logs the same value that is returned, so callers always get 8.1.
        return "8.1";
    }

    public String getApiVersion() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, " getAPIVersion--" + "0");
        }
        return "0";
    }

    public String getDataFromNode(String node) {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the method's own name as text, so a caller cannot tell node content apart from
        // this fallback.
        return "getDataFromNode";
    }

    public String getDeviceModel() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getSiteCode() {
        // The vendor service's licensing call, like the other getters here, is not available.
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getHumidity() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getHumidity and getTemperature both return 0 here, so a real reading of zero looks the
        // same as this fallback.
        return 0;
    }

    public String getKernelVersion() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean getRelay(String relay) {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " getRelay---");
        }
        return false;
    }

    public boolean getSleepStatus() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getTemperature() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean getZigbeePort(String port) {
        Log.e(TAG, " getSwitchPlayer---");
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPsWeakUp() {
        // Has no try block and no throw; it just returns false.
        return false;
    }

    public boolean postKeyEventToUser(KeyEvent event) {
        // This throw null is not inside a try, so the NullPointerException reaches the caller. The
        // register, unregister, send485PortMessage, set485PortMessageListener, stop485Port and LED
        // breath methods below behave the same way, so callers must catch it.
        throw null;
    }

    public void registerFileObserver(String path, IFileobListener listener) {
        throw null;
    }

    public void registerIKeycodeCallback(String name, IKeycodeCallback callback) {
        throw null;
    }

    public void registerIOnTouchListener(IOnTouchListener listener) {
        throw null;
    }

    public void registerProximitySensor(IAISStatusCallback callback) {
        throw null;
    }

    public void send485PortMessage(String message, int port, boolean isHex) {
        throw null;
    }

    public void set485Port(String port, boolean enable) {
        // The log runs before the try, so the enable value is recorded even though the call then
        // fails.
        Log.e(TAG, " setPort---" + enable);
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void set485PortMessageListener(int port, IAISStatusCallback callback) {
        throw null;
    }

    public boolean setActiveSpk(String speaker) {
        Log.e(TAG, " setActiveSpk---" + speaker);
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setLedStatus(String status) {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setRelay(String relay, boolean on) {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike set485Port, the log sits inside the catch, so it prints after the stack
            // trace.
            Log.e(TAG, " setRelay---" + relay + " --" + on);
        }
    }

    public void setSleepStatus(boolean sleep) {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " goToSleep--");
        }
    }

    public void setZigbeePort(String port, boolean enable) {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " setZigbeePort---" + enable);
        }
    }

    public void silentInstallApk(String packageName, String apkPath) {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " silentInstallApk--" + apkPath);
        }
    }

    public void startLedBreath(int color) {
        throw null;
    }

    public void stop485Port() {
        throw null;
    }

    public void stopLedBreath() {
        throw null;
    }

    public void unregisterFileObserver(String path, IFileobListener listener) {
        throw null;
    }

    public void unregisterIKeycodeCallback(String name, IKeycodeCallback callback) {
        throw null;
    }

    public void unregisterIOnTouchListener(IOnTouchListener listener) {
        throw null;
    }

    public void unregisterProximitySensor() {
        throw null;
    }

    public void writeToNode(String node, String value) {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " writeToNode---" + node + " --" + value);
        }
    }

    public void aMshutdown() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " shutdown--");
        }
    }

    public void factoryReset() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hibernate() {
        try {
            // Logged before the throw, so the message comes first and the stack trace follows.
            Log.i(TAG, " hibernate");
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void neverTurnOffScreen() {
        try {
            Log.i(TAG, " neverTurnOffScreen");
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void otaUpdate(String path) {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " otaUpdate--" + path);
        }
    }

    public void reboot() {
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached through reboot(Context); the exception never leaves this method.
            Log.e(TAG, " reboot--");
        }
    }
}
