package com.brivetor.android.extension.settings;

import android.content.Context;
import android.elo.settings.IELOSettingsService;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.brivetor.android.extension.version.CoreVersionCode;

/**
 * this is the interface for screen ext settings
 * we use the ELOSettingservice as our backend to keep the simple
 * so when we use this class methods, we actually send CMD to ELOSettingservice
 * please *DO NOT* implement any settings/values settings in this class
 */
public class ELOSettingsManager {
    private static final String TAG = "ELOSettingsManager";

    private static final boolean DBG = Log.isLoggable(TAG, Log.DEBUG);

    private final  Context mContext;

    private final IELOSettingsService mService;

    /** screen timeout:  Never, Never must be provided
     * if you care about more time out string value, expand it **/
    public static final String SCREEN_TIMEOUT_NEVER = "Never";
    /**
     * setScreenTimeout forwards the string as it stands, so the string value is what the service
     * receives. The constant name plays no part.
     */
    public static final String SCREEN_TIMEOUT_5_SEC = "15seconds";
    public static final String SCREEN_TIMEOUT_30_SEC = "30seconds";
    public static final String SCREEN_TIMEOUT_1_MIN = "1minute";
    public static final String SCREEN_TIMEOUT_2_MIN = "2minutes";
    public static final String SCREEN_TIMEOUT_5_MIN = "5minutes";
    public static final String SCREEN_TIMEOUT_10_MIN = "10minutes";
    public static final String SCREEN_TIMEOUT_30_MIN = "30minutes";

    /**
     * font size definitions,Default must be provided
     * if you want to add more font sizes, expand it
     * */
    public static final String FONT_SIZE_DEFAULT = "Default";
    /**
     * The same holds for font sizes: setFontSize forwards the string unchanged. getFontSize falls
     * back to FONT_SIZE_DEFAULT when the remote call fails.
     */
    public static final String FONT_SIZE_SMALL = "Small";
    public static final String FONT_SIZE_LARGE = "Large";
    public static final String FONT_SIZE_LARGEST = "Largest";

    /**
     * not allow client to init this, must get instance
     * ELOSettingservice api should *not* call by client
     * @param context
     * @param service
     */
    private  ELOSettingsManager(Context context, IELOSettingsService service) {
        // Logged on every construction. getInstance builds a new manager on each call, so this
        // line appears once per getInstance.
        Log.i(TAG, "Init ELOSettingsManager, SDK API CORE layer version: " + CoreVersionCode.getVersion());
        mContext = context;
        mService = service;
    }

    /**
     * get instance of this ex service, used by client
     * @param context
     * @return
     */
    public static ELOSettingsManager getInstance(Context context) {
        // Nothing is cached: each call looks the service up again and returns a fresh manager. If
        // "elo_settings" is not registered, getService returns null and asInterface passes null
        // through. Later calls then throw NullPointerException, which the RemoteException handlers
        // below do not catch.
        IBinder b = ServiceManager.getService("elo_settings");
        return new ELOSettingsManager(context, IELOSettingsService.Stub.asInterface(b));
    }

    /**
     * api to set the screen time out
     * @param value:  screen time out to set,
     * @return true means set successful
     */
    public boolean setScreenTimeout(String value) {
        try {
            // A RemoteException, such as a dead service process, becomes false. A rejected value
            // also gives false, so callers cannot tell the two apart.
            return mService.setScreenTimeout(value);
        } catch(RemoteException e) {
            Log.e(TAG, "set screen timeout failed");
            return false;
        }
    }

    /**
     * api to get the screen time out
     * @return string for time value
     * @note: if you want a int value, you can parse this string value, and do change
     */
    public String getScreenTimeout() {
        try {
            return mService.getScreenTimeout();
        } catch(RemoteException e) {
            Log.e(TAG, "get screen timeout failed");
            // Falls back to "Never" on failure, so a real "Never" setting and a failed query look
            // the same.
            return SCREEN_TIMEOUT_NEVER;
        }
    }

    /**
     * set the font size for current rom, note this api may restart your SystemUI
     * @param value:  the font size to set
     * @return  true means set successfully
     */
    public boolean setFontSize(String value) {
        try {
            return mService.setFontSize(value);
        } catch(RemoteException e) {
            Log.e(TAG, "set font size failed");
            return false;
        }
    }

    /**
     * get the current font size, default size should always pass
     * @return
     */
    public String getFontSize() {
        try {
            return mService.getFontSize();
        } catch(RemoteException e) {
            Log.e(TAG, "get font size failed");
            return FONT_SIZE_DEFAULT;
        }
    }

    /**
     * set the hardware overlay switch to disabled or enabled
     * @param enable:  true means disable hardware overlay, otherwise enable it
     */
    public void disableHardwareOverlay(boolean enable) {
        try {
            mService.disableHardwareOverlay(enable);
        } catch(RemoteException e) {
            Log.e(TAG, "disable hardware overlay failed");
        }
    }

    /**
     * query the hard ware overlay switch status
     * @return true means enable hardware overlay, otherwise disabled
     */
    public boolean getHardwareOverlay() {
        try {
            return mService.getHardwareOverlay();
        } catch(RemoteException e) {
            Log.e(TAG, "get hardware overlay failed");
            // to keep compatible with previous code
            // we use enable hardware overlay as default, if something wrong
            return true;
        }
    }

    /**
     * query the smallest width setting value
     * @return
     */
    public int getSmallestWidth() {
        try {
            return mService.getSmallestWidth();
        } catch(RemoteException e) {
            Log.e(TAG, "get smallest width failed");
            // 0 on failure. A smallest width in use is positive, so 0 marks a failed query here.
            return 0;
        }
    }

    /**
     * set sw value to override base model, note this will *not* restart system ui
     * @param sw
     */
    public boolean setSmallestWidth(int sw) {
        try {
            return mService.setSmallestWidth(sw);
        } catch(RemoteException e) {
            Log.e(TAG, "set smallest width failed");
            return false;
        }
    }

    /**
     * clear smallest width based on rom, note, this will not restart system ui
     */
    public void clearSmallestWidth() {
        try {
            mService.clearSmallestWidth();
        } catch(RemoteException e) {
            Log.e(TAG, "clear smallest width failed");
        }
    }

    /**
     * enable auto time format
     *
     * @param enable
     */
    public boolean enableAutoTimeFormat(boolean enable){
        try {
            return mService.setAutoTimeFormat(enable);
        } catch(RemoteException e) {
            Log.e(TAG, "set autoTimeFormat failed");
        }
        // Reached only after a RemoteException, because the try returns directly otherwise.
        return false;
    }

    /**
     * query whether "force 24-hour" option is changed in Settings
     * @return
     */
    public boolean isAutoTimeFormatEnabled() {
        try {
            return mService.getAutoTimeFormat();
        } catch (RemoteException e) {
            Log.e(TAG, "get autoTimeFormat failed");
        }
        return false;
    }

    /**
     * Turn on/off multi-client input method service.
     */
    public void setMultiClientImeEnabled(boolean enable) {
        try {
            mService.setMultiClientImeEnabled(enable);
        } catch (RemoteException e) {
            Log.e(TAG, "setMultiClientImeEnabled failed");
        }
    }

    /**
     * Get multi-client input method service is turned on or not.
     */
    public boolean isMultiClientImeEnabled() {
        try {
            return mService.isMultiClientImeEnabled();
        } catch (RemoteException e) {
            Log.e(TAG, "isMultiClientImeEnabled failed");
        }
        return false;
    }

    /**
     * Set daily reboot time for payment.
     * @param hour hour of the reboot time
     * @param minutes minutes of the reboot time
     * @see {@link #getPaymentRebootTime()}
     * @return <code>true</code> if successful
     */
    public boolean setPaymentRebootTime(int hour, int minutes) {
        try {
            // No range check is applied to hour or minutes before they are forwarded.
            return mService.setPaymentRebootTime(hour, minutes);
        } catch (RemoteException e) {
            Log.e(TAG, "setPaymentRebootTime failed");
        }
        return false;
    }

    /**
     * Get daily reboot time for payment.
     * @return null if it fails, otherwise the time reported by the service
     */
    public String getPaymentRebootTime(){
        try {
            return mService.getPaymentRebootTime();
        } catch (RemoteException e) {
            Log.e(TAG, "getPaymentRebootTime failed");
        }
        // null only when the remote call fails. A successful call returns whatever string the
        // service sends.
        return null;
    }

    /**
     * uses audio service to set the strength of media volume with a percentage
     * @param percent  percentage of media volume
     */
    public void setMediaVolumeWithPercent(int percent) {
        try {
            // percent is forwarded without clamping to 0-100.
            mService.setMediaVolumeWithPercent(percent);
        } catch (RemoteException e) {
            Log.e(TAG, "setMediaVolumeWithPercent:" + percent + ",failed", e);
        }
    }

    /**
     * disable USB type-c data transfer and reset USB type-c port.
     * @param disable true to disable USB type-c data transfer and reset USB type-c port.
     */
    public void disableUSBC(boolean disable) {
        try {
            mService.disableUSBC(disable);
        } catch (Exception e) {
            Log.e(TAG, "disableUSBC(" + disable + ") failed");
            e.printStackTrace();
        }
    }

    /**
     * query whether USB type-c is enabled.
     * @return true if USB type-c is enabled, false if it is not or the query fails.
     */
    public boolean isUSBCEnable() {
        try {
            // false on failure, as the javadoc says, so a dead service reads as USB type-c
            // disabled.
            return mService.isUSBCEnable();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
