/*
 * Sends fire-and-forget broadcasts that ask system-side receivers to perform device actions, with
 * one intent action per method and parameters carried as extras. The singleton holds only the
 * application context, taken from App.getContext() on the first getInstance call, so there is no
 * connection state or call order to respect. Because sendBroadcast returns nothing, callers get no
 * confirmation that any receiver handled a request.
 */
package rs.brivirio.tiger.Helpers;

import android.content.Context;
import android.content.Intent;

import rs.brivirio.tiger.App;

/**
 * A broadcast-based helper for interacting with custom hardware features on specific devices.
 * Since it uses broadcasts, no service binding is required. Each method directly sends
 * the corresponding intent to the system.
 * Note: This will only work on devices that have the corresponding system-level receivers.
 */
public class YfAndroid13Helper {

    /**
     * Holds the application context, so broadcasts can be sent from any caller without keeping an
     * Activity alive.
     */
    private final Context context;

    /**
     * Declared volatile so that the unlocked first check in getInstance sees a fully constructed
     * helper.
     */
    private static volatile YfAndroid13Helper instance;

    private YfAndroid13Helper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static YfAndroid13Helper getInstance() {
        if (instance == null) {
            synchronized (YfAndroid13Helper.class) {
                if (instance == null) {
                    // If App.getContext() returned null, the constructor's getApplicationContext
                    // call would throw here.
                    instance = new YfAndroid13Helper(App.getContext());
                }
            }
        }
        return instance;
    }

    // --- Delegate Methods ---

    public void clearMemory(boolean isShow) {
        Intent intent = new Intent("com.android.yf_clear_memory");
        // Extra keys and value types are what the receiving side reads. Renaming a key or changing
        // its type breaks the request without any error on this side.
        intent.putExtra("isShow", isShow);
        context.sendBroadcast(intent);
    }

    public void delayStartApp(String packageName, int millisecond) {
        Intent intent = new Intent("com.android.yf_delay_startapp");
        intent.putExtra("pkgname", packageName);
        // The delay is sent as an int extra under the key delaytime.
        intent.putExtra("delaytime", millisecond);
        context.sendBroadcast(intent);
    }

    public void feedWatchdog() {
        Intent intent = new Intent("com.android.yf_watchdog_feed");
        context.sendBroadcast(intent);
    }

    public void hideStatusBarDirect() {
        Intent intent = new Intent("com.fenvarel.hide_status_bar");
        context.sendBroadcast(intent);
    }

    public void rebootSystem() {
        Intent intent = new Intent("com.android.yf_reboot");
        context.sendBroadcast(intent);
    }

    public void setAutoBootApp(String packageName) {
        Intent intent = new Intent("com.android.yf_set_auto_bootapp");
        // A null or empty package leaves the extra out entirely, so the receiver sees no package
        // key at all rather than an empty string.
        if (packageName != null && !packageName.isEmpty()) {
            intent.putExtra("package", packageName);
        }
        context.sendBroadcast(intent);
    }

    public void setAutoTime(boolean isAuto) {
        Intent intent = new Intent("com.android.yf_setautotime");
        intent.putExtra("state", isAuto);
        context.sendBroadcast(intent);
    }

    public void setDate(int year, int month, int day) {
        Intent intent = new Intent("com.android.yf_setdate");
        intent.putExtra("year", year);
        // The month is passed through unchanged under the key mon. No conversion between
        // zero-based and one-based months happens here.
        intent.putExtra("mon", month);
        intent.putExtra("day", day);
        context.sendBroadcast(intent);
    }

    public void setDefaultLauncher(String packageName, String className) {
        Intent intent = new Intent("com.android.yf_set_defaultLauncher");
        intent.putExtra("pkgname", packageName);
        intent.putExtra("classname", className);
        context.sendBroadcast(intent);
    }

    public void setEdpBacklightStatus(boolean isOpen) {
        Intent intent = new Intent("com.android.yf_set_edp_bl_status");
        intent.putExtra("status", isOpen);
        context.sendBroadcast(intent);
    }

    public void setGpio(String gpioName, int value) {
        Intent intent = new Intent("com.android.yf_set_gpio");
        intent.putExtra("gpio", gpioName);
        intent.putExtra("value", value);
        context.sendBroadcast(intent);
    }

    public void setLcdBacklight(boolean on) {
        // One method covers two separate actions with no extras, and the boolean only selects
        // which action is sent.
        String action = on ? "com.android.lcd_bl_on" : "com.android.lcd_bl_off";
        context.sendBroadcast(new Intent(action));
    }

    public void setLinkWifi(String wifiName, String password) {
        Intent intent = new Intent("com.android.yf_set_link_wifi");
        intent.putExtra("name", wifiName);
        intent.putExtra("password", password);
        context.sendBroadcast(intent);
    }

    public void setNavigationBarSwapShow(int show) {
        Intent intent = new Intent("com.android.yf_set_navigation_bar_swap_show");
        intent.putExtra("value", show);
        context.sendBroadcast(intent);
    }

    public void setNavigationBarVisibility(int show) {
        Intent intent = new Intent("com.android.yf_set_navigation_bar");
        intent.putExtra("value", show);
        context.sendBroadcast(intent);
    }

    public void setStatusBarVisibility(int show) {
        Intent intent = new Intent("com.android.yf_set_status_bar");
        intent.putExtra("value", show);
        context.sendBroadcast(intent);
    }

    public void setSystemBrightness(int brightness) {
        Intent intent = new Intent("com.android.yf_set_system_brightness");
        intent.putExtra("value", brightness);
        context.sendBroadcast(intent);
    }

    public void setTime(int hour, int minute, int second) {
        Intent intent = new Intent("com.android.yf_settime");
        intent.putExtra("hour", hour);
        intent.putExtra("minute", minute);
        intent.putExtra("second", second);
        context.sendBroadcast(intent);
    }

    public void setTimerSwitch(int[] timeOn, int[] timeOff, boolean loop) {
        Intent intent = new Intent("com.android.yf_set_timer_swtich");
        // Both arrays go out as int[] extras, and their length and layout are not checked here.
        intent.putExtra("timeon", timeOn);
        intent.putExtra("timeoff", timeOff);
        // The loop flag travels under the key enable.
        intent.putExtra("enable", loop);
        context.sendBroadcast(intent);
    }

    public void setWatchdogEnabled(boolean on) {
        // As with the backlight, the boolean chooses between two extra-less actions.
        String action = on ? "com.android.yf_watchdog_on" : "com.android.yf_watchdog_off";
        context.sendBroadcast(new Intent(action));
    }

    public void setWatchdogFeedTime(int time) {
        Intent intent = new Intent("com.android.yf_watchdog_feed_time");
        intent.putExtra("time", time);
        context.sendBroadcast(intent);
    }

    public void setWifiAp(String ssid, String password) {
        Intent intent = new Intent("com.android.yf_set_wifi_ap");
        intent.putExtra("name", ssid);
        // A null password omits the extra, while an empty string is still sent.
        if (password != null) {
            intent.putExtra("password", password);
        }
        context.sendBroadcast(intent);
    }

    public void setWifiApFixedIp(boolean setUsed) {
        Intent intent = new Intent("com.android.yf_set_wifi_ap_fixed_ip");
        // String.valueOf sends the text "true" or "false" as a String extra. This differs from
        // setAutoTime and setEdpBacklightStatus, which send real boolean extras.
        intent.putExtra("enable", String.valueOf(setUsed));
        context.sendBroadcast(intent);
    }

    public void setWifiApSwitch(boolean on) {
        Intent intent = new Intent("com.android.yf_set_wifi_ap_switch");
        // This is also sent as a String rather than a boolean extra.
        intent.putExtra("enable", String.valueOf(on));
        context.sendBroadcast(intent);
    }

    public void setWifiSwitch(boolean on) {
        Intent intent = new Intent("com.android.yf_set_wifi_switch");
        // This is also sent as a String rather than a boolean extra.
        intent.putExtra("enable", String.valueOf(on));
        context.sendBroadcast(intent);
    }

    public void showStatusBarDirect() {
        Intent intent = new Intent("com.fenvarel.show_status_bar");
        context.sendBroadcast(intent);
    }

    public void shutdownSystem() {
        Intent intent = new Intent("com.android.yf_shutdown");
        context.sendBroadcast(intent);
    }

    public void silentInstall(String path, boolean isBoot) {
        Intent intent = new Intent("com.android.yf_slient_install");
        intent.putExtra("path", path);
        // The boot flag is sent as a boolean extra under the key isboot.
        intent.putExtra("isboot", isBoot);
        context.sendBroadcast(intent);
    }

    public void silentUninstall(String packageName) {
        Intent intent = new Intent("com.android.yf_slient_unstall");
        intent.putExtra("pageage", packageName);
        context.sendBroadcast(intent);
    }

    public void systemUpdate(String filePath, String packageName) {
        Intent intent = new Intent("yf.action.SYSTEM_UPDATE");
        intent.putExtra("path", filePath);
        // Only this method targets a single package, so only receivers in that package get the
        // broadcast. A null packageName leaves the broadcast unrestricted.
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }
}
