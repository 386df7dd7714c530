package com.brivetor.android.extension.wifi;

import android.content.Context;
import android.elo.wifi.IWifiExtender;
import android.elo.wifi.IWifiExtenderListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.brivetor.android.extension.version.CoreVersionCode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import unnamed.Checks;

/**
 * public API, used by 3rd party app to control Wifi.
 * Please Note: MUST API BACKWORD COMPATIBLE, what ever you do
 */


public  final class WifiExtender {
    private static final String TAG = "WifiExtender";

    private final Context mContext;
    private final IWifiExtender mService;

    /** Action broadcast to show wifi band changed interface */
    public static final String WIFI_BAND_SETTING_CHANGED_ACTION = "oem.net.wifi.BAND_SETTING_CHANGED";
    /** extra data broadcast to notify wifi band changed interface */
    public static final String EXTRA_WIFI_BAND_SETTING = "wifi_band_setting";

    /** wifi dfs settings changed action */
    public static final String WIFI_DFS_STATE_CHANGED_ACTION = "oem.net.wifi.DFS_STATE_CHANGED";

    public static final String EXTRA_IS_WIFI_DFS_ENABLED = "wifi_dfs_enabled";
    /** broadcast when changed the wifi country code */
    public static final String WIFI_SETTING_COUNTRY_CHANGED_ACTION =
            "oem.net.wifi.COUNTRY_CHANGED";

    private static final int WIFI_FREQUENCY_BAND_AUTO_VALUE = 0;
    private static final int WIFI_FREQUENCY_BAND_5GHZ_VALUE = 1;
    private static final int WIFI_FREQUENCY_BAND_2GHZ_VALUE = 2;
    private static final int WIFI_FREQUENCY_BAND_6GHZ_VALUE = 4;

    /**
     * Values used to indicate frequency band preferred by user configuration.
     */
    public static final int WIFI_FREQUENCY_BAND_AUTO = WIFI_FREQUENCY_BAND_AUTO_VALUE;
    public static final int WIFI_FREQUENCY_BAND_2GHZ = WIFI_FREQUENCY_BAND_2GHZ_VALUE;
    public static final int WIFI_FREQUENCY_BAND_5GHZ = WIFI_FREQUENCY_BAND_5GHZ_VALUE;
    public static final int WIFI_FREQUENCY_BAND_6GHZ = WIFI_FREQUENCY_BAND_6GHZ_VALUE;
    private static final int WIFI_CHANNEL_AUTO_VALUE = 0;
    public static final int WIFI_CHANNEL_AUTO = WIFI_CHANNEL_AUTO_VALUE;
    /**
     * "00" is also what getDriverCountry and getCountry return when the remote call fails.
     */
    private static final String WIFI_COUNTRY_CODE_AUTO_VALUE = "00";

    public static final String WIFI_COUNTRY_CODE_AUTO = WIFI_COUNTRY_CODE_AUTO_VALUE;

    /**
     * Inclusive bounds checked in setWifiRoamRssiDiff. Values outside 0-30 never reach the
     * service.
     */
    public static final int WIFI_ROAM_RSSI_DIFF_MIN = 0;
    public static final int WIFI_ROAM_RSSI_DIFF_MAX = 30;

    /**
     * Inclusive bounds checked in setWifiRoamThreshold, so both 30 and 90 are accepted.
     */
    public static final int WIFI_ROAM_THRESHOLD_MIN = 30;
    public static final int WIFI_ROAM_THRESHOLD_MAX = 90;

    private WifiExtender(Context context, IWifiExtender service) {
        Log.d(TAG, "Init WifiExtender," +
                        "SDK API CORE layer version: " + CoreVersionCode.getVersion());

        // mContext is used only to reach the main looper when addWifiExtListener gets no handler.
        mContext = context;
        mService = service;
    }

    public static WifiExtender getInstance(Context context){
        // A new instance is returned on every call. An unregistered "wifi_extension" yields a null
        // service, and later calls then throw NullPointerException instead of taking the
        // RemoteException fallbacks.
        IBinder b = ServiceManager.getService("wifi_extension");
        IWifiExtender service = IWifiExtender.Stub.asInterface(b);
        return new WifiExtender(context, service);
    }

    /**
     * get wifi channel frequency
     * @param channelNum 2.4G channel num is 1-14, 5G channel num is 32-173, 6G channel num up to 237
     * @return wifi channel frequency, 0 for channels above 237
     */
    public static int getWifiChannelFrequency(int channelNum) {
        int frequency = 0;
        // Channels 1-13 sit on a 5 MHz grid starting at 2412 MHz: channel 6 gives 2412 + 5*5 =
        // 2437 MHz. The 5G branch works the same way, so channel 36 gives 5160 + 4*5 = 5180 MHz.
        if (channelNum >= 1 && channelNum <= 13) {
            //for 2.4G channel 1-13 frequency = 2412 + (channelNum - 1) * 5 (MHz)
            frequency = 2412 + (channelNum - 1) * 5; //(MHz)
        } else if (channelNum == 14){
            // for 2.4G channel 14, frequency is 2484 MHz
            frequency = 2484; //(MHz)
        } else if (channelNum >= 32 && channelNum <= 173){
            //for 5G channel, frequency = 5160 + (channelNum - 32) * 5 (MHz)
            frequency = 5160 + (channelNum - 32) * 5; //(MHz)
        } else if (channelNum <= 237) { // for 6G channel start val: 5950 Mhz
            frequency = 5950 + channelNum * 5;
        }
        // frequency is still 0 here only for channelNum above 237.
        return frequency;
    }


    /**
     * Service callbacks arrive on a binder thread. Each method reposts to the chosen looper, so
     * the app's listener runs there in arrival order.
     */
    private class WifiExtenderListenerProxy extends IWifiExtenderListener.Stub {
        private final Handler mListenerHandler;
        private final WifiExtenderListener mCallback;

        public WifiExtenderListenerProxy(Looper looper, WifiExtenderListener callback) {
            // Bound to the looper chosen in addWifiExtListener: the caller's handler looper, or
            // the main looper when handler is null.
            mListenerHandler = new Handler(looper);
            mCallback = callback;
        }

        public void onWifiDfsChanged(boolean enabled){
            Log.v(TAG, "WifiExtenderListenerProxy,onWifiDfsChanged:"+enabled);
            // post returns at once, so the binder thread is not held while the app callback runs.
            mListenerHandler.post( () -> mCallback.onWifiDfsChanged(enabled));
        }

        public void onWifiBandChanged(int newBand){
            Log.v(TAG, "WifiExtenderListenerProxy,onWifiBandChanged:"+newBand);
            mListenerHandler.post( () -> mCallback.onWifiBandChanged(newBand));
        }

        public void onWifiCountryChanged(String settingCountryCode, String driverCode){
            Log.v(TAG, "WifiExtenderListenerProxy,onWifiCountryChanged,"
                    +"settingCountryCode:"+settingCountryCode+",driverCode:"+driverCode);
            mListenerHandler.post( () -> mCallback.onWifiCountryChanged(settingCountryCode,driverCode));
        }
    }

    /**
     * Base class for Wifi ext listeners. Should be extended by applications and set when calling
     * {@link WifiExtender#addWifiExtListener(WifiExtenderListener, Handler)}.
     */
    public interface WifiExtenderListener {
        /**
         * Called when Softap's Dfs enable or disable is set
         *
         * @param enabled {@code true} the Dfs enable or {@code false} the Dfs disable.
         **/
        void onWifiDfsChanged (boolean enabled);

        /**
         * Called when WiFi driver has updated the band
         * @param newBand, new Band index
         */
        void onWifiBandChanged (int newBand);

        /**
         * Called when Wifi country changed
         *
         * @param settingCode country code saved in settings
         * @param driverCode country code in driver
         */
        void onWifiCountryChanged(String settingCode, String driverCode);
    }

    /**
     * Remove the specified WifiExtenderListener from being notified of wifi ext state changes.
     *
     * @param listener listener to remove
     */
    public void removeWifiExtListener(WifiExtenderListener listener) {
        // A null listener never reaches the service. The return also covers the case where
        // Checks.fail returns.
        if (listener == null) {
            Checks.fail("callback cannot be null");
            return;
        }
        Log.v(TAG, "unregisterWifiExtListener: callback=" + listener);
        try {
            // Removal is keyed by listener.hashCode(), the same key addWifiExtListener registers
            // with. The same listener object must therefore be passed in, because the proxy itself
            // is not kept on this side.
            mService.unregisterListener(listener.hashCode());
        } catch (RemoteException r) {
            Log.e(TAG, "unregisterListener fail exception", r);
        }
    }

    public void addWifiExtListener(WifiExtenderListener listener, Handler handler ) {
        if (listener == null) {
            Checks.fail("callback cannot be null");
            return;
        }
        Log.v(TAG, "registerWifiExtenderListener: callback=" + listener
                + ", handler=" + handler);

        // Callbacks run on the given handler's looper, or on the main looper when handler is null.
        Looper looper = (handler == null) ? mContext.getMainLooper() : handler.getLooper();

        try {
            // A fresh proxy is created on every call, so adding the same listener twice registers
            // two proxies under one hashCode key.
            mService.registerListener(
                new WifiExtenderListenerProxy(looper, listener),
                listener.hashCode());

        } catch (RemoteException r) {
            Log.e(TAG, "registerListener fail exception", r);
        }
    }

    /**
     * @return String the driver country code, like "US"
     */
    public String getDriverCountry() {
        try {
            return mService.getDriverCountry();
        } catch (RemoteException r) {
            Log.e(TAG, "getDriverCountry fail exception", r);
        }
        // Reached only after a RemoteException. The result equals WIFI_COUNTRY_CODE_AUTO, so a
        // failed query looks like the auto setting.
        return WIFI_COUNTRY_CODE_AUTO_VALUE;
    }

    /**
     * @return String the country code saved in settings
     */
    public String getCountry() {
        try {
            return mService.getCountry();
        } catch (RemoteException r) {
            Log.e(TAG, "getCountry fail exception", r);
        }
        return WIFI_COUNTRY_CODE_AUTO_VALUE;
    }

    /**
     * Set country code
     *
     * @param country Country code
     * @param resultMsg The Message to be sent to deliver the result, optional
     * @return true if set success, false if set fail.
     */
    public boolean setCountry(String country, Message resultMsg) {
        // A Message's target handler is not carried across binder, so replyTo gives the service a
        // Messenger that delivers back to that handler. A non-null resultMsg must have a target,
        // because new Messenger needs a handler.
        if (resultMsg != null) resultMsg.replyTo = new Messenger(resultMsg.getTarget());
        try {
            return mService.setCountry(country, resultMsg);
        } catch (RemoteException r) {
            Log.e(TAG, "setCountry fail exception", r);
        }
        return false;
    }

    public boolean setWifiDfsEnabled(boolean enabled) {
        try {
            return mService.setWifiDfsEnabled(enabled);
        } catch (RemoteException r) {
            Log.e(TAG, "setWifiDfsEnabled fail exception", r);
        }
        return false;
    }

    /**
     * @return true if Dfs is enabled, false if disabled.
     */
    public boolean isWifiDfsEnabled() {
        try {
            return mService.isWifiDfsEnabled();
        } catch (RemoteException r) {
            Log.e(TAG, "isWifiDfsEnabled fail exception", r);
        }
        return false;
    }

    public boolean setWifiFrequencyBand(int band) {
        try {
            return mService.setWifiFrequencyBand(band);
        } catch (RemoteException r) {
            Log.e(TAG, "setWifiFrequencyBand fail exception", r);
        }
        return false;
    }

    /**
     * @return WifiExtender.WIFI_FREQUENCY_BAND_AUTO,
     *          WifiExtender.WIFI_FREQUENCY_BAND_5GHZ,
     *          WifiExtender.WIFI_FREQUENCY_BAND_2GHZ,
     *          WifiExtender.WIFI_FREQUENCY_BAND_6GHZ.
     */
    public int getWifiFrequencyBand() {
        try {
            return mService.getWifiFrequencyBand();
        } catch (RemoteException r) {
            Log.e(TAG, "getWifiFrequencyBand fail exception", r);
        }
        // A failed query reads as WIFI_FREQUENCY_BAND_AUTO.
        return WIFI_FREQUENCY_BAND_AUTO;
    }

    /** to start/stop wifi */
    public boolean setWifiEnabled(boolean enable) {
        try {
            return mService.setWifiEnabled(enable);
        } catch (RemoteException r) {
            Log.e(TAG, "setWifiEnabled fail exception", r);
        }
        return false;
    }

    /**
     * Gets a list of channels for the given frequency band.
     *
     * @param band the frequency band (valid constants are
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_AUTO},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_5GHZ},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_2GHZ},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_6GHZ}) to get channels for
     * @param isDfsEnabled whether DFS is enabled
     * @param countryCode a two-letter country code (as defined by ISO 3166)
     * @return List of channel numbers for the given frequency band.
     */
    public List<Integer> getAvailableChannels(int band,
                                              boolean isDfsEnabled, String countryCode) {

        int[] intChannels = null;
        try {
            intChannels = mService.getAvailableChannels(band, isDfsEnabled, countryCode);
        } catch (RemoteException r) {
            Log.e(TAG, "getAvailableChannels fail exception", r);
        }
        // A failed remote call and an empty answer both end here. The caller gets a new empty list
        // either way and cannot tell the two apart.
        if (intChannels == null || intChannels.length <= 0) {
            return new ArrayList<Integer>();
        }

        // Copies each int into a new list in the order the service gave. The caller owns the
        // returned list.
        int count = intChannels.length;
        List<Integer> channels = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            channels.add(intChannels[i]);
        }
        return channels;
    }

    /**
     * Gets a list of channels for the given frequency band.
     *
     * @param band the frequency band (valid constants are
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_AUTO},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_5GHZ},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_2GHZ}) to get channels for
     * @return List of channel numbers for the given frequency band.
     */
    public List<Integer> getAvailableChannels(int band) {
        // Makes two extra remote calls. If either fails, its fallback (DFS off, country "00") is
        // used for the lookup.
        return getAvailableChannels(band, isWifiDfsEnabled(), getDriverCountry());
    }

    /**
     * @param band the frequency band (valid constants are
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_AUTO},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_5GHZ},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_2GHZ},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_6GHZ}) to get channels for
     * @return all of enabled channels, if band is WIFI_FREQUENCY_BAND_AUTO, means All enabled channels
     *              otherwise, enabled channels for band.
     */
    public List<Integer> getEnabledChannels(int band) {
        int[] allowedChannels = null;
        try {
            allowedChannels = mService.getEnabledChannels(band);
        } catch (RemoteException r) {
            Log.e(TAG, "getEnabledChannels fail exception", r);
        }
        // As in getAvailableChannels, a failure and an empty answer both give a new empty list.
        if (allowedChannels == null || allowedChannels.length <= 0) {
            return new ArrayList<Integer>();
        }

        int count = allowedChannels.length;
        List<Integer> channels = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            channels.add(allowedChannels[i]);
        }
        return channels;
    }

    /**
     * Set enabled channels. If channels is null or contains WIFI_CHANNEL_AUTO,
     * all channels are enabled. Otherwise the given channels are sorted and enabled.
     *
     * @param band the frequency band (valid constants are
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_AUTO},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_5GHZ},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_2GHZ},
     *        {@link WifiExtender#WIFI_FREQUENCY_BAND_6GHZ}) to set channels for
     * @param channels List of channel numbers
     * @return true if the operation succeeded
     */
    public boolean setEnabledChannels(int band, List<Integer> channels) {
        // A null list, or any 0 (WIFI_CHANNEL_AUTO) in it, collapses to {0}. Otherwise channels
        // are sorted ascending with duplicates kept: [44, 36, 40] becomes {36, 40, 44}, and [36,
        // 0] becomes {0}. A null element throws NullPointerException on unboxing before the remote
        // call.
        int[] allChannels = (channels == null || channels.contains(WIFI_CHANNEL_AUTO)) ?
                new int[]{ WIFI_CHANNEL_AUTO } :
                channels.stream().sorted().mapToInt(channel -> channel).toArray();
        try {
            return mService.setEnabledChannels(band, allChannels);
        } catch (RemoteException r) {
            Log.e(TAG, "setEnabledChannels fail exception", r);
        }
        return false;
    }

    /**
     * Set wfi roam rssi diff mode.
     *
     * @param rssiDiff Roaming RSSI Diff
     */
    public void setWifiRoamRssiDiff(int rssiDiff) {
        // Bounds are inclusive. Out-of-range values are only logged, and because the method
        // returns void the caller gets no sign of rejection.
        if (rssiDiff <= WIFI_ROAM_RSSI_DIFF_MAX && rssiDiff >= WIFI_ROAM_RSSI_DIFF_MIN) {
            try {
                mService.setWifiRoamRssiDiff(rssiDiff);
            } catch (RemoteException r) {
                Log.e(TAG, "setWifiRoamRssiDiff fail exception", r);
            }
        } else {
            Log.e(TAG, "setWifiRoamRssiDiff with invalid param:"+rssiDiff);
        }
    }

    /**
     * retrieve wfi roam rssi diff mode.
     *
     * @return rssi diff
     */
    public int getWifiRoamRssiDiff() {
        try {
            return mService.getWifiRoamRssiDiff();
        } catch (RemoteException r) {
            Log.e(TAG, "getWifiRoamRssiDiff fail exception", r);
        }
        // Returns 0 on failure, which is also the valid WIFI_ROAM_RSSI_DIFF_MIN.
        return 0;
    }

    /**
     * upper layor to decide whether to enable 802.11k ft or not
     *
     * @param enabled 802.11k feature to be enabled or disabled
     */
    public boolean set80211kEnabled(boolean enabled) {
        try {
            return mService.set80211kEnabled(enabled);
        } catch (RemoteException r) {
            Log.e(TAG, "set80211kEnabled fail exception", r);
        }
        return false;
    }

    /**
     * Returns if 802.11k is currently enabled or not.
     */
    public boolean is80211kEnabled() {
        try {
            return mService.is80211kEnabled();
        } catch (RemoteException r) {
            Log.e(TAG, "is80211kEnabled fail exception", r);
        }
        // Unlike the other getters, a failed query reads as enabled.
        return true;
    }

    /**
     * Set Roam Threshold
     *
     * @Param roamThreshold Roaming Threshold
     */
    public void setWifiRoamThreshold(int roamThreshold) {
       // Range is 30-90 inclusive. Rejected values are only logged and never reach the service.
       if (roamThreshold <= WIFI_ROAM_THRESHOLD_MAX && roamThreshold >= WIFI_ROAM_THRESHOLD_MIN) {
            try {
                mService.setWifiRoamThreshold(roamThreshold);
            } catch (RemoteException r) {
                Log.e(TAG, "setWifiRoamRssiDiff fail exception", r);
            }
        } else {
            Log.e(TAG, "setWifiRoamThreshold with invalid param:"+roamThreshold);
        }
    }

    /**
     * Retrieve Roam Threshold
     *
     * @return wifi roam threshold
     */
    public int getWifiRoamThreshold() {
        try {
            return mService.getWifiRoamThreshold();
        } catch (RemoteException r) {
            Log.e(TAG, "getWifiRoamThreshold fail exception", r);
        }
        // 0 on failure lies below WIFI_ROAM_THRESHOLD_MIN, so it can never be a value set through
        // setWifiRoamThreshold.
        return 0;
    }

    /**
     * Allows an application to turn the Wifi log on or off.
     *
     * @param enabled
     *        <code>true</code> to turn on or <code>false</code> to turn off.
     */
    public void enableWifiLog(boolean enabled) {
        try {
            mService.enableWifiLog(enabled);
        } catch (RemoteException r) {
            Log.e(TAG, "enableWifiLog fail exception", r);
        }
    }

    /**
     * Returns if wifiLog is turned on.
     */
    public boolean isWifiLogEnabled() {
        try {
            return mService.isWifiLogEnabled();
        } catch (RemoteException r) {
            Log.e(TAG, "isWifiLogEnabled fail exception", r);
        }
        return false;
    }

    /**
     * Turn on/off hotspot.
     */
    public void enableHotspot(boolean enable){
        try {
            mService.enableHotspot(enable);
        } catch (RemoteException r) {
            Log.e(TAG, "enableHotspot fail exception", r);
        }
    }

    /**
     * Get hotspot is enabled or not.
     */
    public boolean isHotspotEanbled(){
        try {
            return mService.isHotspotEanbled();
        } catch (RemoteException r) {
            Log.e(TAG, "isHotspotEanbled fail exception", r);
        }
        return false;
    }

    /**
     * Enable 6Ghz supported Channels
     *
     * @param channelList List of channel numbers
     * @return true if the operation succeeded
     */
    public boolean set6GhzChannels(String channelList){
        boolean result = false;
        try {
            // channelList is forwarded as it stands, with no format check in this method.
            result = mService.set6GhzChannels(channelList);
        } catch (RemoteException r) {
            Log.e(TAG, "set6GhzChannels fail exception", r);
        }
        return result;
    }

    /**
     * Get 6Ghz supported Channels
     *
     * @return List of supported channel numbers
     */
    public String get6GhzSupportChannels(){
        // On failure the literal string "NULL" is returned, not null. A null answer from the
        // service is passed through as null.
        String channelList = "NULL";
        try {
            channelList = mService.get6GhzSupportChannels();
        } catch (RemoteException r) {
            Log.e(TAG, "get6GhzSupportChannels fail exception", r);
        }
        return channelList;
    }

    /**
     * Get 6Ghz disabled Channels
     *
     * @return List of disabled channel numbers
     */
    public String get6GhzDisableChannels(){
        // Same as get6GhzSupportChannels: "NULL" on failure, and the service's own answer
        // otherwise.
        String channelList = "NULL";
        try {
            channelList = mService.get6GhzDisableChannels();
        } catch (RemoteException r) {
            Log.e(TAG, "get6GhzDisableChannels fail exception", r);
        }
        return channelList;
    }

    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PhyMode {
    }

    /**
     * @hide
     */
    public static final int PHY_MODE_UNKNOW = -1;

    /**
     * @hide
     */
    public static final int PHY_MODE_AUTO = 0;

    /**
     * @hide
     */
    public static final int PHY_MODE_80211_B = 1; // 11b only

    /**
     * @hide
     */
    public static final int PHY_MODE_80211_ABG = 2; // 11 a/b/g only

    /**
     * @hide
     */
    public static final int PHY_MODE_80211_AGN = 3; // 11 a/g/n only

    /**
     * Set Softap/Hotspot PhyMode
     *
     * @param phyMode phy mode
     * @return true if set successfully, false if set unsuccessfully
     *
     * @hide
     */
    public boolean setPhyMode(int phyMode){
        boolean result = false;
        try {
            result = mService.setPhyMode(phyMode);
        } catch (RemoteException r) {
            Log.e(TAG, "setPhyMode, failed", r);
        }
        return result;
    }

    /**
     * Get softap/hotspot PhyMode
     *
     * @return int on success, PHY_MODE_AUTO on failure
     *
     * @hide
     */
    public int getPhyMode(){
        // A failed query reads as PHY_MODE_AUTO, not PHY_MODE_UNKNOW.
        int result = PHY_MODE_AUTO;
        try {
            result = mService.getPhyMode();
        } catch (RemoteException r) {
            Log.e(TAG, "getPhyMode, failed", r);
        }
        return result;
    }

    /** @hide */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PowerSaveMode {
    }

    /**
     * @hide
     */
    public static final int POWER_SAVE_MODE_UNKNOW = -1;

    /**
     * @hide
     */
    public static final int POWER_SAVE_MODE_OFF = 0;

    /**
     * @hide
     */
    public static final int POWER_SAVE_MODE_IMPS_ONLY = 1;

    /**
     * @hide
     */
    public static final int POWER_SAVE_MODE_BMPS_ONLY = 2;

    /**
     * @hide
     */
    public static final int POWER_SAVE_MODE_IMPS_BMPS = 3;

    /**
     * Set Softap/Hotspot PowerSaveMode
     *
     * @param powerSaveMode power save mode
     * @return true if set successfully, false if set unsuccessfully
     *
     * @hide
     */
    public boolean setPowerSaveMode(int powerSaveMode){
        boolean result = false;
        try {
            result = mService.setPowerSaveMode(powerSaveMode);
        } catch (RemoteException r) {
            Log.e(TAG, "setPowerSaveMode, failed", r);
        }
        return result;
    }

    /**
     * Get softap/hotspot PowerSaveMode
     *
     * @return int on success, POWER_SAVE_MODE_OFF on failure
     *
     * @hide
     */
    public int getPowerSaveMode(){
        // A failed query reads as POWER_SAVE_MODE_OFF, not POWER_SAVE_MODE_UNKNOW.
        int result = POWER_SAVE_MODE_OFF;
        try {
            result = mService.getPowerSaveMode();
        } catch (RemoteException r) {
            Log.e(TAG, "getPowerSaveMode, failed", r);
        }
        return result;
    }
}
