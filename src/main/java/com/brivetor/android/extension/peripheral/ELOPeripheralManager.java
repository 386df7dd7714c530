/*
 * Client-side facade over a binder service looked up under the name "elo": most public methods
 * forward one call to that service and turn a failure into a logged default return value.
 * getInstance wraps the binder in a new manager, whose constructor builds one inner proxy object
 * per feature area, hands each the same service reference, and seeds the core SDK version property
 * if it is empty. Hardware events come back through a single binder callback, registered on the
 * first addListener and unregistered when removeListener empties the list; the callback passes
 * each event to a snapshot of the registered listeners. The external hub methods act on the first
 * hub the service reports, and the cash drawer proxy goes through those hub methods.
 */
package com.brivetor.android.extension.peripheral;

import android.content.Context;
import android.elo.peripheral.IELOPeripheralService;
import android.elo.peripheral.IELOPeripheralServiceListener;
import android.net.wifi.ScanResult;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.brivetor.android.extension.net.ProxySetting;
import com.brivetor.android.extension.usb.UsbPortSwitcher;
import com.brivetor.android.extension.version.CoreVersionCode;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.TextJoiner;

public class ELOPeripheralManager {
    /**
     * Log tag used by the outer class and by the inner proxy classes, including the calls that go
     * through TextJoiner.logError.
     */
    private static final String TAG = "ELOPeripheralManager";
    /**
     * Gates only the verbose remote-exception logs in the integer-numbered GPIO methods; it is a
     * constant true, so those logs are always written.
     */
    private static final boolean DBG = true;
    private final Context mContext;
    /**
     * Shared binder callback for all listeners. addListener creates and registers it;
     * removeListener sets it back to null after a successful unregister. Both read and write it
     * only while holding the mListeners lock.
     */
    private ELOPeripheralBinderListener mBinderListener;
    /**
     * Remote service that calls are forwarded to; the constructor hands this same reference to
     * every inner proxy.
     */
    private final IELOPeripheralService mService;
    /**
     * Registered event listeners, compared by identity and kept free of duplicates. The list
     * object is also the lock for listener and callback bookkeeping; the callback copies it under
     * that lock and iterates the copy.
     */
    private ArrayList<ELOPeripheralEventListener> mListeners = new ArrayList<ELOPeripheralEventListener>();

    /**
     * State codes passed to onBcrStateChange for barcode reader events; each is a separate bit
     * from 0x01 to 0x08.
     */
    public static final int BCR_STATE_DEVICE_CONNECTION = 0x01;
    public static final int BCR_STATE_DEVICE_DISCONNECTION = 0x02;
    public static final int BCR_STATE_DATA_RECEIVIED = 0x04;
    public static final int BCR_STATE_PIN_AUTO_DISABLE = 0x08;

    /**
     * Reader type codes of the kind getBcrType returns; BCR_TYPE_UNKNOWN_OR_NONE (0) is also what
     * getBcrType returns when the remote call fails.
     */
    public static final int BCR_TYPE_UNKNOWN_OR_NONE = 0;
    public static final int BCR_TYPE_1D = 1;
    public static final int BCR_TYPE_2D = 2;
    public static final int BCR_TYPE_ZEBRA = 3;
    public static final int BCR_TYPE_ZEBRA_USB = 4;
    public static final String BCR_ID_1D = "alextonymark000000";
    public static final String BCR_ID_2D = "Honeywell";
    public static final String BCR_ID_ZEBRA_USB = "Symbol Technologies";

    /**
     * Feature keys for hasHardwareFeature; the service decides which ones are present.
     * isPaymentPciFlagEnabled uses FEATRUE_PAYMENT as its first gate.
     */
    public static final String FEATRUE_PAYMENT = "pay";
    public static final String FEATRUE_MONO_SPEAKER = "MoSpk";
    public static final String FEATRUE_DUAL_SPEAKER = "DuSpk";
    public static final String FEATRUE_DMIC = "dmic";
    public static final String FEATRUE_AMIC = "amic";
    public static final String FEATRUE_SD = "SD";
    public static final String FEATRUE_CELL = "cell";
    public static final String FEATRUE_CELLNA = "cellna";
    public static final String FEATRUE_CUSTOMIZED_LED = "cuLED";
    public static final String FEATRUE_ZEBRA_BCR = "ZBcr";
    public static final String FEATRUE_ETHERNET = "eth";
    public static final String FEATRUE_ZEBRA_USB_BCR = "ZUBcr";
    public static final String FEATRUE_HDMI = "HDMI";
    public static final String FEATRUE_NQNFC = "nqnfc";
    public static final String FEATRUE_G_SENSOR = "GSen";
    public static final String FEATRUE_SAR_SENSOR = "SAR";
    public static final String FEATRUE_L_P_SENSOR = "LPSen";
    public static final String FEATRUE_POWER_LED = "PwrLED";
    public static final String FEATRUE_BATTERY = "Batt";
    public static final String FEATRUE_ADB_SWITCH = "AdbMux";
    public static final String FEATRUE_KEY_NUM2 = "Key2";
    public static final String FEATRUE_KEY_NUM3 = "Key3";
    public static final String FEATRUE_GPIO = "GPIO";
    public static final String FEATRUE_CBA = "CBA";
    public static final String FEATRUE_NO_MIPI_CAMERA = "nCamCSI";
    public static final String FEATRUE_EXTERNAL_RTC = "eRTC";
    public static final String FEATRUE_EXTERNAL_DP = "exDP";
    public static final String FEATRUE_USB_DRP = "DRP";
    public static final String FEATRUE_POE = "PoE";
    public static final String FEATRUE_VIBRATOR = "vib";

    /**
     * Interface names for the name-based GpiosProxy methods, as opposed to the integer-numbered
     * getGpio and setGpio* methods of the outer class.
     */
    public static final String GPIO_IFACE_IN_1 = "extio1";
    public static final String GPIO_IFACE_IN_2 = "extio2";
    public static final String GPIO_IFACE_OUT = "extio3";
    public static final String GPIO_CD_OPENED = "extio10";

    /**
     * Direction strings; GpiosProxy.getGpioDirection falls back to GPIO_DIRECTION_OUT when its
     * remote call fails.
     */
    public static final String GPIO_DIRECTION_IN = "in";
    public static final String GPIO_DIRECTION_OUT = "out";

    /**
     * Plain level values 0, 1 and -1. These are separate from GPIO_STATE_LOW and GPIO_STATE_HIGH
     * below, which use other values.
     */
    public static final int GPIO_LOW = 0;
    public static final int GPIO_HIGH = 1;
    public static final int GPIO_OFF = -1;

    public static final String LEFT_TRIGGER_BUTTON = "BUTTON_L1";
    public static final String RIGHT_TRIGGER_BUTTON = "BUTTON_R1";

    public static final String ACCESSORY_IO_HUB = "IOHub";
    public static final String ACCESSORY_POS_HUB = "PosHub";
    public static final String ACCESSORY_FLIP_STAND = "FlipStand";
    public static final String ACCESSORY_POS_STAND_CFD = "PosStandWithCFD";
    public static final String ACCESSORY_POS_STAND_NOCFD = "PosStandNoCFD";
    public static final String ACCESSORY_TRIGGER_HANDLE = "TriggerHandle";
    public static final String ACCESSORY_BACK_BCR = "BackBcr";

    /**
     * GPIO state values above the reader state bits (0x10 and 0x20). GpiosProxy.getGpio returns
     * GPIO_STATE_LOW when its call fails, so a failure reads as a low input, not as an error.
     */
    public static final int GPIO_STATE_LOW = 0x10;
    public static final int GPIO_STATE_HIGH = 0x20;

    /**
     * Key strings with the same values as ExtUsbPort's HUB_NAME and HUB_TYPE; HUB_CONNECTED has
     * the same value as ExtUsbPort.USB_CONNECTED.
     */
    public static final String HUB_NAME = "device";
    public static final String HUB_CONNECTED = "connected";
    public static final String HUB_TYPE = "type";

    public static final int HUB_BUILT_IN_I5_SERIES = 0x08;
    public static final int HUB_BUILT_IN_I5_BACKUP = 0x09;
    public static final int HUB_BUILT_IN_I5_SERIES_TYPEC = 0x0A;

    /**
     * Intent action strings. ACTION_EXT_USB_HUB_STATE is the same string as
     * ExtUsbPort.ACTION_EXT_USB_HUB_STATE, so either constant names the same broadcast.
     */
    public static final String ACTION_POE_CHANGED = "oem.intent.action.POE_STATE";
    public static final String ACTION_POE_SYTEM_OKAY = "oem.intent.action.POE_SYSTEM_OKAY";
    public static final String ACTION_EXT_USB_HUB_STATE = "oem.hardware.usb.action.EXT_HUB_STATE";
    public static final String ACTION_DISPLAY_PORT_CHANGED = "oem.intent.action.DISPLAY_PORT_STATE";
    public static final String WIFI_BAND_SETTING_CHANGED_ACTION = "oem.net.wifi.BAND_SETTING_CHANGED";
    public static final String WIFI_DFS_STATE_CHANGED_ACTION = "oem.net.wifi.DFS_STATE_CHANGED";

    public static final String EXTRA_PRIMARY_DISPLAY_PORT = "primary_display_port";
    public static final String EXTRA_ACTIVE_DISPLAY_PORT = "active_display_port";
    public static final String EXTRA_AVAILABLE_DISPLAY_PORT = "available_display_ports";
    public static final String EXTRA_WIFI_BAND_SETTING = "wifi_band_setting";
    public static final String EXTRA_IS_WIFI_DFS_ENABLED = "wifi_dfs_enabled";

    /**
     * Cash drawer voltage choices in volts, of the kind passed on by CashDrawerProxy.setCdVoltage;
     * that method does not check the value against these constants.
     */
    public static final int CD_VOLTAGE_V12 = 12;
    public static final int CD_VOLTAGE_V24 = 24;
    public static final int CD_VOLTAGE_UNKNOWN = -1;

    public static final int SP_STATUS_LOCKED = 0x00;
    public static final int SP_STATUS_PCI_FLAG_ON = 0x01;
    public static final int SP_STATUS_PCI_FLAG_OFF = 0x02;

    /**
     * Marker annotation with source retention and no elements: it labels intent in source but
     * enforces no value range.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CdVoltage{}

    @Retention(RetentionPolicy.SOURCE)
    public @interface DisplayPort{}

    /* Ext Hub Type */
    public static final int EXT_HUB_TYPE_UNKNOW = 0;
    /**
     * Hub type codes as they appear in the list from getAvailableExtHubList. ExtUsbPort sends the
     * first entry back to the service as the hub to act on, and getConnectedExtHub returns 0, the
     * value of EXT_HUB_TYPE_UNKNOW, when no hub is listed.
     */
    public static final int EXT_HUB_TYPE_POS_HUB = 0x02;
    public static final int EXT_HUB_TYPE_IO_HUB = 0x03;
    public static final int EXT_HUB_TYPE_FLIP_STAND = 0x06;

    public static final int EXT_HUB_TYPE_POS_STAND_CFD = 0x04;
    public static final int EXT_HUB_TYPE_POS_STAND_NO_CFD = 0x05;

    public static final int EXT_HUB_TYPE_Z30_GEN2_15_WITH_CFD = 0x0B;
    public static final int EXT_HUB_TYPE_Z30_GEN2_15_NO_CFD = 0x0C;
    public static final int EXT_HUB_TYPE_Z30_GEN2_10_WITH_CFD = 0x0D;
    public static final int EXT_HUB_TYPE_Z30_GEN2_10_NO_CFD = 0x0E;
    public static final int EXT_HUB_TYPE_Z20_GEN2_15 = 0x0F;
    public static final int EXT_HUB_TYPE_Z20_GEN2_10 = 0x10;

    public static final int EXT_HUB_TYPE_Z30_GEN1_WITH_CFD = 0x11;
    public static final int EXT_HUB_TYPE_Z30_GEN1_NO_CFD = 0x12;

    public static final int EXT_HUB_TYPE_SMALL_HUB = 0x14;
    public static final int EXT_HUB_TYPE_LARGE_HUB = 0x15;
    public static final int EXT_HUB_TYPE_POS_STAND_HUB = 0x16;
    public static final int EXT_HUB_TYPE_SIMPLE_HUB = 0x17;

    public static final int EXT_HUB_TYPE_Z20S_COMPATIBLE = 0x1e;
    public static final int EXT_HUB_TYPE_Z21 = 0x1f;
    public static final int EXT_HUB_TYPE_Z30S = 0x20;

    /**
     * Source-only marker for the hub type codes above; like the other markers here, it does not
     * restrict which ints are accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtHubType{}

    public static final int DISPLAY_PORT_UNKNOWN = 0;
    public static final int DISPLAY_PORT_DP = 1;
    public static final int DISPLAY_PORT_HDMI = 2;

    /**
     * Property key that setAdbTcpPort writes through the service.
     */
    private static final String PROP_ADB_TCP_PORT = "service.adb.tcp.port";

    /**
     * Ethernet link mode codes, repeated with the same values inside EthernetLinkMode.
     * setLinkMode_eth accepts -1 through 5 (ETH_LINK_MODE_UNKNOWN to ETH_LINK_MODE_MAX) and
     * rejects anything else before calling the service.
     */
    public static final int ETH_LINK_MODE_UNKNOWN = -1;
    public static final int ETH_LINK_MODE_AUTO = 0;
    public static final int ETH_LINK_MODE_10M_HALF = 1;
    public static final int ETH_LINK_MODE_10M_FULL = 2;
    public static final int ETH_LINK_MODE_100M_HALF = 3;
    public static final int ETH_LINK_MODE_100M_FULL = 4;
    public static final int ETH_LINK_MODE_1000M_FULL = 5;
    public static final int ETH_LINK_MODE_MAX = 5;

    /**
     * USB/DisplayPort concurrency codes; getUsbDpConcurrencyMode returns
     * DP_CONCURRENCY_MODE_UNKNOW (-1) when its call fails.
     */
    public static final int DP_CONCURRENCY_MODE_UNKNOW = -1;
    public static final int DP_CONCURRENCY_MODE_HS_USB_AND_DP_4LANES = 0;
    public static final int DP_CONCURRENCY_MODE_SS_USB_ONLY = 1;
    public static final int DP_CONCURRENCY_MODE_SS_USB_AND_DP_2LANES = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DpConcurrencyMode{}

    /**
     * USB PD power mode codes; getUsbPdPowerMode returns -1, the same value as
     * USB_PD_POWER_MODE_UNKNOWN, when its call fails.
     */
    public static final int USB_PD_POWER_MODE_UNKNOWN = -1;
    public static final int USB_PD_POWER_MODE_LOW = 0;
    public static final int USB_PD_POWER_MODE_HIGH =1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface UsbPdPowerMode{}

    /**
     * Property that enableExtTouch writes as "1" or "0" before it calls the hub.
     */
    private static final String PROP_EXT_TOUCH = "dev.extouch.on";
    /**
     * Density that getLcdDensity returns when the remote call fails.
     */
    public static final int DEFAULT_LCD_DENSITY = 240;
    public static final int PROFILE_NORMAL = 0;
    public static final int PROFILE_SAVING_MODE = 1;
    public static final int PROFILE_ULTRA_SAVING_MODE = 2;

    /**
     * Get the model name for this elo POS.
     */
    public static String getHwModel() {
        // Reads ro.oem.hw.model directly through SystemProperties, without the service, so it
        // works without a manager instance; an unset property yields Build.MODEL instead.
        return SystemProperties.get("ro.oem.hw.model", Build.MODEL);
    }

    /**
     * Looks up the binder and builds a new manager on every call. Instances are not cached, so
     * each one that gets listeners registers its own binder callback. If the lookup finds no
     * binder, asInterface returns null and the manager holds a null service.
     */
    public static ELOPeripheralManager getInstance(Context context) {
        IBinder b = ServiceManager.getService("elo");
        return new ELOPeripheralManager(context, IELOPeripheralService.Stub.asInterface(b));
    }

    /**
     * Property that the constructor seeds with the core SDK version string when it reads as empty.
     */
    private static final String PROP_SDK_VERSION = "sys.sdk.api.core.version";

    private ELOPeripheralManager(Context context, IELOPeripheralService service) {
        // Version string that is logged here and may be written to PROP_SDK_VERSION below.
        String version = CoreVersionCode.getVersion();
        Log.i(TAG, "Init ELOPeripheralManager,SDK API CORE layer version: " + version);

        mService = service;
        mContext = context;
        // Every feature proxy is built once here around the same service reference. The getters
        // below only return these fields, so all callers of one manager share these proxy objects.
        mBcrApis = new BcrProxy(mService);
        mTtyUsbApis = new TtyUsbProxy(mService);
        mNfcApis = new NfcProxy(mService);
        mIdleApis = new IdleProxy(mService);
        mEthLinkModeApis = new EthernetLinkMode(mService);
        mOemLightsApis = new OemLights(mService);
        mGpioApis = new GpiosProxy(mService);
        mUsbPortApis = new UsbPort(mService);
        mExtUsbPortApis = new ExtUsbPort(mService);
        mExtLedApis = new ExtLed(mService);
        mPoeApis = new PoE(mService);
        mCdAPIs = new CashDrawerProxy(mService);

        // The version is written only when the property reads empty, so the first manager seeds it
        // and later ones leave it as it is. The read goes through getSysProperty, which uses local
        // SystemProperties for this key, while the write goes through the service.
        if (TextUtils.isEmpty(getSysProperty(PROP_SDK_VERSION))) {
            setSysProperty(PROP_SDK_VERSION, version);
        }
    }

    /**
     * Binder callback object that the service calls into, so its methods run on a binder thread,
     * not on the thread that called addListener. Each callback passes its arguments unchanged to
     * every listener present when the snapshot is taken.
     */
    private class ELOPeripheralBinderListener extends IELOPeripheralServiceListener.Stub {
        /**
         * The list is copied under the lock and then iterated without it. A listener can therefore
         * call addListener or removeListener from inside its callback without changing the list
         * being walked, and a slow listener does not block registration.
         */
        @Override
        public void onBCR_StateChange(int state, String data) {
            Log.i(TAG, "state: " + state + ", data: " + data);

            ELOPeripheralEventListener l;
            ArrayList<ELOPeripheralEventListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<ELOPeripheralEventListener>(mListeners);
            }
            int size = listeners.size();
            Log.i(TAG, "onBCR_StateChange, size: " + size);
            for (int i = 0; i < size; i++) {
                Log.i(TAG, "mListeners.get(i).onBCR_StateChange(state, data);");
                l = listeners.get(i);
                // Forwards the two values under the interface method name onBcrStateChange.
                l.onBcrStateChange(state, data);
            }
        }

        /**
         * Same snapshot-and-forward path as onBCR_StateChange; keyType and keyAction go unchanged
         * to onButtonKeyAction.
         */
        @Override
        public void onButton_KeyAction(int keyType, int keyAction) {
            Log.i(TAG, "keyType: " + keyType + ", keyAction: " + keyAction);

            ELOPeripheralEventListener l;
            ArrayList<ELOPeripheralEventListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<ELOPeripheralEventListener>(mListeners);
            }
            int size = listeners.size();
            Log.i(TAG, "onButton_KeyAction, size: " + size);
            for (int i = 0; i < size; i++) {
                Log.i(TAG, "mListeners.get(i).onButton_KeyAction(state, data);");
                l = listeners.get(i);
                l.onButtonKeyAction(keyType, keyAction);
            }
        }

        /**
         * Same path for GPIO events, forwarded unchanged to onGpioStateChange.
         */
        @Override
        public void onGPIO_StateChange(int state, String data) {
            Log.i(TAG, "state: " + state + ", data: " + data);

            ELOPeripheralEventListener l;
            ArrayList<ELOPeripheralEventListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<ELOPeripheralEventListener>(mListeners);
            }
            int size = listeners.size();
            Log.i(TAG, "onGPIO_StateChange, size: " + size);
            for (int i = 0; i < size; i++) {
                Log.i(TAG, "mListeners.get(i).onGPIO_StateChange(state, data);");
                l = listeners.get(i);
                l.onGpioStateChange(state, data);
            }
        }

    }

    /* Add listener */
    public void addListener(ELOPeripheralEventListener listener) {

        // A null listener is rejected before any lock or binder work, so it never reaches the list
        // and never triggers registration.
        if (listener == null) {
            Log.e(TAG, "listener == null");
            return;
        }

        synchronized (mListeners) {
            // Registers the shared binder callback on the first add. If registration throws, the
            // field is reset to null and the listener is not added, so the next addListener tries
            // to register again from scratch.
            if (mBinderListener == null) {
                try {
                    mBinderListener = new ELOPeripheralBinderListener();
                    mService.registerListener(mBinderListener);
                } catch (Exception e) {
                    Log.e(TAG, "Register mBinderListener failed");
                    mBinderListener = null;
                    return;
                }
            }

            // Identity scan that keeps the list free of duplicates: adding the same object twice
            // leaves one entry, so a single removeListener call removes it completely.
            int size = mListeners.size();
            for (int i = 0; i < size; i++) {
                ELOPeripheralEventListener l = mListeners.get(i);
                if (l == listener) {
                    Log.d(TAG, "listener: " + listener + ", been registered!!");
                    return;
                }
            }

            Log.i(TAG, "mListeners.add(listener), listener: " + listener);
            mListeners.add(listener);
            Log.i(TAG, "mListeners.size(): " + mListeners.size());
        }
    }

    /* Remove listener */
    public void removeListener(ELOPeripheralEventListener listener) {

        // Null is rejected before locking, the same as in addListener.
        if (listener == null) {
            Log.e(TAG, "listener == null");
            return;
        }

        synchronized (mListeners) {
            int size = mListeners.size();

            Log.e(TAG, "unregisterListener, size = " + size + ", listener = " + listener);
            // Removes only the first entry that is identical to listener. Because addListener
            // never stores duplicates, that is the only entry. A listener that was never added
            // leaves the list unchanged.
            for (int i = 0; i < size; i++) {
                ELOPeripheralEventListener l = mListeners.get(i);
                Log.e(TAG, "l = " + l);
                if (l == listener) {
                    Log.i(TAG, "mListeners.remove(i); i = " + i);
                    mListeners.remove(i);
                    break;
                }
            }

            // When the list becomes empty, the binder callback is unregistered so the service
            // stops calling into this manager, and the field is cleared so the next addListener
            // registers a new one.
            if (mListeners.size() == 0) {
                if (mBinderListener != null) {
                    try {
                        Log.i(TAG, "mService.unregisterListener(mBinderListener);");
                        mService.unregisterListener(mBinderListener);
                        // registered again by the next addListener
                        mBinderListener = null;
                    } catch (Exception e) {
                        Log.e(TAG, "Unregister mBinderListener failed");
                        return;
                    }
                }
            }
        }
    }


    /******************************************/
    /* common interfaces */
    /******************************************/

    public boolean hasHardwareFeature(String feature) {
        // Any failure, including an exception from a missing service, reads as the feature being
        // absent.
        try {
            return mService.hasHardwareFeature(feature);
        } catch (Exception e) {
            Log.e(TAG, "hasHardwareFeature failed");
        }
        return false;
    }

    /**
     * Only RemoteException is caught here; any other exception reaches the caller. The same holds
     * for the other methods in this class that catch RemoteException instead of Exception.
     */
    public void setScreenOff(){
        try{
            mService.setScreenOff();
        } catch(RemoteException e){
            Log.e(TAG, "set screen off failed", e);
        }
    }


    /******************************************/
    /* GPIOs interface define start           */
    /******************************************/
    public int getGpio(int gpioNum){
       // Integer-numbered GPIO access, separate from the name-based GpiosProxy. It returns -1 when
       // the remote call fails, which callers must tell apart from the level values 0 and 1.
       try{
          return mService.getGpio(gpioNum);
       } catch(RemoteException e){
            if (DBG) Log.v(TAG, "Remote exception getGpio: ", e);
           return -1;
       }
   }

   /**
    * Direction and level are passed through unchecked; errors are logged only when DBG is set.
    */
   public void setGpioDirection(int gpioNum, int gpioDirection){
       try{
           mService.setGpioDirection(gpioNum, gpioDirection);
       } catch (RemoteException e){
            if (DBG) Log.v(TAG, "Remote exception while setGpioDirection: ", e);
       }
   }

   public void setGpioStatus(int gpioNum, boolean bHigh){
       try{
           mService.setGpioStatus(gpioNum, bHigh);
       } catch (RemoteException e){
            if (DBG) Log.v(TAG, "Remote exception while setGpioStatus e: ", e);
       }
   }

   /* GPIOs interface define end             */
   /******************************************/


   /******************************************/
   /* BCR interface define start             */
   /******************************************/
   private BcrProxy mBcrApis;
   /**
    * Barcode reader control. Each method forwards one call and maps any exception to false, or to
    * 0 for the type, so a failure looks the same as a reader that is off or absent.
    */
   public class BcrProxy {
        /**
         * The class's own copy of the service reference. It shadows the outer mService, but the
         * constructor gives it the same object; the other proxy classes below follow the same
         * pattern.
         */
        private IELOPeripheralService mService;

        public BcrProxy(IELOPeripheralService service) {
            Log.i(TAG, "====  new BcrProxy()  ====");
            mService = service;
        }

        public boolean isBcrOn() {
            try {
                return mService.isBCROn();
            } catch (Exception e) {
                TextJoiner.logError("isBCROn,exception: ", TAG, e);
            }

            return false;
        }

        public boolean activeBcr() {
            try {
                return mService.activeBCR();
            } catch (Exception e) {
                TextJoiner.logError("activeBCR, exception: ", TAG, e);
            }

            return false;
        }

        public boolean disactiveBcr() {
            try {
                return mService.disactiveBCR();
            } catch (Exception e) {
                TextJoiner.logError("disactiveBCR, exception: ", TAG, e);
            }

            return false;
        }

        /**
         * Returns 0 (BCR_TYPE_UNKNOWN_OR_NONE) when the call fails, the same as the "no reader"
         * code.
         */
        public int getBcrType() {
            try {
                return mService.getBCRType();
            } catch (Exception e) {
                TextJoiner.logError("isBCROn, exception: ", TAG, e);
            }

            return 0;
        }

        public boolean isBcrDeviceConnected() {
            try {
                return mService.isBCRDeviceConnected();
            } catch (Exception e) {
                TextJoiner.logError("isBCRDeviceConnected,exception:: ", TAG, e);
            }

            return false;
        }

        /**
         * The connected flag chooses between two service calls: true sends
         * notifyBCRDeviceConnection(type), false sends notifyBCRDeviceDisconnection(type). The
         * type goes through unchanged, for example BCR_TYPE_ZEBRA_USB (4).
         */
        public void notifyBcrDeviceConnection(boolean connected, int type) {
            try {
                if (connected) {
                    mService.notifyBCRDeviceConnection(type);
                } else {
                    mService.notifyBCRDeviceDisconnection(type);
                }
            } catch (Exception e) {
                TextJoiner.logError(" notifyBCRDeviceConnection, exception: ", TAG, e);
                return;
            }
        }
    }

    public BcrProxy getBcrProxy() {
        return mBcrApis;
    }

    /* BCR interface define end             */
    /******************************************/

    private TtyUsbProxy mTtyUsbApis;
   /**
    * USB serial access keyed by the descriptor number that openTtyUsb returns. Read, write and
    * close all take that number, so a caller opens first and closes when done.
    */
   public class TtyUsbProxy {
       private IELOPeripheralService mService;

       public TtyUsbProxy(IELOPeripheralService service) {
           Log.i(TAG, "====  new TtyUsbProxy()  ====");
           mService = service;
       }

       /**
        * Returns the service's array as it is, or null when the service returns null or the call
        * fails; callers must handle null, not just an empty array.
        */
       public String[] getTtyUsbDevicesList() {
           String[] retvalue = null;

           try {
               String[] temp = mService.ttyUSB_getDevicesList();
               if(temp != null) {
                   return temp;
               }
           } catch (Exception e) {
               Log.e(TAG, "ttyUSB_getDevicesList exception:", e);
           }

           return retvalue;
      }

      /**
       * Returns -1 on failure, otherwise the descriptor from the service. The device name,
       * baudRate and flag are passed through unchecked.
       */
      public int openTtyUsb(String device, int baudRate, int flag) {
           int retValue = -1;

           try {
               retValue = mService.ttyUSB_open(device, baudRate, flag);
               Log.d(TAG, "ttyUSB_open(), fd: " + retValue);
           } catch (Exception e) {
               Log.e(TAG, "ttyUSB_open exception:", e);
               retValue = -1;
           }

           return retValue;
        }

        /**
         * Errors are only logged, so a failed close is not reported to the caller.
         */
        public void closeTtyUsb(int fd) {
            Log.d(TAG, "closeTtyUsb: " + fd);
            try {
                mService.ttyUSB_close(fd);
            } catch (Exception e) {
                Log.e(TAG, "ttyUSB_close exception:", e);
            }
         }

         /**
          * Returns -1 on failure, otherwise the service's return value for this read into buf.
          */
         public int readTtyUsb(int fd, byte[] buf) {
             Log.d(TAG, "readTtyUsb: " + fd);
             int retValue = -1;
             try {
                 retValue = mService.ttyUSB_read(fd, buf);
             } catch (Exception e) {
                 Log.e(TAG, "ttyUSB_read exception:", e);
                 retValue = -1;
             }

             return retValue;
         }

         /**
          * Errors are only logged and nothing is returned, so a failed write cannot be detected
          * here.
          */
         public void writeTtyUsb(int fd, byte[] buf, int nSize) {
             Log.d(TAG, "writeTtyUSB: " + fd);
             try {
                 mService.ttyUSB_write(fd, buf, nSize);
             } catch (Exception e) {
                 Log.e(TAG, "ttyUSB_write exception:", e);
             }

             return;
        }
    }

    public TtyUsbProxy getTtyUsbProxy() {
        return mTtyUsbApis;
    }

    private NfcProxy mNfcApis;

    public class NfcProxy {
        private IELOPeripheralService mService;

        public NfcProxy(IELOPeripheralService service) {
            Log.i(TAG, "====  new NfcProxy()  ====");
            mService = service;
        }
    }


    private IdleProxy mIdleApis;

    /**
     * Idle mode toggles. Each returns false when the remote call fails, the same value as a false
     * answer from the service.
     */
    public class IdleProxy {
        private IELOPeripheralService mService;

        public IdleProxy(IELOPeripheralService service) {
            Log.i(TAG, "====  new IdleProxy()  ====");
            mService = service;
        }

        public boolean activeIdleMode() {
            boolean bRet = false;
            try {
                bRet = mService.activeIdleMode();
            } catch (Exception e) {
                Log.e(TAG, "activeIdleMode, failed");
            }
            return bRet;
        }

        public boolean disactiveIdleMode() {
            boolean bRet = false;
            try {
                bRet = mService.disactiveIdleMode();
            } catch (Exception e) {
                Log.e(TAG, "disactiveIdleMode, failed");
            }
            return bRet;
        }
    }

    public IdleProxy getIdleModeProxy() {
        return mIdleApis;
    }

    /**
     * Ethernet link queries through one set of service calls; its constants repeat the outer link
     * mode codes with the same values. The outer class also has *_eth methods that use a separate
     * set of service calls returning ints.
     */
    public class EthernetLinkMode {
        /**
         * Speeds in Mbit/s as plain numbers; getLinkSpeed returns ETH_SPEED_UNKNOWN (-1) when the
         * call fails.
         */
        public static final int ETH_SPEED_UNKNOWN = -1;
        public static final int ETH_SPEED_10 = 10;
        public static final int ETH_SPEED_100 = 100;
        public static final int ETH_SPEED_1000 = 1000;

        public static final String ETH_DUPLEX_UNKNOWN = "unknown";
        public static final String ETH_DUPLEX_HALF = "half";
        public static final String ETH_DUPLEX_FULL = "full";

        public static final int ETH_LINK_MODE_UNKNOWN = -1;
        public static final int ETH_LINK_MODE_AUTO = 0;
        public static final int ETH_LINK_MODE_10M_HALF = 1;
        public static final int ETH_LINK_MODE_10M_FULL = 2;
        public static final int ETH_LINK_MODE_100M_HALF = 3;
        public static final int ETH_LINK_MODE_100M_FULL = 4;
        public static final int ETH_LINK_MODE_1000M_FULL = 5;
        public static final int ETH_LINK_MODE_MAX = 5;

        private IELOPeripheralService mService;

        public EthernetLinkMode(IELOPeripheralService service) {
            Log.i(TAG, "====  new EthernetLinkMode()  ====");
            mService = service;
        }

        /**
         * Returns ETH_DUPLEX_UNKNOWN when the call fails; on success it returns the service's
         * string unchanged.
         */
        public String getLinkDuplex() {
            String bRet = ETH_DUPLEX_UNKNOWN;
            try {
                bRet = mService.getEthLinkDuplex();
            } catch (Exception e) {
                Log.e(TAG, "getLinkDuplex, failed", e);
                bRet = ETH_DUPLEX_UNKNOWN;
            }
            return bRet;
        }

        /**
         * Returns ETH_LINK_MODE_UNKNOWN (-1) when the call fails.
         */
        public int getLinkMode() {
            int bRet = ETH_LINK_MODE_UNKNOWN;
            try {
                bRet = mService.getEthLinkMode();
            } catch (Exception e) {
                Log.e(TAG, "setLinkMode, failed", e);
                bRet = ETH_LINK_MODE_UNKNOWN;
            }
            return bRet;
        }

        public int getLinkSpeed() {
            int bRet = ETH_SPEED_UNKNOWN;
            try {
                bRet = mService.getEthLinkSpeed();
            } catch (Exception e) {
                Log.e(TAG, "getLinkSpeed, failed", e);
                bRet = ETH_SPEED_UNKNOWN;
            }
            return bRet;
        }

        /**
         * Returns false when the call fails, the same value as an unavailable link.
         */
        public boolean isEthAvailable() {
            boolean bRet = false;
            try {
                bRet = mService.isEthAvailable();
            } catch (Exception e) {
                Log.e(TAG, "check isEthAvailable, failed", e);
                bRet = false;
            }
            return bRet;
        }

        /**
         * Sets the ethernet link mode.
         * @param linkmode Must be with the enum value:{@link #ETH_LINK_MODE_AUTO}, {@link #ETH_LINK_MODE_10M_HALF}, {@link #ETH_LINK_MODE_10M_FULL},
         * {@link #ETH_LINK_MODE_100M_HALF}, {@link #ETH_LINK_MODE_100M_FULL}, {@link #ETH_LINK_MODE_1000M_FULL}.
         * @param cb If cb is not null, its replyTo is set to a messenger of its target before it is passed to the service.
         */
        public void setLinkMode(int linkmode, Message cb) {
            // Gives the callback a reply Messenger built from its own target Handler, so the
            // service can answer through cb.replyTo; an existing replyTo is kept. Messenger wraps
            // that Handler, so cb must have a target when it has no replyTo. The mode is not
            // range-checked here, unlike in setLinkMode_eth.
            if (cb != null) {
                if (cb.replyTo == null) {
                    cb.replyTo = new Messenger(cb.getTarget());
                }
            }
            try {
                mService.setEthLinkMode(linkmode, cb);
            } catch (Exception e) {
                Log.e(TAG, "setLinkMode, failed", e);
            }
        }
    }

    private EthernetLinkMode mEthLinkModeApis;

    /**
     * Gets the {@link com.brivetor.android.extension.peripheral.ELOPeripheralManager.EthernetLinkMode} of this elo POS instance.
     */
    public EthernetLinkMode geEthernetLinkModeCtl() {
        return mEthLinkModeApis;
    }

    /**
     * Integer form of the duplex query; returns -1 when the call fails. Unlike
     * EthernetLinkMode.getLinkDuplex, it returns a code, not a string.
     */
    public int getLinkDuplex_eth() {
        try {
            return mService.getLinkDuplex_eth();
        } catch (RemoteException e) {
            Log.e(TAG, "getLinkDuplex_eth, failed", e);
            return -1;
        }
    }

    /**
     * Integer link mode from the *_eth service call; returns -1 when the call fails, the same
     * value as ETH_LINK_MODE_UNKNOWN.
     */
    public int getLinkMode_eth() {
        try {
            return mService.getLinkMode_eth();
        } catch (RemoteException e) {
            Log.e(TAG, "getLinkMode_eth, failed", e);
            return -1;
        }
    }

    /**
     * Integer link speed; returns -1 when the call fails.
     */
    public int getLinkSpeed_eth() {
        try {
            return mService.getLinkSpeed_eth();
        } catch (RemoteException e) {
            Log.e(TAG, "getLinkSpeed_eth, failed", e);
            return -1;
        }
    }

    /**
     * Availability as an int from the service; returns -1 when the call fails.
     */
    public int isEthAvailable_eth() {
        try {
            return mService.isEthAvailable_eth();
        } catch (RemoteException e) {
            Log.e(TAG, "isEthAvailable_eth, failed", e);
            return -1;
        }
    }

    /**
     * Same as isEthAvailable_eth but through the service's _eth1 call; also returns -1 when the
     * call fails.
     */
    public int isEthAvailable_eth1() {
        try {
            return mService.isEthAvailable_eth1();
        } catch (RemoteException e) {
            Log.e(TAG, "isEthAvailable_eth1, failed", e);
            return -1;
        }
    }

    /**
     * Range check against the outer constants: -1 (ETH_LINK_MODE_UNKNOWN) through 5 go through,
     * while 6 or -2 return -1 without a binder call. The failure return -1 has the same value as
     * ETH_LINK_MODE_UNKNOWN.
     */
    public int setLinkMode_eth(int mode) {
        if (mode < ETH_LINK_MODE_UNKNOWN || mode > ETH_LINK_MODE_MAX) {
            Log.e(TAG, "setLinkMode_eth, mode error! " + mode);
            return -1;
        }
        try {
            return mService.setLinkMode_eth(mode);
        } catch (RemoteException e) {
            Log.e(TAG, "setLinkMode_eth, failed", e);
            return -1;
        }
    }

    private OemLights mOemLightsApis;

    /**
     * Controls built-in lights by id. Each method first checks the id against LIGHT_ID_COUNT and
     * returns before the service call for anything outside 0 to 2, so id 3 never reaches the
     * service.
     */
    public class OemLights {
        public static final int LIGHT_ID_POWER = 0;
        public static final int LIGHT_ID_FUNCTION = 1;
        public static final int LIGHT_ID_INDCATION = 2;
        public static final int LIGHT_ID_COUNT = 3;

        /**
         * Mode values for the last argument of setFlashing.
         */
        public static final int LIGHT_FLASH_NONE = 0;
        public static final int LIGHT_FLASH_TIMED = 1;
        public static final int LIGHT_FLASH_HARDWARE = 2;

        /**
         * Opaque colours in 0xAARRGGBB form. As Java ints they are negative, for example ARGB_RED
         * is -65536.
         */
        public static final int ARGB_RED = 0xFFFF0000;
        public static final int ARGB_GREEN = 0xFF00FF00;
        public static final int ARGB_BLUE = 0xFF0000FF;
        public static final int ARGB_WHITE = 0xFFFFFFFF;
        public static final int ARGB_ORANGE = 0xFFFF4500;

        private IELOPeripheralService mService;

        public OemLights(IELOPeripheralService service) {
            Log.i(TAG, "====  new OemLights()  ====");

            mService = service;
        }

        /**
         * An out-of-range id answers false, the same as a missing light, and is not logged.
         */
        public boolean lightExist(int lightid) {
            if ((lightid < 0) || (lightid >= LIGHT_ID_COUNT)) {
                return false;
            }

            boolean bRet = false;
            try {
                bRet = mService.checkOemlightExist(lightid);
            } catch (Exception e) {
                Log.e(TAG, "checkOemlightExist, failed", e);
                bRet = false;
            }
            return bRet;
        }

        /**
         * Pulse without a colour or duration; compare the three-argument overload below.
         */
        public void pulse(int lightid) {
            if ((lightid < 0) || (lightid >= LIGHT_ID_COUNT)) {
                Log.e(TAG, "OemLights pulse with invalid oem light id:" + lightid);
                return;
            }

            try {
                mService.pulseOemLight(lightid);
            } catch (Exception e) {
                Log.e(TAG, "pulseOemLight, failed", e);
            }
        }

        /**
         * Colour goes through unchecked, for example ARGB_ORANGE.
         */
        public void setColor(int lightid, int color) {
            if ((lightid < 0) || (lightid >= LIGHT_ID_COUNT)) {
                Log.e(TAG, "OemLights setColor with invalid oem light id:" + lightid);
                return;
            }

            try {
                mService.setOemLightColor(lightid, color);
            } catch (Exception e) {
                Log.e(TAG, "setOemLightColor, failed", e);
            }
        }

        /**
         * All five values go through unchanged. For example, (LIGHT_ID_POWER, ARGB_GREEN, 500,
         * 500, LIGHT_FLASH_TIMED) sends exactly those numbers, and negative or zero timings are
         * not rejected here.
         */
        public void setFlashing(int lightid, int color, int onMs, int offMs, int mode) {
            if ((lightid < 0) || (lightid >= LIGHT_ID_COUNT)) {
                Log.e(TAG, "OemLights setFlashing with invalid oem light id:" + lightid);
                return;
            }

            try {
                mService.setOemLightFlashing(lightid, color, onMs, offMs, mode);
            } catch (Exception e) {
                Log.e(TAG, "setOemLightFlashing, failed", e);
            }
        }

        /**
         * Turns the light off through its own service call; failures are only logged.
         */
        public void turnOff(int lightid) {
            if ((lightid < 0) || (lightid >= LIGHT_ID_COUNT)) {
                Log.e(TAG, "OemLights turnOff with invalid oem light id:" + lightid);
                return;
            }

            try {
                mService.turnOffOemLight(lightid);
            } catch (Exception e) {
                Log.e(TAG, "turnOffOemLight, failed", e);
            }
        }

        /**
         * Overload chosen by argument count: three ints send the colour and timeMs through
         * pulseOemLightWithColor.
         */
        public void pulse(int lightid, int color, int timeMs) {
            if ((lightid < 0) || (lightid >= LIGHT_ID_COUNT)) {
                Log.e(TAG, "OemLights pulse with invalid oem light id:" + lightid);
                return;
            }

            try {
                mService.pulseOemLightWithColor(lightid, color, timeMs);
            } catch (Exception e) {
                Log.e(TAG, "pulseOemLightWithColor, failed", e);
            }
        }
    }

    /**
     * Gets the {@link com.brivetor.android.extension.peripheral.ELOPeripheralManager.OemLights} of this elo POS instance.
     */
    public OemLights getOemLightsManager() {
        return mOemLightsApis;
    }

    private GpiosProxy mGpioApis;

    /**
     * A proxy class handling GPIO operations.
     */
    public class GpiosProxy {
        /**
         * Same shadowing service reference as the other proxies, set once by the constructor.
         */
        private IELOPeripheralService mService;

        public GpiosProxy(IELOPeripheralService service) {
            Log.i(TAG, "====  new GpiosProxy()  ====");
            mService = service;
        }

        /**
         * Get GPIO status.
         *
         * @param name Input GPIO interface name.
         *
         * @return GPIO state, {@link #GPIO_STATE_LOW} on failure.
         */
        public int getGpio(String name) {
            // A failure returns GPIO_STATE_LOW (0x10), the same as a real low reading, so callers
            // cannot tell an error from a low input.
            int nRet = GPIO_STATE_LOW;
            try {
                nRet = mService.getGPIO(name);
            } catch (Exception e) {
                Log.e(TAG, "getGPIO exception:", e);
                nRet = GPIO_STATE_LOW;
            }

            return nRet;
        }

        /**
         * A failure returns GPIO_DIRECTION_OUT, so a failed query looks like an output pin.
         */
        public String getGpioDirection(String name) {
            String direction = GPIO_DIRECTION_OUT;
            try {
                direction = mService.getGPIODirection(name);
            } catch (Exception e) {
                Log.e(TAG, "getGPIODirection exception:", e);
                direction = GPIO_DIRECTION_OUT;
            }

            return direction;
        }

        /**
         * Gets the GPIO interfaces list.
         *
         * @return The name of GPIO interface list.
         */
        public String[] getGpioInterafces() {
            // Returns null when the call fails; otherwise the service's array as it is.
            String []retValue = null;
            try {
                retValue = mService.getGPIOInterafces();
            } catch (Exception e) {
                Log.e(TAG, "getGPIOInterafces exception:", e);
                retValue = null;
            }

            return retValue;
        }

        /**
         * Pull high the gpio.
         *
         * @param name Output GPIO interface name.
         */
        public void pullHighGpio(String name) {
            // Drives the named output high; failures are only logged.
            try {
                mService.pullHighGPIO(name);
            } catch (Exception e) {
                Log.e(TAG, "pullHighGPIO exception:", e);
            }
       }

        /**
         * Pull low the gpio.
         *
         * @param name Output GPIO interface name.
         */
        public void pullLowGpio(String name) {
            // Drives the named output low; failures are only logged.
            try {
                mService.pullLowGPIO(name);
            } catch (Exception e) {
                Log.e(TAG, "pullLowGPIO exception:", e);
            }
       }

        /**
         * Pull off the gpio.
         *
         * @param name GPIO interface name.
         */
        public void pullOffGpio(String name) {
            // Releases the named GPIO through pullOffGPIO; failures are only logged.
            try {
                mService.pullOffGPIO(name);
            } catch (Exception e) {
                Log.e(TAG, "pullOffGPIO exception:", e);
            }
       }

        /**
         * Sets the touch GPIO.
         *
         * @return -1 on error.
         */
        public int setTouchGpio(boolean val) {
            // Returns -1 on failure, otherwise the service's result code.
            int retValue = -1;
            try {
                retValue = mService.setTouchGpio(val);
            } catch (Exception e) {
                Log.e(TAG, "getGPIODirection exception:", e);
                retValue = -1;
            }

            return retValue;
        }

        /**
         * Gets the touch GPIO state.
         *
         * @return -1 on error.
         */
        public int getTouchGpio() {
            // Returns -1 on failure, otherwise the state value reported by the service.
            int retValue = -1;
            try {
                retValue = mService.getTouchGpio();
            } catch (Exception e) {
                Log.e(TAG, "getGPIODirection exception:", e);
                retValue = -1;
            }

            return retValue;
        }
     }

    /**
     * Gets the {@link com.brivetor.android.extension.peripheral.ELOPeripheralManager.GpiosProxy} of this elo POS instance.
     */
    public GpiosProxy getGpioProxy() {
        return mGpioApis;
    }

    /**
     * Controls the device's own USB ports through the UsbPortSwitcher interface; ExtUsbPort
     * implements the same interface for an external hub. The overloads without operateType pass 1.
     */
    public class UsbPort implements UsbPortSwitcher {
        public static final int USB_BOOST_MODE_NONE = 0;
        public static final int USB_BOOST_MODE_LOW = 1;
        public static final int USB_BOOST_MODE_MEDIUM = 2;
        public static final int USB_BOOST_MODE_HIGH = 3;
        public static final int MAX_USB_BOOST_MODE = 3;

        /**
         * Port numbers 1 to 7; MAX_USB_PORT (7) is also the length of the all-true fallback status
         * array.
         */
        public static final int USER_USB_PORT1 = 1;
        public static final int USER_USB_PORT2 = 2;
        public static final int USER_USB_PORT3 = 3;
        public static final int USER_USB_PORT4 = 4;
        public static final int USER_USB_PORT5 = 5;
        public static final int USER_USB_PORT6 = 6;
        public static final int USER_USB_PORT7 = 7;
        public static final int MAX_USB_PORT = 7;

        private IELOPeripheralService mService;

        public UsbPort(IELOPeripheralService service) {
            Log.i(TAG, "====  new UsbPortControl()  ====");

            mService = service;
        }

        @Deprecated
        public void setUsbBoostMode(int mode, Message cb) {
        }

        public int getUsbBoostMode() {
            return USB_BOOST_MODE_NONE;
        }

        /**
         * Same replyTo setup as EthernetLinkMode.setLinkMode; port, enable and operateType go to
         * the service unchanged.
         */
        @Override
        public void enableUsbPort(int port, boolean enable, int operateType, Message cb) {
            if (cb != null) {
                if(cb.replyTo == null){
                    cb.replyTo = new Messenger(cb.getTarget());
                }
            }
            try {
                mService.enableUsbPort(port, enable, operateType, cb);
            } catch (Exception e) {
                Log.e(TAG, "enableUsbPort, failed", e);
            }
        }

        /**
         * Shorthand with operateType 1, the value used by every overload in this class that has no
         * operateType.
         */
        public void enableUsbPort(int port, boolean enable, Message cb) {
            enableUsbPort(port, enable, 1, cb);
        }

        /**
         * portList and status are sent together unchanged; their lengths are not compared here.
         */
        @Override
        public void enableDisableUsbPortList(int[] portList, boolean[] status, int operateType, Message cb) {
            if (cb != null) {
                if (cb.replyTo == null) {
                    cb.replyTo = new Messenger(cb.getTarget());
                }
            }
            try {
                mService.enableDisableUsbPortList(portList, status, operateType, cb);
            } catch (Exception e) {
                Log.e(TAG, "enableDisableUsbPortList, failed", e);
            }
        }

        public void enableDisableUsbPortList(int[] portList, boolean[] status, Message cb) {
            enableDisableUsbPortList(portList, status, 1, cb);
        }

        /**
         * On failure, returns seven true entries (MAX_USB_PORT), so callers see every port as
         * enabled instead of an error.
         */
        @Override
        public boolean[] getUsbPortStatus(int operateType) {
            boolean[] bRet;
            try {
                bRet = mService.getUsbPortStatus(operateType);
            } catch (Exception e) {
                Log.e(TAG, "getUsbPortStatus, failed", e);
                bRet = new boolean[MAX_USB_PORT];
                for(int i = 0; i< bRet.length; i++) {
                    bRet[i] = true;
                }
            }
            return bRet;
        }

        public boolean[] getUsbPortStatus() {
            return getUsbPortStatus(1);
        }

        /**
         * A failure reports the port as enabled, matching the all-true fallback of
         * getUsbPortStatus.
         */
        @Override
        public boolean isUsbPortEnabled(int port, int operateType) {
            boolean bRet;

            try {
                bRet = mService.isUsbPortEnabled(port, operateType);
            } catch (Exception e) {
                bRet = true;
                Log.e(TAG, "isUsbPortEnabled, failed", e);
            }
            return bRet;
        }

        public boolean isUsbPortEnabled(int port) {
            return isUsbPortEnabled(port, 1);
        }

        /**
         * Overload that passes cb to getUsbPortStatusForMessage. Only RemoteException is caught,
         * and on it the same seven-entry all-true array is returned.
         */
        public boolean[] getUsbPortStatus(int operateType, Message cb) {
            boolean[] bRet;
            try {
                bRet = mService.getUsbPortStatusForMessage(operateType, cb);
            } catch (RemoteException e) {
                bRet = new boolean[MAX_USB_PORT];
                for(int i = 0; i< bRet.length; i++) {
                    bRet[i] = true;
                }
                Log.e(TAG, "getUsbPortStatus message, failed", e);
            }
            return bRet;
        }

        /**
         * Same replyTo setup, then a single service call for all ports.
         */
        @Override
        public void enableAllUsbPorts(boolean enable, int operateType, Message cb) {
            if (cb != null) {
                if (cb.replyTo == null) {
                    cb.replyTo = new Messenger(cb.getTarget());
                }
            }
            try {
                mService.enableAllUsbPorts(enable, operateType, cb);
            } catch (Exception e) {
                Log.e(TAG, "enableAllUsbPorts, failed", e);
            }
        }

        public void enableAllUsbPorts(boolean enable, Message cb) {
            enableAllUsbPorts(enable, 1, cb);
        }
    }

    private UsbPort mUsbPortApis;

    /**
     * Gets the {@link com.brivetor.android.extension.peripheral.ELOPeripheralManager.UsbPort} of this elo POS instance.
     */
    public UsbPort getUsbPortCtl() {
        return mUsbPortApis;
    }

    /**
     * The same switcher interface applied to an external hub. Each method that acts on a hub first
     * calls getAvailableExtHubList and targets entry 0, returning a local default when the list is
     * null or empty. So each such call makes two binder calls, and the hub chosen follows whatever
     * the list holds at that moment.
     */
    public class ExtUsbPort implements UsbPortSwitcher {

        /**
         * Aliases of the outer hub type codes, for example EXT_DEV_IO_HUB is 0x03.
         */
        public static final int EXT_DEV_POS_HUB = EXT_HUB_TYPE_POS_HUB;
        public static final int EXT_DEV_IO_HUB = EXT_HUB_TYPE_IO_HUB;
        public static final int EXT_DEV_POS_STAND_CFD = EXT_HUB_TYPE_POS_STAND_CFD;
        public static final int EXT_DEV_POS_STAND_NO_CFD = EXT_HUB_TYPE_POS_STAND_NO_CFD;
        public static final int EXT_DEV_FLIP_STAND = EXT_HUB_TYPE_FLIP_STAND;

        /**
         * External port numbers 1 to 7; MAX_EXT_USB_PORT (7) sizes the all-true fallback array.
         */
        public static final int EXT_USER_USB_PORT1 = 1;
        public static final int EXT_USER_USB_PORT2 = 2;
        public static final int EXT_USER_USB_PORT3 = 3;
        public static final int EXT_USER_USB_PORT4 = 4;
        public static final int EXT_USER_USB_PORT5 = 5;
        public static final int EXT_USER_USB_PORT6 = 6;
        public static final int EXT_USER_USB_PORT7 = 7;
        public static final int MAX_EXT_USB_PORT = 7;

        public static final int PCBA_ID_FRANCO = 0x800000;

        //Z31
        public static final int PCBA_ID_Z31_NO_CFD = 0x1;
        public static final int PCBA_ID_Z31_WITH_CFD = 0x2;

        //Z20
        public static final int PCBA_ID_Z20S = 0x100;
        public static final int PCBA_ID_Z20_GEN2_15 = 0x10000;
        public static final int PCBA_ID_Z20_GEN2_10 = 0x1000;
        //Z30
        public static final int PCBA_ID_Z30_GEN2_10_NO_CFD = 0x4000;
        public static final int PCBA_ID_Z30_GEN2_10_WITH_CFD = 0x8000;
        public static final int PCBA_ID_Z30_GEN2_15_NO_CFD = 0x40000;
        public static final int PCBA_ID_Z30_GEN2_15_WITH_CFD = 0x80000;

        //Z20S-Compatible
        public static final int PCBA_ID_Z20S_COMPATIBLE = 0x1000;

        //Z21
        public static final int PCBA_ID_Z21 = 0x10000;
        //Z30S
        public static final int PCBA_ID_Z30S = 0x4000;

        /**
         * Defaults returned when no hub is present or a call fails: getMCUVersion returns 0, and
         * the three firmware string getters return "0".
         */
        public static final int EXT_HUB_REPLY_SUCCESS = 1;
        public static final int EXT_HUB_REPLY_FAIL = 0;
        public static final int EXT_HUB_MCU_VERSION_INVALID = 0;
        public static final String EXT_HUB_PORTA_IT8855_VERSION_INVALID = "0";
        public static final String EXT_HUB_PORTB_IT8855_VERSION_INVALID = "0";
        public static final String EXT_HUB_PORTC_LT7911D_VERSION_INVALID = "0";
        public static final int EXT_HUB_PCBA_ID_INVALID = 0;
        /**
         * Broadcast Action: external usb hub state has changed.
         */
        public static final String ACTION_EXT_USB_HUB_STATE = "oem.hardware.usb.action.EXT_HUB_STATE";
        public static final String HUB_NAME = "device";
        public static final String HUB_TYPE = "type";
        public static final String USB_CONNECTED = "connected";

        private IELOPeripheralService mService;

        public ExtUsbPort(IELOPeripheralService service) {
            Log.i(TAG, "====  new ExtUsbPortControl()  ====");

            mService = service;
        }

        /**
         * Returns the first reported hub type, or 0 (EXT_HUB_TYPE_UNKNOW) when the call fails or
         * the list is empty. For example, the list {0x03, 0x02} yields 0x03, the same hub the
         * other methods act on.
         */
        public int getConnectedExtHub() {
            int[] hubList = null;

            try {
               hubList = mService.getAvailableExtHubList();
            } catch (Exception e) {
                Log.e(TAG, "getAvailableExtHubList, failed", e);
            }

            if((hubList == null) || (hubList.length <= 0)) {
                return 0;
            }

            return hubList[0];
        }

        /**
         * Returns null on failure; the other methods treat null and an empty list the same way.
         */
        public int[] getAvailableExtHubList() {
            int[] bRet;
            try {
                bRet = mService.getAvailableExtHubList();
            } catch (Exception e) {
                Log.e(TAG, "getAvailableExtHubList, failed", e);
                bRet = null;
            }

            return bRet;
        }

        /**
         * With no hub, the request is dropped with only a log and cb is never handed to the
         * service, so no reply can arrive through it. Otherwise the replyTo setup matches UsbPort.
         */
        @Override
        public void enableUsbPort(int port, boolean enable, int operateType, Message cb) {
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return;
            }
            if (cb != null) {
                if (cb.replyTo == null) {
                    cb.replyTo = new Messenger(cb.getTarget());
                }
            }
            try {
                mService.enableUsbPortOnExtHub(type[0], port, enable, operateType, cb);
            } catch (Exception e) {
                Log.e(TAG, "enableUsbPortOnExtHub, failed", e);
            }
        }

        /**
         * Shorthand with operateType 1.
         */
        public void enableUsbPort(int port, boolean enable, Message cb) {
            enableUsbPort(port, enable, 1, cb);
        }

        /**
         * Same no-hub early return and replyTo setup; the port and status arrays go to the service
         * unchanged.
         */
        @Override
        public void enableDisableUsbPortList(int[] portList, boolean[] status, int operateType, Message cb) {
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return;
            }
            if (cb != null) {
                if (cb.replyTo == null) {
                    cb.replyTo = new Messenger(cb.getTarget());
                }
            }
            try {
                mService.enableDisableUsbPortListOnExtHub(type[0], portList, status, operateType, cb);
            } catch (Exception e) {
                Log.e(TAG, "enableDisableUsbPortListOnExtHub, failed", e);
            }
        }

        public void enableDisableUsbPortList(int[] portList, boolean[] status, Message cb) {
            enableDisableUsbPortList(portList, status, 1, cb);
        }

        /**
         * No hub and a failed call both give seven true entries (MAX_EXT_USB_PORT), matching
         * UsbPort's fallback.
         */
        @Override
        public boolean[] getUsbPortStatus(int operateType) {
            boolean[] bRet;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                bRet = new boolean[MAX_EXT_USB_PORT];
                for(int i = 0; i< bRet.length; i++) {
                    bRet[i] = true;
                }
                return bRet;
            }
            try {
                bRet = mService.getUsbPortStatusOnExtHub(type[0], operateType);
            } catch (Exception e) {
                Log.e(TAG, "getUsbPortStatus, failed", e);
                bRet = new boolean[MAX_EXT_USB_PORT];
                for(int i = 0; i< bRet.length; i++) {
                    bRet[i] = true;
                }
            }
            return bRet;
        }

        public boolean[] getUsbPortStatus() {
            return getUsbPortStatus(1);
        }

        /**
         * Starts at true, so a missing hub or a failed call reports the port as enabled.
         */
        @Override
        public boolean isUsbPortEnabled(int port, int operateType) {
            boolean bRet = true;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return bRet;
            }
            try {
                bRet = mService.isUsbPortEnabledOnExtHub(type[0], port, operateType);
            } catch (Exception e) {
                Log.e(TAG, "isUsbPortEnabledOnExtHub, failed", e);
            }
            return bRet;
        }

        public boolean isUsbPortEnabled(int port) {
            return isUsbPortEnabled(port, 1);
        }

        /**
         * Same no-hub early return; cb is only set up and sent when a hub exists.
         */
        @Override
        public void enableAllUsbPorts(boolean enable, int operateType, Message cb) {
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return;
            }
            if (cb != null) {
                if (cb.replyTo == null) {
                    cb.replyTo = new Messenger(cb.getTarget());
                }
            }
            try {
                mService.enableAllUsbPortsOnExtHub(type[0], enable, operateType, cb);
            } catch (Exception e) {
                Log.e(TAG, "enableAllUsbPortsOnExtHub, failed", e);
            }
        }

        public void enableAllUsbPorts(boolean enable, Message cb) {
            enableAllUsbPorts(enable, 1, cb);
        }

        /**
         * Returns "0" with no hub or on RemoteException; other exceptions reach the caller. The
         * two firmware getters that follow behave the same way.
         */
        public String getPortAIt8855FwVersion() {
            String defVersion = EXT_HUB_PORTA_IT8855_VERSION_INVALID;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return defVersion;
            }
            try {
                return mService.getPortAIt8855FwVersionExtHub(type[0]);
            } catch (RemoteException e) {
                Log.e(TAG, "getMCUVersion, failed", e);
            }
            return defVersion;
        }

        public String getPortBIt8855FwVersion() {
            String defVersion = EXT_HUB_PORTB_IT8855_VERSION_INVALID;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return defVersion;
            }
            try {
                return mService.getPortBIt8855FwVersionExtHub(type[0]);
            } catch (RemoteException e) {
                Log.e(TAG, "getMCUVersion, failed", e);
            }
            return defVersion;
        }

        public String getPortCLt7911dFwVersion() {
            String defVersion = EXT_HUB_PORTC_LT7911D_VERSION_INVALID;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return defVersion;
            }
            try {
                return mService.getPortCLt7911dFwVersionExtHub(type[0]);
            } catch (RemoteException e) {
                Log.e(TAG, "getMCUVersion, failed", e);
            }
            return defVersion;
        }

        /**
         * Returns 0 when there is no hub or the call fails, otherwise the service's value for the
         * first hub.
         */
        public int getExtHubCFDBrightness() {
             int bRet = 0;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return bRet;
            }
            try {
                 bRet = mService.getExtHubCFDBrightness(type[0]);
            } catch (Exception e) {
                Log.e(TAG, "getExtHubCFDBrightness, failed", e);
            }
            return bRet;
        }

        /**
         * percent goes through unchecked; with no hub nothing is sent.
         */
        public void setExtHubCFDBrightness(int percent) {
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return;
            }
            try {
                mService.setExtHubCFDBrightness(type[0], percent);
            } catch (Exception e) {
                Log.e(TAG, "setExtHubCFDBrightness, failed", e);
            }
        }

        /**
         * Returns 0 with no hub or on failure; index goes through unchecked.
         */
        public int getStandPortStatus(int index) {
             int bRet = 0;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return bRet;
            }
            try {
                 bRet = mService.getStandPortStatusExtHub(type[0], index);
            } catch (Exception e) {
                Log.e(TAG, "getStandPortStatus, failed", e);
            }
            return bRet;
        }

        /**
         * With no hub nothing is sent; index and bEnable go through unchecked.
         */
        public void setStandPortStatus(int index, boolean bEnable) {
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return;
            }
            try {
                 mService.setStandPortStatusExtHub(type[0], index, bEnable);
            } catch (Exception e) {
                Log.e(TAG, "setStandPortStatus, failed", e);
            }
        }

        /**
         * Returns EXT_HUB_MCU_VERSION_INVALID (0) with no hub or on failure.
         */
        public int getMCUVersion() {
             int bRet = EXT_HUB_MCU_VERSION_INVALID;
             int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return bRet;
            }
            try {
                 bRet = mService.getMCUVersionExtHub(type[0]);
            } catch (Exception e) {
                Log.e(TAG, "getMCUVersion, failed", e);
            }
            return bRet;
        }

        /**
         * Returns 0 with no hub or on failure, otherwise the service's result.
         */
        public int pusb24vSet(boolean bEnable) {
             int bRet = 0;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return bRet;
            }
            try {
                 bRet = mService.pusb24vSetExtHub(type[0], bEnable);
            } catch (Exception e) {
                Log.e(TAG, "pusb24vSet, failed", e);
            }
            return bRet;
        }


        /**
         * Returns 0 with no hub or on failure, otherwise the service's value.
         */
        public int pusb24vGet(){
             int bRet = 0;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return bRet;
            }
            try {
                 bRet = mService.pusb24vGetExtHub(type[0]);
            } catch (Exception e) {
                Log.e(TAG, "pusb24vSet, failed", e);
            }
            return bRet;
        }

        /**
         * Returns the string "UNKNOW" with no hub or on failure.
         */
        public String getPCBAID(){
            String bRet = "UNKNOW";
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return bRet;
            }
            try {
                 bRet = mService.getPCBAIDExtHub(type[0]);
            } catch (Exception e) {
                Log.e(TAG, "getPCBAID, failed", e);
            }
            return bRet;
        }
        /**
         * Returns a null Bundle with no hub or on failure; callers must check it before reading
         * keys.
         */
        public Bundle getFirmwareVersion(){
            Bundle bRet = null;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return bRet;
            }
            try {
                 bRet = mService.getFirmwareVersionOnExtHub(type[0]);
            } catch (Exception e) {
                Log.e(TAG, "getFirmwareVersionOnExtHub, failed", e);
            }
            return bRet;
        }

        /**
         * Returns 0 with no hub or on failure. The outer enableExtTouch calls this after writing
         * its property.
         */
        public int enableExtTouch(boolean bEnable){
             int bRet = 0;
            int [] type = getAvailableExtHubList();
            if (type == null || type.length == 0) {
                Log.e(TAG, "Not exist any external hub Now");
                return bRet;
            }
            try {
                 bRet = mService.enableExtTouch(type[0], bEnable);
            } catch (Exception e) {
                Log.e(TAG, "enableExtTouch, failed", e);
            }

            return bRet;
        }

        //CD
        private int openCd() {
            // Private cash drawer helpers, called from CashDrawerProxy through getExtUsbPortCtl().
            // They target the first hub like the public methods. openCd returns 0 when there is no
            // hub or the call fails, and CashDrawerProxy.openCd reads 0 as false.
            int[] hubList = getAvailableExtHubList();
            if ((hubList == null) || (hubList.length <= 0)) {
                Log.e(TAG, "Not exist any external hub Now");
                return 0;
            }

            int isOpen = 0;
            try {
                isOpen = mService.openCDExtHub(hubList[0]);
            } catch (Exception e) {
                Log.e(TAG, "openCD, failed", e);
            }
            return isOpen;
        }

        /**
         * Returns false when there is no hub or the call fails, the same as a closed drawer.
         */
        private boolean isCdOpen() {
            int[] hubList = getAvailableExtHubList();
            if ((hubList == null) || (hubList.length <= 0)) {
                Log.e(TAG, "Not exist any external hub Now");
                return false;
            }

            boolean isOpen = false;
            try {
                isOpen = mService.isCDOpenExtHub(hubList[0]);
            } catch (Exception e) {
                Log.e(TAG, "isCdOpen, failed", e);
            }
            return isOpen;
        }

        /**
         * voltage goes to the service unchecked; 0 means no hub or a failed call, and
         * CashDrawerProxy.setCdVoltage maps 0 to false.
         */
        private int setCdVoltage(int voltage) {
            int [] usbList = getAvailableExtHubList();
            if ((usbList == null) || (usbList.length <= 0)) {
                Log.e(TAG, "Not exist any external hub Now");
                return 0;
            }
            int isOpen = 0;

            try {
                isOpen = mService.setCDVoltageExtHub(usbList[0], voltage);
            } catch (Exception e) {
                Log.e(TAG, "setCDVoltage, failed", e);
            }
            return isOpen;
        }
    }

    private ExtUsbPort mExtUsbPortApis;

    /**
     * Gets the {@link com.brivetor.android.extension.peripheral.ELOPeripheralManager.ExtUsbPort} of this elo POS instance.
     */
    public ExtUsbPort getExtUsbPortCtl() {
        return mExtUsbPortApis;
    }

    private ExtLed mExtLedApis;

    /**
     * Status light kit control. setColor and setPower first call isEnabled and return with only a
     * log when the kit is off, so each of them makes two binder calls.
     */
    public class ExtLed {
        /**
         * Port status values 0 and 1 of the kind that setPower's status argument takes.
         */
        public static final int PORT_STATUS_OFF = 0;
        public static final int PORT_STATUS_ON = 1;
        /**
         * Bit values that combine with |: MASK_PORT_GPIO is bit 0 and MASK_USB_PORT1 to 6 are bits
         * 1 to 6, so ports 1 and 3 together are 2 | 8 = 10.
         */
        public static final int MASK_USB_PORT1 = 2;
        public static final int MASK_USB_PORT2 = 4;
        public static final int MASK_USB_PORT3 = 8;
        public static final int MASK_USB_PORT4 = 16;
        public static final int MASK_USB_PORT5 = 32;
        public static final int MASK_USB_PORT6 = 64;
        public static final int MASK_PORT_GPIO = 1;

        /**
         * Colour codes numbered 1 to 3; these are not ARGB values like the OemLights colours.
         */
        public static final int EXT_LED_COLOR_RED = 1;
        public static final int EXT_LED_COLOR_GREEN = 2;
        public static final int EXT_LED_COLOR_BLUE = 3;

        private IELOPeripheralService mService;

        public ExtLed(IELOPeripheralService service) {
            Log.i(TAG, "====  new ExtLed()  ====");

            mService = service;
        }

        public void enableSlk(boolean enable){
            try {
                mService.enableSlk(enable);
            } catch (Exception e) {
                Log.e(TAG, "enableSlk, failed", e);
            }
        }

        /**
         * Returns false when the call fails, which also makes setColor and setPower skip their
         * service calls.
         */
        public boolean isEnabled() {
            try {
                return mService.isSlkEnabled();
            } catch (Exception e) {
                Log.e(TAG, "isSlkEnabled, failed", e);
                return false;
            }
        }

        /**
         * color and priority go through unchanged once the kit reports enabled.
         */
        public void setColor(int color, int priority) {
            if (!isEnabled()) {
                Log.e(TAG, "status light kit is disabled, cannot not set color");
                return;
            }

            try {
                mService.setSlkColor(color, priority);
            } catch (Exception e) {
                Log.e(TAG, "setSlkColor, failed", e);
            }
        }

        /**
         * The isEnabled check runs before the replyTo setup, so when the kit is off cb is left
         * untouched and never sent.
         */
        public void setPower(int maskPulg, int status, Message cb) {
            if (!isEnabled()) {
                Log.e(TAG, "status light kit is disabled, cannot not set power");
                return;
            }

            if (cb != null) {
                if (cb.replyTo == null) {
                    cb.replyTo = new Messenger(cb.getTarget());
                }
            }

            try {
                mService.setSlkPower(maskPulg, status, cb);
            } catch (Exception e) {
                Log.e(TAG, "setSlkPower, failed", e);
            }
        }
    }

    public ExtLed getExtLedCtl() {
        return mExtLedApis;
    }

    private PoE mPoeApis;

    /**
     * Power-over-Ethernet queries and settings. The float getters return 0.0f and the boolean
     * methods return false on failure, so a zero reading may mean the call failed.
     */
    public class PoE {
        /**
         * Feature ids: 1 to 6 are USB ports, and the rest count up from POE_FEATURE_BASE (6),
         * giving 7 for BT through 14 for RESTRICT_VOLUME. POE_FEATURE_MAX equals that last value,
         * 14, and BASE has the same value as POE_FEATURE_USB_PORT6.
         */
        public static final int POE_FEATURE_BASE = 6;
        public static final int POE_FEATURE_USB_PORT1 = 1;
        public static final int POE_FEATURE_USB_PORT2 = 2;
        public static final int POE_FEATURE_USB_PORT3 = 3;
        public static final int POE_FEATURE_USB_PORT4 = 4;
        public static final int POE_FEATURE_USB_PORT5 = 5;
        public static final int POE_FEATURE_USB_PORT6 = 6;
        public static final int POE_FEATURE_BT = POE_FEATURE_BASE + 1;
        public static final int POE_FEATURE_WIFI = POE_FEATURE_BASE + 2;
        public static final int POE_FEATURE_GPIO_OUT = POE_FEATURE_BASE + 3;
        public static final int POE_FEATURE_HDMI_OUTPUT = POE_FEATURE_BASE + 4;
        public static final int POE_FEATURE_BRIGHTNESS = POE_FEATURE_BASE + 5;
        public static final int POE_FEATURE_VOLUME = POE_FEATURE_BASE + 6;
        public static final int POE_FEATURE_RESTRICT_BRIGHTNESS = POE_FEATURE_BASE + 7;
        public static final int POE_FEATURE_RESTRICT_VOLUME = POE_FEATURE_BASE + 8;
        public static final int POE_FEATURE_MAX = POE_FEATURE_BASE + 8;

        private IELOPeripheralService mService;

        public PoE(IELOPeripheralService service) {
            Log.i(TAG, "====  new PoE()  ====");

            mService = service;
        }

        /**
         * Returns 0.0f when the call fails.
         */
        public float getPoeLinkPower(){
            try {
                return mService.getPoeLinkPower();
            } catch (Exception e) {
                Log.e(TAG, "getPoeLinkPower, failed", e);
            }
            return 0.0f;
        }

        /**
         * Notifies the service; errors are only logged.
         */
        public void onPoeServiceCompleted(){
            try {
                mService.onPoeServiceCompleted();
            } catch (Exception e) {
                Log.e(TAG, "getPoeLinkPower, failed", e);
            }
        }

        /**
         * Returns false when the call fails, the same as PoE being off.
         */
        public boolean isPoeOn(){
            try {
                return mService.isPoeOn();
            } catch (Exception e) {
                Log.e(TAG, "isPoeOn, failed", e);
                return false;
            }
        }

        /**
         * Returns false when the call fails, the same as not ready.
         */
        public boolean isPoeSystemReady(){
            try {
                return mService.isPoeSystemReady();
            } catch (Exception e) {
                Log.e(TAG, "isPoeReady, failed", e);
                return false;
            }
        }

        /**
         * set brightness for PoE
         */
        public boolean setBrightnessForPoe(int brightness){
            // brightness goes through unchecked; returns false when the call fails.
            try {
                return mService.setBrightnessForPoe(brightness);
            } catch (Exception e) {
                Log.e(TAG, "setBrightnessForPoe, level:" + brightness + ",failed", e);
                return false;
            }
        }

        /**
         * Returns 0 when the call fails.
         */
        public int getBrightnessForPoe(){
            try {
                return mService.getBrightnessForPoe();
            } catch (Exception e) {
                Log.e(TAG, "getBrightnessForPoe,failed", e);
                return 0;
            }
        }

        /**
         * set volume ratio for PoE
         */
        public boolean setVolumeRatioForPoe(int volume){
            // volume goes through unchanged; returns false when the call fails.
            try {
                return mService.setVolumeRatioForPoe(volume);
            } catch (Exception e) {
                Log.e(TAG, "setVolumeRatioForPoe, ratio:" + volume + ",failed", e);
                return false;
            }
        }

        public int getVolumeRatioForPoe(){
            try {
                return mService.getVolumeRatioForPoe();
            } catch (Exception e) {
                Log.e(TAG, "getVolumeRatioForPoe,failed", e);
                return 0;
            }
        }

        /**
         * streamType goes through unchanged; returns 0 when the call fails.
         */
        public int getStreamVolumeForPoe(int streamType){
            try {
                return mService.getStreamVolumeForPoe(streamType);
            } catch (Exception e) {
                Log.e(TAG, "getStreamVolumeForPoe,failed", e);
                return 0;
            }
        }

        /**
         * feature takes the ids above, for example POE_FEATURE_WIFI (8); it is not range-checked
         * here, and the method returns false when the call fails.
         */
        public boolean enableFeature(int feature, boolean enable){
            try {
                return mService.enablePoeFeature(feature, enable);
            } catch (Exception e) {
                Log.e(TAG, "enablePoeFeature, feature:" + feature + ",failed", e);
                return false;
            }
        }

        /**
         * Returns false when the call fails, the same as a disabled feature.
         */
        public boolean isFeatureEnabled(int feature){
            try {
                return mService.isPoeFeatureEnabled(feature);
            } catch (Exception e) {
                Log.e(TAG, "isPoeFeatureEnabled, failed", e);
                return false;
            }
        }

        /**
         * Returns 0.0f when the call fails; feature uses the same ids as enableFeature.
         */
        public float getPowerForFeature(int feature){
            try {
                return mService.getPoePowerForFeature(feature);
            } catch (Exception e) {
                Log.e(TAG, "getPoePowerForFeature, feature:" + feature + ",failed", e);
            }
            return 0.0f;
        }

        /**
         * The power capacity getters here and below each return 0.0f when their call fails.
         */
        public float getMaxPowerCapacity(){
            try {
                return mService.getMaxPoePowerCapacity();
            } catch (Exception e) {
                Log.e(TAG, "getMaxPoePowerCapacity,failed", e);
            }
            return 0.0f;
        }

        public float getUserMaxPower(){
            try {
                return mService.getUserMaxPoePower();
            } catch (Exception e) {
                Log.e(TAG, "getUserMaxPoePower,failed", e);
            }
            return 0.0f;
        }

        public float getUserAvailablePower(){
            try {
                return mService.getUserAvailablePoePower();
            } catch (Exception e) {
                Log.e(TAG, "getUserAvailablePoePower,failed", e);
            }
            return 0.0f;
        }

        /**
         * Hands the Bundle to the service as it is; errors are only logged.
         */
        public void restorePoeSettings(Bundle settings){
            try {
                mService.restorePoeSettings(settings);
            } catch (Exception e) {
                Log.e(TAG, "restorePoeSettings,failed", e);
            }
        }
    }

    public PoE getPoeCtl() {
        return mPoeApis;
    }

    private CashDrawerProxy mCdAPIs;

    /**
     * A proxy class handling CD(Cash Drawer) operations.
     */
    public class CashDrawerProxy {
        /**
         * Cash drawer operations go through the private helpers of this manager's ExtUsbPort, so
         * they act on the first external hub. With no hub, setCdVoltage, isCdOpen and openCd all
         * return false.
         */
        private IELOPeripheralService mService;

        public CashDrawerProxy(IELOPeripheralService service) {
            Log.i(TAG, "====  new CashDrawerProxy()  ====");

            mService = service;
        }

        /**
         * Get current CD voltage.
         */
        public int getCdVoltage() {
            return CD_VOLTAGE_V12;
        }

        /**
         *
         * Set current CD voltage.
         * @param voltage Must be {@link #CD_VOLTAGE_V12} or {@link #CD_VOLTAGE_V24}.
         */
        public boolean setCdVoltage(int voltage) {
            // Success means any nonzero result from the hub helper: 1 gives true, while 0, also
            // the no-hub value, gives false.
            int ret = 0;
            try {
                ret = getExtUsbPortCtl().setCdVoltage(voltage);
            } catch (Exception e) {
                Log.e(TAG, "setCDVoltage exception:", e);
                return false;
            }
            return ret != 0;
        }

        public void isCdOpenAsync() {
        }

        /**
         * Get CD status.
         * @return CD status. True means CD opened. False means CD not opened.
         */
        public boolean isCdOpen() {
            // Reads the drawer state through the hub helper; any exception is mapped to false.
            boolean result;
            try {
                result = getExtUsbPortCtl().isCdOpen();
            } catch (Exception e) {
                Log.e(TAG, "isCdOpen exception:", e);
                return false;
            }
            return result;
        }

        /**
         * Open the CD.
         * @return True if was open CD done.
         */
        public boolean openCd() {
            // Returns true for any nonzero helper result and false for 0 or an exception.
            try {
                return getExtUsbPortCtl().openCd() != 0;
            } catch (Exception e) {
                Log.e(TAG, "openCD exception:", e);
            }
            return false;
        }
    }

    /**
     * Gets the {@link com.brivetor.android.extension.peripheral.ELOPeripheralManager.CashDrawerProxy} of the ELO POS instance.
     */
    public CashDrawerProxy getCashDrawerProxy() {
        return mCdAPIs;
    }

    /**
     * Passpoint methods forward the platform PasspointConfiguration or its FQDN to the service
     * along with a package name. Failures only print a stack trace and return false or nothing.
     */
    public boolean addOrUpdatePasspointConfiguration(PasspointConfiguration config , String packageName ){
        boolean ret = false;
        try {
            ret = mService.addOrUpdatePasspointConfiguration( config ,  packageName);
            Log.d(TAG, "addOrUpdatePasspointConfiguration result:" + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    /**
     * fqdn and enabled go to the service unchanged; failures only print a stack trace.
     */
    public void allowAutojoinPasspoint(String fqdn, boolean enabled){
        try {
            Log.d(TAG, "allowAutojoinPasspoint");
            mService.allowAutojoinPasspoint( fqdn , enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The formatting is done by the service; returns an empty string if the call fails.
     */
    public String byteToDecimalString(byte[] octets){
        String ret = "";
        try {
            ret = mService.byteToDecimalString(octets);
        } catch (RemoteException e) {
            Log.e(TAG, "byteToDecimalString, failed", e);
        }
        return ret;
    }

    /**
     * Forwards to the service; failures are only logged.
     */
    public void clearBlackListChildChain(){
        try{
            mService.clearBlackListChildChain();
        } catch (RemoteException e) {
            Log.e(TAG, "clearBlackListChildChain: " + e);
        }
    }

    /**
     * Returns 0 when the call fails.
     */
    public long computeTimeRemain(){
        long retValue = 0;
        try{
            retValue = mService.computeTimeRemain();
        } catch (RemoteException e) {
            Log.e(TAG, "computeTimeRemain: " + e);
        }
        return retValue;
    }

    public boolean disableTlsCipherSuites(List<String> ciphersuites){
        return false;
    }

    /**
     * bDisable goes to the service unchanged; failures are logged and also printed as a stack
     * trace.
     */
    public void disableUSBC(boolean bDisable){
        try{
            mService.disableUSBC(bDisable);
        } catch (Exception e) {
            Log.e(TAG, "disableUSBC(" + bDisable + ") failed");
            e.printStackTrace();
        }
    }

    public boolean enableAlternativeSku(boolean flag){
        return false;
    }

    /**
     * Toggles the docked display through the service; failures are only logged.
     */
    public void enableDockedDisplay(boolean enable) {
        try{
            mService.enableDockedDisplay(enable);
        } catch (Exception e) {
            Log.e(TAG, "enable docked display failed");
        }
    }

    /**
     * Returns false when the call fails, the same as "not applied".
     */
    public boolean isDockedDisplayApplied() {
        try{
            return mService.isDockedDisplayApplied();
        } catch (Exception e) {
            Log.e(TAG, "get docked display applied status failed");
        }
        return false;
    }

    /**
     * Returns false when the call fails, the same as "off".
     */
    public boolean isDockedDisplayOn() {
        try{
            return mService.isDockedDisplayOn();
        } catch (Exception e) {
            Log.e(TAG, "get docked display mode failed");
        }
        return false;
    }

    public boolean enableTlsCipherSuites(List<String> ciphersuites){
        return false;
    }
    public boolean enableTriggerHandle(boolean enable){
        return false;
    }


    /**
     * device is a name string passed through unchanged; returns false when the call fails.
     */
    public boolean isAccessoryPresent(String device) {

        boolean ret = false;

        try {
            ret = mService.isAccessoryPresent(device);
        } catch (Exception e) {
            Log.e(TAG, "isAccessoryPresent failed");
        }

        return ret;
    }

    /**
     * Returns false when the call fails, the same as "not supported".
     */
    public boolean isAccessorySupport(String device) {
        boolean ret = false;

        try {
            ret = mService.isAccessorySupport(device);
        } catch (Exception e) {
            Log.e(TAG, "isAccessorySupport failed");
        }

        return ret;
    }
    public boolean isAlternativeSkuEnabled(){
        return false;
    }

    public boolean isTriggerHandleEnabled(){
        return false;
    }

    /**
     * Returns false on RemoteException; other exceptions reach the caller.
     */
    public boolean isUSBCEnable(){
        boolean bRet = false;
        try {
            bRet = mService.isUSBCEnable();
        } catch (RemoteException e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }

    public void lockSecureProcessor(boolean lock){
    }

    /**
     * Trigger pin control through the service; this method and the next only log failures.
     */
    public void pullHighTriggerPin(){
        try {
            mService.pullHighTriggerPin();
        } catch (Exception e) {
            Log.e(TAG, "pullHighTriggerPin failed");
        }
    }

    public void pullLowTriggerPin(){
        try {
            mService.pullLowTriggerPin();
        } catch (Exception e) {
            Log.e(TAG, "pullLowTriggerPin failed");
        }
    }

    /**
     * bssid and fileName go to the service unchanged; failures only print a stack trace.
     */
    public void queryPasspointIcon(long bssid, String fileName){
        try {
            Log.d(TAG, "queryPasspointIcon");
            mService.queryPasspointIcon( bssid,fileName);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * num and packageName go to the service unchanged.
     */
    public void removeAppState(int num,String packageName){
        try {
            Log.d(TAG, "removeAppState");
            mService.removeAppState( num ,packageName);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns false when the call fails, the same as a failed removal.
     */
    public boolean removePasspointConfiguration(String fqdn, String packageName){
        boolean ret = false;
        try {
            ret = mService.removePasspointConfiguration(fqdn , packageName);
            Log.d(TAG, "removePasspointConfiguration result:" + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public void removePasspointProviderWithPackage(String packageName){
        try {
            Log.d(TAG, "removePasspointProviderWithPackage");
            mService.removePasspointProviderWithPackage(packageName);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the service's raw Map, or null when the call fails.
     */
    public Map getMatchingOsuProviders(List<ScanResult> scanResults) {
        Map providers = null;
        try {
            providers = mService.getMatchingOsuProviders(scanResults);
            Log.d(TAG, "getMatchingOsuProviders");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return providers;
    }

    /**
     * Returns null when the call fails; otherwise the service's list.
     */
    public List<PasspointConfiguration> getPasspointConfigurations(String packageName) {
        List<PasspointConfiguration> configs = null;
        try {
            configs = mService.getPasspointConfigurations(packageName);
            Log.d(TAG, "getPasspointConfigurations configs:" + configs.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configs;
    }

    /**
     * Returns false when the call fails.
     */
    public boolean resetPassWord(String oldpasswd,boolean isFlavorReset){
        boolean bRet= false;
        try{
            bRet = mService.resetPassWord(oldpasswd,isFlavorReset);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bRet;
    }

    public boolean isCecPowerCommandEnabled() {
        return false;
    }

    public void setCecPowerCommandEnabled(boolean value){
    }

    public void setDarkThemeActivated(boolean value){
    }

    /**
     * Only RemoteException is caught; it is logged with its message.
     */
    public void setHandLampEnabled(boolean enable){
        try {
            Log.d(TAG, "setHandLampEnabled");
            mService.setHandLampEnabled(enable);
        }catch (RemoteException e){
            Log.e(TAG, "setHandLampEnabled,ex: " + e);
        }
    }

    /**
     * ipList goes to the service unchanged.
     */
    public void setIpBlackList(List<String> ipList) {
        try{
            mService.setIpBlackList(ipList);
        } catch (RemoteException e){
                Log.e(TAG, "setIpBlackList: " + e);
        }
    }

    /**
     * fqdn and enabled go to the service unchanged; failures only print a stack trace.
     */
    public void setMacRandomizationSettingPasspointEnabled(String fqdn, boolean enabled){
        try {
            Log.d(TAG, "setMacRandomizationSettingPasspointEnabled");
            mService.setMacRandomizationSettingPasspointEnabled( fqdn, enabled);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * networkPriority goes through unchanged; failures are logged through TextJoiner.
     */
    public void setNetworkPriority(int networkPriority){
        try {
            Log.d(TAG, "setNetworkPriority");
            mService.setNetworkPriority(networkPriority);
        } catch (Exception e) {
            TextJoiner.logError("setNetworkPriority,ex: ", TAG, e);
        }
    }

    /**
     * Returns -1 when the call fails.
     */
    public int getWifiFrequencyBand() {
        try {
            return mService.getWifiFrequencyBand();
        } catch (Exception e) {
            TextJoiner.logError("getWifiFrequencyBand,ex: ", TAG, e);
            return -1;
        }
    }

    public void setWifiFrequencyBand(int band) {
        try {
            mService.setWifiFrequencyBand(band);
        } catch (Exception e) {
            TextJoiner.logError("setWifiFrequencyBand,ex: ", TAG, e);
        }
    }

    /**
     * Returns false when the call fails, the same as DFS disabled.
     */
    public boolean isWifiDfsEnabled() {
        try {
            return mService.isWifiDfsEnabled();
        } catch (Exception e) {
            TextJoiner.logError("isWifiDfsEnabled,ex: ", TAG, e);
            return false;
        }
    }

    public void setWifiDfsEnabled(boolean enabled) {
        try {
            mService.setWifiDfsEnabled(enabled);
        } catch (Exception e) {
            TextJoiner.logError("setWifiDfsEnabled,ex: ", TAG, e);
        }
    }

    /**
     * meteredOverride goes through unchanged; failures only print a stack trace.
     */
    public void setPasspointMeteredOverride(String fqdn, int meteredOverride){
        try {
            Log.d(TAG, "setPasspointMeteredOverride");
            mService.setPasspointMeteredOverride(fqdn, meteredOverride);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes a system property through the service, not through SystemProperties; the constructor
     * uses it to seed PROP_SDK_VERSION. Failures are only logged.
     */
    public void setSysProperty(String property ,String value){
        try {
            mService.setSysProperty( property ,value);
        } catch (Exception e) {
            Log.e(TAG, "setSysProperty failed");
        }
    }

    /**
     * on goes to the service unchanged; only RemoteException is caught.
     */
    public void switchIT885xAutoOff(boolean on){
        try {
            mService.switchIT885xAutoOff(on);
        } catch (RemoteException e) {
            Log.e(TAG, "switchIT885xAuto failed");
        }
    }

    /**
     * on goes to switchUART unchanged; failures are only logged.
     */
    public void switchUart(boolean on){
        try {
            mService.switchUART(on);
        } catch (Exception e) {
            Log.e(TAG, "switchUART failed");
        }
    }

    /**
     * isDevice goes to the service unchanged; failures are only logged.
     */
    public void switchUsbDataRole(boolean isDevice){
        try {
            mService.switchUsbDataRole(isDevice);
        } catch (Exception e) {
            Log.e(TAG, "switchUsbDataRole failed");
        }
    }

    public void updateEthernetProxy(Bundle data){

    }

    /**
     * mode goes through unchanged; returns false when the call fails.
     */
    public boolean SwitchBattery(int mode){
        boolean ret = false;
        try {
            Log.d(TAG, "SwitchBattery mode:" + mode);
            ret = mService.SwitchBattery(mode);
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns false when the call fails.
     */
    public boolean getBattery(){
        boolean ret = false;
        try {
            Log.d(TAG, "getBattery mode");
            ret = mService.getBattery();
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The battery getters from here on return 0, 0L, an empty string or 0.0f on RemoteException;
     * other exceptions reach the caller.
     */
    public int getBatteryCapacity() {
        int ret = 0;
        try {
            ret = mService.getBatteryCapacity();
            Log.d(TAG, "getBatteryCapacity mRet:" + ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getBatteryChargeStatus() {
        int ret = 0;
        try {
            ret = mService.getBatteryChargeStatus();
            Log.d(TAG, "getBatteryChargeStatus mRet:" + ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long getBatteryCycleCountRemaining() {
        long ret = 0L;
        try {
            ret = mService.getBatteryCycleCountRemaining();
            Log.d(TAG, "getBatteryCycleCountRemaining mRet:" + ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long getBatteryCycleCountUsed() {
        long ret = 0L;
        try {
            ret = mService.getBatteryCycleCountUsed();
            Log.d(TAG, "getBatteryCycleCountUsed mRet:" + ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getBatteryHealthStatus() {
        int ret = 0;
        try {
            ret = mService.getBatteryHealthStatus();
            Log.d(TAG, "getBatteryHealthStatus mRet:" + ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getBatteryInteralTamperature() {
        int ret = 0;
        try {
            ret = mService.getBatteryInteralTamperature();
            Log.d(TAG, "getBatteryInteralTamperature mRet:" + ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns an empty string on RemoteException.
     */
    public String getBatterySerialNum() {
        String ret = "";
        try {
            ret = mService.getBatterySerialNum();
            Log.d(TAG, "getBatterySerialNum mRet:" + ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns 0.0f on RemoteException.
     */
    public float getBatteryVoltage() {
        float ret = 0.0f;
        try {
            ret = mService.getBatteryVoltage();
            Log.d(TAG, "getBatteryVoltage mRet:" + ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * profile goes through unchanged; failures are only logged.
     */
    public void setBatteryProfile(int profile) {
        try {
            mService.setBatteryProfile(profile);
        } catch (Exception e) {
            Log.e(TAG, "setBatteryProfile failed");
        }
    }

    public boolean updateEthernetFirmware(String firmwarePath, Message cb){
        return false;
    }

    /**
     * Returns false when the call fails, the same as not being in device role.
     */
    public boolean isUsbDeviceRole() {
        boolean status = false;
        try{
            status = mService.isUsbDeviceRole();
        } catch (Exception e) {
            TextJoiner.logError("Exception, ex: ", TAG, e);
        }

        return status;
    }

    /**
     * Same replyTo setup as EthernetLinkMode.setLinkMode; mode is passed without a range check.
     */
    public void setUsbDpConcurrencyMode(int mode, Message cb) {
        if (cb != null) {
            if (cb.replyTo == null) {
                cb.replyTo = new Messenger(cb.getTarget());
            }
        }

        try {
            mService.setUsbDpConcurrencyMode(mode, cb);
        } catch (Exception e) {
            Log.e(TAG, "setUsbDpConcurrencyMode, failed", e);
        }
    }

    /**
     * Returns DP_CONCURRENCY_MODE_UNKNOW (-1) when the call fails.
     */
    public int getUsbDpConcurrencyMode() {
        try {
            return mService.getUsbDpConcurrencyMode();
        } catch (Exception e) {
            Log.e(TAG, "getUsbDpConcurrencyMode, failed", e);
        }

        return DP_CONCURRENCY_MODE_UNKNOW;
    }

    /**
     * mode goes through unchanged; failures are only logged.
     */
    public void setUsbPdPowerMode(int mode) {
        try {
            mService.setUsbPdPowerMode(mode);
        } catch (Exception e) {
            Log.e(TAG, "setUsbPdPowerMode, failed", e);
        }
    }

    /**
     * Get current power mode for USB TYPE-C PD.
     */
    public int getUsbPdPowerMode() {
        // Returns -1 when the call fails, matching USB_PD_POWER_MODE_UNKNOWN.
        try {
            return mService.getUsbPdPowerMode();
        } catch (Exception e) {
            Log.e(TAG, "getUsbPdPowerMode, failed", e);
        }

        return -1;
    }

    public void updateEthernetProxy(ProxySetting proxySetting){
        return;
    }

    /**
     * Returns false on RemoteException. This asks whether NFC is enabled, while isSupportNfc asks
     * whether it is supported.
     */
    public boolean isNfcEnable() {
        boolean bRet = false;
        try {
            bRet = mService.isNfcEnable();
        } catch (RemoteException e) {
            Log.e(TAG, "isNfcEnable, failed", e);
        }
        return bRet;
    }

    /**
     * Returns false when the call fails, the same as "not provisioned".
     */
    public boolean isAttestationKeysProvisioned() {
        boolean bRet = false;
        try {
            bRet = mService.isAttestationKeysProvisioned();
        } catch (Exception e) {
            TextJoiner.logError("Exception during check AttestationKeysProvision state , ex: ", TAG, e);
        }
        return bRet;
    }

    /**
     * Returns false when the call fails, the same as UART off.
     */
    public boolean isUartOn(){
        boolean ret = false;
        try {
            ret = mService.isUARTOn();
        } catch (Exception e) {
            TextJoiner.logError("Exception when isUARTOn, ex: ", TAG, e);
        }
        return ret;
    }

    /**
     * Enable or disable ADB.
     *
     * @param open true for enable ADB, false for disable ADB.
     */
    public void enableAdbDebugging(boolean open) {
        // The flag chooses between two service calls: true sends SetAdbEnable, false sends
        // SetAdbDisable.
        try {
            if (open) {
                mService.SetAdbEnable();
            } else {
                mService.SetAdbDisable();
            }
        } catch (Exception e) {
            Log.e(TAG, "SetAdbEnable failed");
        }
    }

    /**
     * Set ADB TCP port number.
     */
    public void setAdbTcpPort(int port) {
        // The port is written as its decimal string through the service, so 5555 becomes "5555".
        // There is no range check, so 0 or a negative value is written too.
        try {
            mService.setSysProperty(PROP_ADB_TCP_PORT, Integer.toString(port));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getAdbTcpPort(){
        return 0;
    }

    /**
     * Is auto power off/on enabled.
     * @return true if auto off/on enabled.
     */
    public boolean isIT885xAutoOff() {
        // Returns false on RemoteException, the same as auto off being disabled.
        boolean autoOff = false;
        try {
            autoOff = mService.isIT885xAutoOff();
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException when isIT885xAutoOff, ex: " + e);
        }
        return autoOff;
    }

    /**
     * Support nfc.
     */
    public boolean isSupportNfc() {
        // Returns false on RemoteException, the same as "unsupported".
        boolean bRet = false;

        try {
            bRet = mService.isSupportNfc();
        } catch (RemoteException e) {
            Log.e(TAG, "isSupportNfc, failed", e);
        }
        return bRet;
    }

    /**
     * Touch Panel setting APIs
     */
    /**
     * Whether the touch panel is turn on/off.
     * @return true ic on. False ic off.
     */
    public boolean getTpStatus() {
        return false;
    }

    /**
     * Get Touch panel id vendor. Return the vendor name.
     */
    public String getTouchVendor() {
        // Returns an empty string when the call fails.
        try {
            return mService.getTouchVendor();
        } catch (Exception e) {
            Log.e(TAG, "getTouchVendor failed");
        }
        return "";
    }

    /**
     * Returns false when the call fails.
     */
    public boolean setTouchWakeup(boolean enable) {
        try {
            return mService.setTouchWakeup(enable);
        } catch (Exception e) {
            Log.e(TAG, "setTouchWakeup failed");
            return false;
        }
    }

    /**
     * Set backlight.
     */
    public void setBrightness(int value) {
        // value goes to the service unchanged; failures are only logged.
        try {
            mService.setBrightness(value);
        } catch (Exception e) {
            Log.e(TAG, "setBrightness failed");
        }
    }

    /**
     * Fetch current backlight value. Return the backlight.
     */
    public double getBrightness() {
        // Returns the service's double, or 0 on RemoteException.
        try {
            Log.d(TAG, "getBrightness");
            return mService.getBrightness();
        } catch (RemoteException e) {
            Log.e(TAG, "getBrightness failed");
        }
        return 0;
    }

    /**
     * Delegates to the first external hub through ExtUsbPort, so it returns 0 with no hub.
     */
    public int getBrightnessForCfd() {
        return mExtUsbPortApis.getExtHubCFDBrightness();
    }

    /**
     * Delegates to the first external hub through ExtUsbPort; with no hub nothing is sent.
     */
    public void setBrightnessForCfd(int percent, boolean save) {
        mExtUsbPortApis.setExtHubCFDBrightness(percent);
    }

    /**
     * Set mic mode.
     */
    public void setMicMode(int mode) {
        // mode goes through unchanged; only RemoteException is caught.
        try {
            mService.setMicMode(mode);
        } catch (RemoteException e) {
            Log.e(TAG, "setMicMode, failed", e);
        }
    }

    /**
     * Get mic mode.
     */
    public int getMicMode() {
        // Returns 0 on RemoteException.
        int nRet = 0;
        try {
            nRet = mService.getMicMode();
        } catch (RemoteException e) {
            nRet = 0;
            Log.e(TAG, "getMicMode, failed", e);
        }
        return nRet;
    }

    /**
     * This method and enableInputEvents below each make one service call; failures are only
     * logged.
     */
    public void disableInputEvents() {
        try {
            mService.disableInputEvents();
        } catch (Exception e) {
            Log.e(TAG, "disableInputEvents failed");
        }
    }

    public void enableInputEvents() {
        try {
            mService.enableInputEvents();
        } catch (Exception e) {
            Log.e(TAG, "enableInputEvents failed");
        }
    }

    public boolean isCatchAllInputEvents() {
        return false;
    }

    /**
     * disable goes to the service unchanged.
     */
    public void disableScreenTimeout(boolean disable) {
        try {
            mService.disableScreenTimeout(disable);
        } catch (Exception e) {
            Log.e(TAG, "disableScreenTimeout failed");
        }
    }

    /**
     * Arguments are passed in the same order, the To time before the From time: (7, 0, 22, 30, 50)
     * sends To 07:00, From 22:30 and value 50.
     */
    public void setBrightnessTimer(
            int ToTimerHour,
            int ToTimerMinute,
            int FromTimerHour,
            int FromTimerMinute,
            int brightness_value) {
        try {
            mService.setBrightnessTimer(ToTimerHour, ToTimerMinute, FromTimerHour, FromTimerMinute, brightness_value);
        } catch (Exception e) {
            Log.e(TAG, "setBrightnessTimer failed");
        }
    }
    /**
     * Returns null when the call fails.
     */
    public String getBrightnessTimerSetContent() {
        try {
            return mService.getBrightnessTimerSetContent();
        } catch (Exception e) {
            Log.e(TAG, "getBrightnessTimerSetContent failed");
            return null;
        }
    }

    /**
     * enable goes to the service unchanged; failures are only logged.
     */
    public void enableBrightnessTimer(boolean enable) {
        try {
            mService.enableBrightnessTimer(enable);
        } catch (Exception e) {
            Log.e(TAG, "enableBrightnessTimer failed");
        }
    }

    /**
     * Returns 1 when the call fails.
     */
    public int getBrightnessTimerEnableStatus() {
        try {
            return mService.getBrightnessTimerEnableStatus();
        } catch (Exception e) {
            Log.e(TAG, "getBrightnessTimerEnableStatus failed");
            return 1;
        }
    }

    /**
     * keyname and enable go through unchanged; returns false when the call fails.
     */
    public boolean setKeyWakeup(String keyname , boolean enable ){
        try {
            return mService.setKeyWakeup(keyname , enable);
        } catch (Exception e) {
            Log.e(TAG, "setKeyWakeup failed");
            return false;
        }
    }

    /**
     * keyType and keyAction go to the service unchanged; failures are only logged.
     */
    public void notifyButtonKeyEvent(int keyType ,  int keyAction){
        try {
            mService.notifyButtonKeyEvent(keyType ,  keyAction);

        } catch (Exception e) {
            Log.e(TAG, "notifyButtonKeyEvent, failed");
        }
    }

    /**
     * Set the touch through mode.
     */
    public boolean setTouchThroughMode(boolean enable) {
        return false;
    }

    /**
     * Get Keymapping key to app string. Input chr is which chr should remap.
     */
    public String getKeyRemapLable(int chr) {
        // Returns null when the call fails.
        try {
            Log.d(TAG, "getKeyRemapLable");
            return mService.getKeyRemapLable(chr);
        } catch (Exception e) {
            Log.e(TAG, "getKeyRemapLable failed");
            return null;
        }
    }

    /**
     * Set Keymapping key to keycode number, Input Chr is which chr should remap.
     */
    public boolean setKeyRemap(String Chr, int keycode) {
        // Overload chosen by the second argument's type: an int keycode goes to
        // setKeyRemapKeycode, and a String goes to setKeyRemapApp below. Both return false when
        // the call fails.
        try {
            return mService.setKeyRemapKeycode(Chr, keycode);
        } catch (Exception e) {
            Log.e(TAG, "setKeyRemap keycode failed");
            return false;
        }
    }

    /**
     * Set Keymapping key to a app str, Input Chr is which chr should remap.
     */
    public boolean setKeyRemap(String Chr, String AppSrt) {
        // The String overload; AppSrt goes through unchanged.
        try {
            return mService.setKeyRemapApp(Chr, AppSrt);
        } catch (Exception e) {
            Log.e(TAG, "setKeyRemap appname failed");
            return false;
        }
    }

    /**
     * Enable or disable GMS restricted mode.
     */
    public void enableGmsRestrictedMode(boolean enable) {
        // enable goes to the service unchanged; failures are only logged.
        try {
            mService.enableGMSRestrictedMode(enable);
        } catch (Exception e) {
            Log.e(TAG, "enableGMSRestrictedMode, ex: ", e);
        }
    }

    /**
     * Get whether GMS restricted mode is enabled.
     */
    public boolean getGmsRestrictedMode() {
        // Returns false when the call fails, the same as "not restricted".
        try {
            return mService.getGMSRestrictedMode();
        } catch (Exception e) {
            Log.e(TAG, "getGMSRestrictedMode, ex: ", e);
            return false;
        }
    }


    public int getTouchTracingLevel() {
        return 0;
    }

    public boolean setTouchTracingLevel(int mode) {
        return false;
    }

    public boolean setTouchDriverRecoveryEnabled(boolean enable) {
        return false;
    }

    public boolean isTouchDriverRecoveryEnabled() {
        return false;
    }

    public boolean setTouchSoftResetEnabled(boolean enable) {
        return false;
    }

    public boolean setTouchNativeLogEnabled(boolean enable) {
        return false;
    }

    public boolean isTouchNativeLogEnabled() {
        return false;
    }

    /**
     * Returns the first element of the service's array, or 0 when the array is null or empty or
     * the call fails. For example, {3, 1} gives 3.
     */
    public int getAccelVer() {
        try {
            int []  Ver= mService.getAccelVer();
            if (Ver != null &&  Ver.length > 0 )
                return  Ver[0];
        } catch (RemoteException e) {
            Log.e(TAG, "getAccelVer, failed", e);
        }
        return 0;
    }

    /**
     * Returns an empty string on RemoteException.
     */
    public String getStringProperty(int key) {
        String retValue = "";
        try {
            retValue = mService.getStringProperty(key);
        } catch (RemoteException e) {
            Log.e(TAG, "computeTimeRemain: " + e);
        }
        return retValue;
    }

    public String getSysProperty(String key) {
        // Two keys, ro.boot.serialno and ro.vendor.build.oem.prjname, are read through the
        // service. If that call throws RemoteException, the method falls through to a local
        // SystemProperties read. Every other key is read locally, which returns an empty string
        // when the key is unset.
        if ("ro.boot.serialno".equals(key)) {
            try {
                return mService.getSysPropertyByService(key);
            } catch (RemoteException e) {
                Log.e(TAG, "getSysPropertyByService, failed", e);
            }
        } else if ("ro.vendor.build.oem.prjname".equals(key)) {
            try {
                return mService.getSysPropertyByService(key);
            } catch (RemoteException e) {
                Log.e(TAG, "getSysPropertyByService, failed", e);
            }
        }

        String value = SystemProperties.get(key);
        return value;
    }

    /**
     * Returns an empty string when the call fails.
     */
    public String getDhcpServerName() {
        try {
            return mService.getDhcpServerName();
        } catch (Exception e) {
            Log.e(TAG, "getDhcpServerName failed");
            return "";
        }
    }

    /**
     * Returns null when the call fails.
     */
    public String getExtDisplayVendorProductInfo() {
        try {
            return mService.getExtDisplayVendorProductInfo();
        } catch (Exception e) {
            Log.e(TAG, "getExtDisplayVendorProductInfo failed", e);
            return null;
        }
    }

    /**
     * Returns DEFAULT_LCD_DENSITY (240) when the call fails.
     */
    public int getLcdDensity() {
        try {
            return mService.getLcdDensity();
        } catch (Exception e) {
            Log.e(TAG, "getLcdDensity, failed", e);
            return DEFAULT_LCD_DENSITY;
        }
    }

    /**
     * dpi goes to the service unchanged; failures are only logged.
     */
    public void setLcdDensity(int dpi) {
        try {
            mService.setLcdDensity(dpi);
        } catch (Exception e) {
            Log.e(TAG, "setLcdDensity failed");
        }
    }

    public int getSecureProcessorStatus() {
        return SP_STATUS_PCI_FLAG_ON;
    }
    public void upgradeSecureProcessorFw(){
    }

    /**
     * value goes through unchanged; returns false when the call fails.
     */
    public boolean setPerformanceMode(int value){
        try {
            Log.d(TAG, "setPerformanceMode mode:" + value);
            return mService.setPerformanceMode(value);
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    // hdmi or dp as main display
    public List<Integer> getAvailableDisplayPortList() {
        return new ArrayList<Integer>();
    }
    public int getPrimaryDisplayPortId() {
        return DISPLAY_PORT_UNKNOWN;
    }
    public int getActiveDisplayPortId() {
        return DISPLAY_PORT_UNKNOWN;
    }
    public boolean setPrimaryDisplayPortId(int portId) {
        return false;
    }
    public boolean isDpAsPrimaryDisplayEnabled() {
        return false;
    }
    public boolean setDpAsPrimaryDisplayEnabled(boolean enabled) {
        return false;
    }

    public int getSarUserSettingsForCellular(){
        return 0;
    }
    public void updateSarUserSettingsForCellular(int hotSpotEnabled){
    }

    /**
     * Cash drawer state from its own service call, separate from CashDrawerProxy and the external
     * hub; returns false on RemoteException.
     */
    public boolean getAPGCashDrawerStatus() {
        boolean bRet = false;
        try {
            bRet = mService.getAPGCashDrawerStatus();
        } catch (RemoteException e) {
            Log.e(TAG, "getAPGCashDrawerStatus failed");
        }
        return bRet;
    }

    /**
     * enable goes to the service unchanged.
     */
    public void setAPGCashDrawer(boolean enable) {
        try {
            mService.setAPGCashDrawer(enable);
        } catch (RemoteException e) {
            Log.e(TAG, "setAPGCashDrawer failed");
        }
    }

    /**
     * latitude and longitude go to the service unchanged; failures are only logged.
     */
    public void setFakeLocation(double latitude, double longitude) {
        try {
           mService.setFakeLocation(latitude, longitude);
       } catch (Exception e) {
           Log.e(TAG, "setFakeLocation failed");
       }
    }

    /**
     * state goes to the service unchanged; only RemoteException is caught.
     */
    public void setNfcLedColor(int state) {
        try {
            mService.setNfcLedColor(state);
        } catch (RemoteException e) {
            Log.e(TAG, "setNfcLedColor, failed", e);
        }
    }

    /**
     * enabled goes to the service unchanged; only RemoteException is caught.
     */
    public void enableNfc(boolean enabled) {
        try {
            mService.enableNfc(enabled);
        } catch (RemoteException e) {
            Log.e(TAG, "enableNfc, failed", e);
        }
    }

    /**
     * enabled goes to the service unchanged; only RemoteException is caught.
     */
    public void enableCfd(boolean enabled) {
        try {
            mService.enableCfd(enabled);
        } catch (RemoteException e) {
            Log.e(TAG, "enableCfd, failed", e);
        }
    }

    /**
     * Returns false on RemoteException, the same as disabled.
     */
    public boolean isCfdEnabled() {
        boolean bEnabled = false;
        try {
            bEnabled = mService.isCfdEnabled();
        } catch (RemoteException e) {
            Log.e(TAG, "isCfdEnabled, failed", e);
        }

        return bEnabled;
    }

    public void switchBcrPowerOnPayment(boolean bOpen) {
    }

    /**
     * Check if payment pci flag is enabled.
     */
    public boolean isPaymentPciFlagEnabled() {
        // Two gates: the service must report the payment feature, and then
        // persist.vendor.payment.secured must read exactly "1". An unset property defaults to "0",
        // and any other value, such as "true", gives false.
        if (!hasHardwareFeature(FEATRUE_PAYMENT)) {
            return false;
        }

        return (SystemProperties.get("persist.vendor.payment.secured", "0").equals("1"));
    }

    /**
     * Set rotation angle.
     *
     * @param rotation Angle of rotation.
     */
    public void setScreenRotation(String rotation) {
        // rotation is a string passed through unchanged; only RemoteException is caught.
        try {
            Log.d(TAG, "setScreenRotation");
            mService.setScreenRotation(rotation);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void enableExtTouch(boolean on) {
        try {
            // Writes dev.extouch.on ("1" or "0") first, then asks the first external hub. The
            // property is written even when no hub exists, because the hub method only logs and
            // returns 0 in that case. If the property write throws, the hub call is skipped.
            mService.setSysProperty(PROP_EXT_TOUCH, on ? "1" : "0");
            mExtUsbPortApis.enableExtTouch(on);
        } catch (Exception e) {
            Log.e(TAG, "enableExtTouch failed");
       }
    }
}
