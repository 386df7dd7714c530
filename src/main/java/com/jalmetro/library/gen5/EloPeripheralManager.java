/*
 * Wraps the extension library's ELOPeripheralManager singleton in one app-facing object that
 * forwards scanner, GPIO, display, battery, network, cash drawer, USB, serial and light calls to
 * it. Most forwarding methods catch NoClassDefFoundError, NoSuchMethodError and Exception, print
 * the trace and return a fixed fallback such as false, -1, 0.0f, "" or null. The constructor
 * fetches the shared manager handle and builds six inner wrappers, each pulling its own sub-proxy
 * from it. Events run the other way: a private listener, attached by OnResume and detached by
 * OnPause, relays scanner and GPIO callbacks to the app's EloPeripheralEventListener.
 */
package com.jalmetro.library.gen5;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;

import com.brivetor.android.extension.peripheral.ELOPeripheralEventListener;
import com.brivetor.android.extension.peripheral.ELOPeripheralManager;
import com.brivetor.android.extension.net.ProxySetting;
import com.brivetor.android.extension.usb.UsbPortSwitcher;
import com.brivetor.android.extension.version.CoreVersionCode;

import java.util.List;
import java.util.Map;

/**
 * Holds one ELOPeripheralManager handle shared by every delegating method and by the wrapper
 * objects, plus the app's listener and the bridge listener. All fields are assigned only in the
 * constructor. If ELOPeripheralManager.getInstance throws there, the remaining fields stay null:
 * most later calls then throw NullPointerException inside their own try blocks and return their
 * fallbacks, and OnResume and OnPause do nothing because mListener was never set.
 */
public class EloPeripheralManager {
    /**
     * Accessory names as plain strings; isAccessoryPresent and isAccessorySupport pass whatever
     * name they receive to the manager unchanged, with no check against this list.
     */
    public static final String ACCESSORY_BACK_BCR = "BackBcr";
    public static final String ACCESSORY_FLIP_STAND = "FlipStand";
    public static final String ACCESSORY_IO_HUB = "IOHub";
    public static final String ACCESSORY_POS_HUB = "PosHub";
    public static final String ACCESSORY_POS_STAND_CFD = "PosStandWithCFD";
    public static final String ACCESSORY_POS_STAND_NOCFD = "PosStandNoCFD";
    public static final String ACTION_DISPLAY_PORT_CHANGED = "oem.intent.action.DISPLAY_PORT_STATE";
    public static final String ACTION_EXT_USB_HUB_STATE = "oem.hardware.usb.action.EXT_HUB_STATE";
    public static final String ACTION_POE_CHANGED = "oem.intent.action.POE_STATE";
    public static final String ACTION_POE_SYTEM_OKAY = "oem.intent.action.POE_SYSTEM_OKAY";
    public static final String BCR_ID_1D = "alextonymark000000";
    public static final String BCR_ID_2D = "Honeywell";
    public static final String BCR_ID_ZEBRA_USB = "Symbol Technologies";
    /**
     * The four state codes are distinct powers of two (1, 2, 4, 8). onBcrStateChange compares
     * against them one by one and forwards only the first three to the app listener.
     */
    public static final int BCR_STATE_DEVICE_CONNECTION = 1;
    public static final int BCR_STATE_DEVICE_DISCONNECTION = 2;
    public static final int BCR_STATE_DATA_RECEIVIED = 4;
    public static final int BCR_STATE_PIN_AUTO_DISABLE = 8;
    /**
     * getBcrType returns the scanner proxy's value unchanged and -1 on a caught failure. Because
     * -1 lies outside this 0 to 4 range, a caller can tell a failed call from
     * BCR_TYPE_UNKNOWN_OR_NONE.
     */
    public static final int BCR_TYPE_UNKNOWN_OR_NONE = 0;
    public static final int BCR_TYPE_1D = 1;
    public static final int BCR_TYPE_2D = 2;
    public static final int BCR_TYPE_ZEBRA = 3;
    public static final int BCR_TYPE_ZEBRA_USB = 4;
    public static final int DEFAULT_LCD_DENSITY = 240;

    /**
     * These strings equal what constructKeyValueFromKeycode yields for KeyEvent.KEYCODE_BUTTON_L1
     * and KEYCODE_BUTTON_R1. keyCodeToString gives "KEYCODE_BUTTON_L1", and the method strips the
     * "KEYCODE_" prefix from it.
     */
    public static final String LEFT_TRIGGER_BUTTON = "BUTTON_L1";
    public static final String RIGHT_TRIGGER_BUTTON = "BUTTON_R1";

    public static final String EXTRA_ACTIVE_DISPLAY_PORT = "active_display_port";
    public static final String EXTRA_AVAILABLE_DISPLAY_PORT = "available_display_ports";
    public static final String EXTRA_IS_WIFI_DFS_ENABLED = "wifi_dfs_enabled";
    public static final String EXTRA_PRIMARY_DISPLAY_PORT = "primary_display_port";
    public static final String EXTRA_WIFI_BAND_SETTING = "wifi_band_setting";

    /**
     * getGpioDirection returns "" on a caught failure, which matches neither of these two strings.
     */
    public static final String GPIO_DIRECTION_IN = "in";
    public static final String GPIO_DIRECTION_OUT = "out";
    public static final int GPIO_HIGH = 1;
    /**
     * GPIO_INPUT_2 is an "extio" name, so onGpioStateChange parses it to pin 2, one of the pins it
     * forwards. GPIO_OUT is the pin the no-argument pullGpioHigh and pullGpioLow drive from API 26
     * on.
     */
    public static final String GPIO_INPUT_1 = "gpio62";
    public static final String GPIO_INPUT_2 = "extio2";
    public static final int GPIO_LOW = 0;
    public static final int GPIO_OFF = -1;
    public static final String GPIO_OUT = "gpio62";
    public static final int GPIO_POGOPIN_IN = 0;
    public static final int GPIO_POGOPIN_OUT = 1;

    public static final int GPIO_STATE_HIGH = 32;
    public static final int GPIO_STATE_LOW = 16;
    public static final String HUB_CONNECTED = "connected";
    public static final String HUB_NAME = "device";
    public static final String HUB_TYPE = "type";
    public static final int PROFILE_NORMAL = 0;
    public static final int PROFILE_SAVING_MODE = 1;
    public static final int PROFILE_ULTRA_SAVING_MODE = 2;
    public static final int SP_STATUS_LOCKED = 0;
    public static final int SP_STATUS_PCI_FLAG_OFF = 2;
    public static final int SP_STATUS_PCI_FLAG_ON = 1;

    /**
     * Size, stop and even/odd parity values sit in separate bits: size uses 16 and 32, stop uses
     * 64, and parity uses 256 and 512. OR-ing one value from each group therefore loses nothing.
     * For example, CS7 | P_EVEN | STOP_2 = 32 + 256 + 64 = 352, and CS8 | P_NONE | STOP_1 = 48.
     */
    public static final int SERIAL_FLAG_CS5 = 0;
    public static final int SERIAL_FLAG_CS6 = 16;
    public static final int SERIAL_FLAG_CS7 = 32;
    public static final int SERIAL_FLAG_CS8 = 48;
    public static final int SERIAL_FLAG_P_EVEN = 256;
    public static final int SERIAL_FLAG_P_MARK = 1073742592;
    public static final int SERIAL_FLAG_P_NONE = 0;
    public static final int SERIAL_FLAG_P_ODD = 768;
    public static final int SERIAL_FLAG_P_SPACE = 1073742080;
    public static final int SERIAL_FLAG_STOP_1 = 0;
    public static final int SERIAL_FLAG_STOP_2 = 64;

    /**
     * System property keys. getAdbTcpPort and setAdbTcpPort read and write the ADB port through
     * the manager's getSysProperty and setSysProperty. The heap getters and setters do the same
     * with the two heap keys.
     */
    private static final String PROP_EXT_TOUCH = "dev.extouch.on";
    private static final String PROP_ADB_TCP_PORT = "service.adb.tcp.port";
    private static final String PROP_HEAP_SIZE = "dalvik.vm.heapsize";
    private static final String PROP_HEAP_GROWTH_LIMIT = "dalvik.vm.heapgrowthlimit";

    /**
     * hasHardwareFeature passes its string to the manager unchanged, with no check against these
     * names.
     */
    public static final String FEATRUE_BATTERY = "Batt";
    public static final String FEATRUE_SAR_SENSOR = "SAR";

    public static final String FEATRUE_KEY_NUM2 = "Key2";
    public static final String FEATRUE_KEY_NUM3 = "Key3";
    public static final String FEATRUE_MONO_SPEAKER = "MoSpk";
    public static final String FEATRUE_DUAL_SPEAKER = "DuSpk";
    public static final String FEATRUE_DMIC = "dmic";
    public static final String FEATRUE_AMIC = "amic";
    public static final String FEATRUE_G_SENSOR = "GSen";
    public static final String FEATRUE_L_P_SENSOR = "LPSen";
    public static final String FEATRUE_GPIO = "GPIO";
    public static final String FEATRUE_HDMI = "HDMI";
    public static final String FEATRUE_SD = "SD";
    public static final String FEATRUE_ZEBRA_BCR = "ZBcr";
    public static final String FEATRUE_ZEBRA_USB_BCR = "ZUBcr";
    public static final String FEATRUE_ETHERNET = "eth";
    public static final String FEATRUE_CELL = "cell";
    public static final String FEATRUE_CELLNA = "cellna";
    public static final String FEATRUE_VIBRATOR = "vib";
    public static final String FEATRUE_CBA = "CBA";
    public static final String FEATRUE_NQNFC = "nqnfc";
    public static final String FEATRUE_PAYMENT = "pay";
    public static final String FEATRUE_EXTERNAL_DP = "exDP";
    public static final String FEATRUE_NO_MIPI_CAMERA = "nCamCSI";
    public static final String FEATRUE_ADB_SWITCH = "AdbMux";
    public static final String FEATRUE_CUSTOMIZED_LED = "cuLED";
    public static final String FEATRUE_EXTERNAL_RTC = "eRTC";
    public static final String FEATRUE_POWER_LED = "PwrLED";
    public static final String FEATRUE_POE = "PoE";
    public static final String FEATRUE_USB_DRP = "DRP";

    /**
     * GPIO_OUT_AAIO is the pin the no-argument pullGpioHigh and pullGpioLow drive below API 26
     * (Build.VERSION_CODES.O).
     */
    private static final String GPIO_INPUT_1_AAIO = "gpio62";
    private static final String GPIO_INPUT_2_AAIO = "gpio82";
    private static final String GPIO_OUT_AAIO = "gpio62";
    private static final String GPIO_PREFIX = "gpio62";
    private static final String GPIO_PREFIX_AAIO = "gpio62";
    private static final String TAG = "Elo";
    private static final String TAG_TITLE = "[Peripheral Manager] ";

    public static final String WIFI_BAND_SETTING_CHANGED_ACTION = "oem.net.wifi.BAND_SETTING_CHANGED";
    public static final String WIFI_DFS_STATE_CHANGED_ACTION = "oem.net.wifi.DFS_STATE_CHANGED";
    /**
     * Singleton handle from ELOPeripheralManager.getInstance. Nearly every method here
     * dereferences it, so when it is null each call throws NullPointerException inside its try
     * block and returns that method's fallback value.
     */
    private ELOPeripheralManager mEloManager = null;
    /**
     * The app's listener exactly as passed to the constructor; it may be null. Each forwarding
     * site in PeripheralListener reads it through getEventListener and checks for null before
     * calling onEvent.
     */
    private EloPeripheralEventListener mEventLister = null;
    /**
     * Wrapper objects created once in the constructor and handed out by the matching getters.
     * Every caller therefore shares the same instance and the same sub-proxy.
     */
    private EthernetLinkMode mEthernetLinkModeCtl = null;
    private OemLights mOemLightsMgr = null;
    private UsbPort mUsbPortCtl = null;
    private ExtUsbPort mExtUsbPortCtl = null;
    private ExtLed mExtLedCtl = null;
    private PoE mPoeCtl = null;

    /**
     * Bridge listener built in the constructor. OnResume and OnPause pass this same instance to
     * addListener and removeListener, so the detach call names the object that was attached.
     */
    private ELOPeripheralEventListener mListener;

    /**
     * Receives scanner and GPIO callbacks from the manager and relays them to the app listener
     * held by the enclosing object. As an inner class it reaches that object through
     * EloPeripheralManager.this at event time. Any failure, including one raised by the app
     * listener, ends in the catch blocks of each method.
     */
    private class PeripheralListener extends ELOPeripheralEventListener {
        private PeripheralListener() {
        }

        /**
         * Relays connection, disconnection and data events as onEvent(state, data), with the raw
         * state code and string, and only logs the auto-disable state. The app listener therefore
         * receives state 1, 2 or 4 from here and has to tell them apart itself.
         */
        @Override
        // com.brivetor.android.extension.peripheral.ELOPeripheralEventListener
        public void onBcrStateChange(int state, String data) {
            try {
                // Each test is an equality test, so a combined state matches none of the branches.
                if (state == BCR_STATE_DEVICE_CONNECTION) {
                    // The null check covers a manager constructed with a null listener. Without it
                    // the call would throw NullPointerException, the catch below would take it,
                    // and the log line after it would be skipped.
                    if (EloPeripheralManager.getEventListener(EloPeripheralManager.this) != null) {
                        EloPeripheralManager.getEventListener(EloPeripheralManager.this).onEvent(state, data);
                    }
                    Log.w(EloPeripheralManager.TAG, "[Peripheral Manager] BCR_STATE_DEVICE_CONNECTION");
                } else if (state == BCR_STATE_DEVICE_DISCONNECTION) {
                    if (EloPeripheralManager.getEventListener(EloPeripheralManager.this) != null) {
                        EloPeripheralManager.getEventListener(EloPeripheralManager.this).onEvent(state, data);
                    }
                    Log.w(EloPeripheralManager.TAG, "[Peripheral Manager] BCR_STATE_DEVICE_DISCONNECTION");
                } else if (state == BCR_STATE_DATA_RECEIVIED) {
                    // Unlike the other branches, this one logs before forwarding, so the received
                    // data is logged even if the app listener then throws.
                    Log.w(EloPeripheralManager.TAG, "[Peripheral Manager] BCR_STATE_DATA_RECEIVIED; data: " + data);
                    if (EloPeripheralManager.getEventListener(EloPeripheralManager.this) != null) {
                        EloPeripheralManager.getEventListener(EloPeripheralManager.this).onEvent(state, data);
                    }
                } else if (state == BCR_STATE_PIN_AUTO_DISABLE) {
                    // There is no onEvent call in this branch, so an app listener never sees state
                    // 8 from this method.
                    Log.w(EloPeripheralManager.TAG, "[Peripheral Manager] BCR_STATE_PIN_AUTO_DISABLE");
                } else {
                    // Any other state is logged as an error and not forwarded.
                    Log.e(EloPeripheralManager.TAG, "[Peripheral Manager] Error; state: " + state + ", data: " + data);
                }
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Turns a GPIO interface name into a pin number and forwards onEvent(pinNum, state) with
         * the raw state int, but only for the pins accepted below.
         */
        @Override
        // com.brivetor.android.extension.peripheral.ELOPeripheralEventListener
        public void onGpioStateChange(int state, String name) {
            try {
                // Logged before any check, so names that are later rejected and pins that fail to
                // parse still leave a trace.
                Log.w(EloPeripheralManager.TAG, "[Peripheral Manager] onGPIO_StateChange: data: " + name + " state: " + state);
                // Both API-level branches apply the same prefix test (the listener's interface
                // names: "gpio62" for input 1, "extio2" and "extio10"), so a name that fails it is
                // logged and dropped at any SDK level. A null name throws NullPointerException
                // here, which the catch swallows, so the event is lost.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!name.startsWith("gpio62") && !name.startsWith("extio")) {
                        Log.e(EloPeripheralManager.TAG, "[Peripheral Manager] GPIO iface prefix unknown, should be: gpio62 or extio");
                        return;
                    }
                } else if (!name.startsWith("gpio62") && !name.startsWith("extio")) {
                    Log.e(EloPeripheralManager.TAG, "[Peripheral Manager] GPIO iface prefix unknown, should be: gpio62 or extio");
                    return;
                }
                // "gpio62" is input 1; for an "extio" name, substring(5) keeps the number after
                // the prefix, so "extio2" gives pin 2 and "extio10" pin 10. A tail that is not a
                // decimal number throws NumberFormatException, which the catch below swallows, so
                // that event is dropped without reaching the app listener.
                int pinNum = name.equals(EloPeripheralEventListener.GPIO_IFACE_IN_1)
                        ? EloPeripheralEventListener.GPIO_INPUT_CHANGE_1 : Integer.parseInt(name.substring(5));
                // Only pins 1, 2 and 10 reach the app listener. Any other parsed number is dropped
                // without a log line of its own; for example, "extio5" gives 5 and is dropped.
                if ((pinNum == 1 || pinNum == 2 || pinNum == 10) && EloPeripheralManager.getEventListener(EloPeripheralManager.this) != null) {
                    EloPeripheralManager.getEventListener(EloPeripheralManager.this).onEvent(pinNum, state);
                }
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The int argument is ignored. This constructor only runs the private no-argument one, and
         * it is the form the outer constructor calls.
         */
        public PeripheralListener(int x0) {
            this();
        }

        @Override
        // com.brivetor.android.extension.peripheral.ELOPeripheralEventListener
        public void onButtonKeyAction(int keyCode, int action) {
        }
    }

    /**
     * Display output ids as exchanged with the manager. getActiveDisplayPortId converts the
     * manager's int with fromInteger, and setPrimaryDisplayPortId sends getPortId back.
     */
    public enum DisplayPort {
        UNKNOW(0),
        DP(1),
        HDMI(2);

        private final int mPortId;

        DisplayPort(int portId) {
            this.mPortId = portId;
        }

        public int getPortId() {
            try {
                return this.mPortId;
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        /**
         * Any id other than 1 or 2 maps to UNKNOW, including 0 and negative ids. As a result,
         * fromInteger(getPortId()) returns the same constant for each of the three values.
         */
        public static DisplayPort fromInteger(int portId) {
            try {
                if (portId == 1) {
                    return DP;
                }
                if (portId == 2) {
                    return HDMI;
                }
                return UNKNOW;
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return UNKNOW;
            } catch (Exception e) {
                e.printStackTrace();
                return UNKNOW;
            }
        }
    }

    /**
     * Mode ids for getUsbDpConcurrencyMode and setUsbDpConcurrencyMode. UNKNOW carries -1, so
     * sending UNKNOW passes -1 to the manager.
     */
    public enum DpConcurrencyMode {
        HS_USB_AND_DP_4LANES(0),
        SS_USB_ONLY(1),
        SS_USB_AND_DP_2LANES(2),
        UNKNOW(-1);
        
        private final int mMode;

        public int getMode() {
            try {
                return this.mMode;
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        DpConcurrencyMode(int mode) {
            this.mMode = mode;
        }

        /**
         * 0, 1 and 2 map to their own modes, and every other value maps to UNKNOW; for example,
         * both 3 and -5 give UNKNOW.
         */
        public static DpConcurrencyMode fromInteger(int mode) {
            try {
                if (mode == 0) {
                    return HS_USB_AND_DP_4LANES;
                }
                if (mode == 1) {
                    return SS_USB_ONLY;
                }
                return mode == 2 ? SS_USB_AND_DP_2LANES : UNKNOW;
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return UNKNOW;
            } catch (Exception e) {
                e.printStackTrace();
                return UNKNOW;
            }
        }
    }

    /**
     * Power mode ids for getUsbPdPowerMode and setUsbPdPowerMode. fromInteger(1) gives
     * HIGH_POWER_MODE, while 2 or any other value outside 0 and 1 gives UNKNOW.
     */
    public enum UsbPdPowerMode {
        LOW_POWER_MODE(0),
        HIGH_POWER_MODE(1),
        UNKNOW(-1);
        
        private final int mMode;

        public int getMode() {
            try {
                return this.mMode;
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        UsbPdPowerMode(int mode) {
            this.mMode = mode;
        }

        public static UsbPdPowerMode fromInteger(int mode) {
            try {
                if (mode == 0) {
                    return LOW_POWER_MODE;
                }
                return mode == 1 ? HIGH_POWER_MODE : UNKNOW;
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return UNKNOW;
            } catch (Exception e) {
                e.printStackTrace();
                return UNKNOW;
            }
        }
    }

    /**
     * Hub and stand type ids, matched against the first entry of the hub list in
     * ExtUsbPort.getConnectedExtHub. The ids are not contiguous: 1, 7 to 10, 19, 24 to 29, and
     * anything above 32 have no constant and fall to UNKNOW in fromInteger.
     */
    public enum ExtHubType {
        UNKNOW(0),
        POS_HUB(2),
        IO_HUB(3),
        POS_STAND_CFD(4),
        POS_STAND_NO_CFD(5),
        FLIP_STAND(6),
        EXT_HUB_TYPE_Z30_GEN2_15_WITH_CFD(11),
        EXT_HUB_TYPE_Z30_GEN2_15_NO_CFD(12),
        EXT_HUB_TYPE_Z30_GEN2_10_WITH_CFD(13),
        EXT_HUB_TYPE_Z30_GEN2_10_NO_CFD(14),
        EXT_HUB_TYPE_Z20_GEN2_15(15),
        EXT_HUB_TYPE_Z20_GEN2_10(16),
        EXT_HUB_TYPE_Z30_GEN1_WITH_CFD(17),
        EXT_HUB_TYPE_Z30_GEN1_NO_CFD(18),
        EXT_SMALL_HUB(20),
        EXT_LARGE_HUB(21),
        EXT_POS_STAND_HUB(22),
        EXT_SIMPLE_HUB(23),
        EXT_HUB_TYPE_Z20S_COMPATIBLE(30),
        EXT_HUB_TYPE_Z21(31),
        EXT_HUB_TYPE_Z30S(32);
        
        private final int mExtHubType;

        public int getExtHubType() {
            try {
                return this.mExtHubType;
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        ExtHubType(int extHubType) {
            this.mExtHubType = extHubType;
        }

        /**
         * Tests each id in turn and returns UNKNOW for 0 and for any unlisted value, such as 19 or
         * 33. Its catch branches return null, whereas the other fromInteger methods in this class
         * return UNKNOW there.
         */
        public static ExtHubType fromInteger(int extHubType) {
            try {
                if (extHubType == 2) {
                    return POS_HUB;
                }
                if (extHubType == 3) {
                    return IO_HUB;
                }
                if (extHubType == 4) {
                    return POS_STAND_CFD;
                }
                if (extHubType == 5) {
                    return POS_STAND_NO_CFD;
                }
                if (extHubType == 6) {
                    return FLIP_STAND;
                }
                if (extHubType == 11) {
                    return EXT_HUB_TYPE_Z30_GEN2_15_WITH_CFD;
                }
                if (extHubType == 12) {
                    return EXT_HUB_TYPE_Z30_GEN2_15_NO_CFD;
                }
                if (extHubType == 13) {
                    return EXT_HUB_TYPE_Z30_GEN2_10_WITH_CFD;
                }
                if (extHubType == 14) {
                    return EXT_HUB_TYPE_Z30_GEN2_10_NO_CFD;
                }
                if (extHubType == 15) {
                    return EXT_HUB_TYPE_Z20_GEN2_15;
                }
                if (extHubType == 16) {
                    return EXT_HUB_TYPE_Z20_GEN2_10;
                }
                if (extHubType == 17) {
                    return EXT_HUB_TYPE_Z30_GEN1_WITH_CFD;
                }
                if (extHubType == 18) {
                    return EXT_HUB_TYPE_Z30_GEN1_NO_CFD;
                }
                if (extHubType == 20) {
                    return EXT_SMALL_HUB;
                }
                if (extHubType == 21) {
                    return EXT_LARGE_HUB;
                }
                if (extHubType == 22) {
                    return EXT_POS_STAND_HUB;
                }
                if (extHubType == 23) {
                    return EXT_SIMPLE_HUB;
                }
                if (extHubType == 30) {
                    return EXT_HUB_TYPE_Z20S_COMPATIBLE;
                }
                if (extHubType == 31) {
                    return EXT_HUB_TYPE_Z21;
                }
                if (extHubType == 32) {
                    return EXT_HUB_TYPE_Z30S;
                }
                return UNKNOW;
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Cash drawer voltages read with getCdVoltage and written with setCdVoltage. The enum carries
     * the volts as its int, so V24 sends 24 and UNKNOW sends -1.
     */
    public enum CDVoltage {
        V12(12),
        V24(24),
        UNKNOW(-1);
        
        private final int mVoltage;

        public int getVoltage() {
            try {
                return this.mVoltage;
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        CDVoltage(int voltage) {
            this.mVoltage = voltage;
        }

        public static CDVoltage fromInteger(int voltage) {
            try {
                if (voltage == 12) {
                    return V12;
                }
                return voltage == 24 ? V24 : UNKNOW;
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return UNKNOW;
            } catch (Exception e) {
                e.printStackTrace();
                return UNKNOW;
            }
        }
    }

    /**
     * Builds everything the wrapper needs in one pass but does not register the bridge listener,
     * so events reach the app only after OnResume. Library and runtime failures are printed and
     * swallowed, so the constructor returns normally, possibly with null fields.
     */
    public EloPeripheralManager(Context context, EloPeripheralEventListener listener) {
        try {
            // The manager handle is fetched first because each wrapper below takes it. If this
            // call throws, none of the later assignments run.
            this.mEloManager = ELOPeripheralManager.getInstance(context);
            this.mListener = new PeripheralListener(0);
            this.mEventLister = listener;
            // Each wrapper catches its own failure when asking the manager for its sub-proxy. A
            // missing sub-proxy leaves only that wrapper with a null proxy and does not stop the
            // others from being built.
            this.mEthernetLinkModeCtl = new EthernetLinkMode(this.mEloManager);
            this.mOemLightsMgr = new OemLights(this.mEloManager);
            this.mPoeCtl = new PoE(this.mEloManager);
            this.mUsbPortCtl = new UsbPort(this.mEloManager);
            this.mExtUsbPortCtl = new ExtUsbPort(this.mEloManager);
            this.mExtLedCtl = new ExtLed(this.mEloManager);
            Log.d(TAG, "[Peripheral Manager] Constructor");
            // Called only for its log line; the version string it returns is discarded.
            getVersion();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Static accessor that PeripheralListener uses to read the app listener. It returns null when
     * the manager was built without one, and it throws NullPointerException for a null argument.
     */
    public static EloPeripheralEventListener getEventListener(EloPeripheralManager eloPeripheralManager) {
        return eloPeripheralManager.mEventLister;
    }

    /**
     * Detaches the bridge listener so scanner and GPIO callbacks stop reaching the app. It pairs
     * with OnResume, and both are skipped when mListener was never set.
     */
    public void OnPause() {
        try {
            if (this.mListener != null) {
                Log.i(TAG, "EloManager.removeListener(mListener)");
                this.mEloManager.removeListener(this.mListener);
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Attaches the bridge listener; until this runs, the app listener gets no scanner or GPIO
     * events. The null check skips the call when the constructor failed before mListener was
     * assigned.
     */
    public void OnResume() {
        try {
            if (this.mListener != null) {
                Log.i(TAG, "EloManager.addListener(mListener)");
                this.mEloManager.addListener(this.mListener);
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns the manager's result, or false after a caught failure, so false on its own does not
     * tell a refusal from an error.
     */
    public boolean SwitchBattery(int mode) {
        try {
            return this.mEloManager.SwitchBattery(mode);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Fetches the scanner proxy from the manager on every call rather than caching it. A failure
     * anywhere in that chain is printed, and the call returns without any signal to the caller.
     */
    public void activeBcr() {
        try {
            this.mEloManager.getBcrProxy().activeBcr();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Goes through the idle mode proxy. false covers both a refusal from the proxy and a caught
     * failure, as it does in disactiveIdleMode.
     */
    public boolean activeIdleMode() {
        try {
            return this.mEloManager.getIdleModeProxy().activeIdleMode();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the configuration and package name through as given. It returns false both when the
     * manager reports false and when a failure is caught.
     */
    public boolean addOrUpdatePasspointConfiguration(PasspointConfiguration config, String packageName) {
        try {
            return this.mEloManager.addOrUpdatePasspointConfiguration(config, packageName);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public void allowAutojoinPasspoint(String fqdn, boolean enable) {
        try {
            this.mEloManager.allowAutojoinPasspoint(fqdn, enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Unlike the surrounding methods, this one has no try block. Any exception or error from the
     * manager, including NullPointerException when mEloManager is null, reaches the caller.
     */
    public String byteToDecimalString(byte[] bytes) {
        return this.mEloManager.byteToDecimalString(bytes);
    }

    public void clearBlackListChildChain() {
        try {
            this.mEloManager.clearBlackListChildChain();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void clearCfdDisplay() {
    }

    public void closePrinter(int handle) {
    }

    /**
     * -1L is the failure value, which keeps it apart from any zero or positive reading.
     */
    public long computeTimeRemain() {
        try {
            return this.mEloManager.computeTimeRemain();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1L;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1L;
        }
    }

    /**
     * Builds the key name by stripping the "KEYCODE_" prefix: keycode 66 gives "KEYCODE_ENTER" and
     * so "ENTER". It never touches the manager, and it returns "" only if keyCodeToString itself
     * fails.
     */
    public String constructKeyValueFromKeycode(int key) {
        try {
            return KeyEvent.keyCodeToString(key).replace("KEYCODE_", "");
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Pairs with enableInputEvents; neither method reports whether the manager applied the change.
     */
    public void disableInputEvents() {
        try {
            this.mEloManager.disableInputEvents();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void disableScreenTimeout(boolean disable) {
        try {
            this.mEloManager.disableScreenTimeout(disable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public boolean disableTlsCipherSuites(List<String> cipher) {
        return false;
    }

    public void disableUSBC(boolean disable) {
        try {
            this.mEloManager.disableUSBC(disable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void disactiveBcr() {
        try {
            this.mEloManager.getBcrProxy().disactiveBcr();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public boolean disactiveIdleMode() {
        try {
            return this.mEloManager.getIdleModeProxy().disactiveIdleMode();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public void enableAdbDebugging(boolean enable) {
        try {
            this.mEloManager.enableAdbDebugging(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public boolean enableAlternativeSku(boolean enable) {
        try {
            return this.mEloManager.enableAlternativeSku(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public void enableBrightnessTimer(boolean enable) {
        try {
            this.mEloManager.enableBrightnessTimer(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void enableCfd(boolean enable) {
        try {
            this.mEloManager.enableCfd(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void enableDockedDisplay(boolean enable) {
        try {
            this.mEloManager.enableDockedDisplay(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * This void form calls the manager directly. ExtUsbPort.enableExtTouch is a separate call on
     * the external USB sub-proxy that returns an int.
     */
    public void enableExtTouch(boolean enable) {
        try {
            this.mEloManager.enableExtTouch(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void enableGMSRestrictedMode(boolean enable) {
        try {
            this.mEloManager.enableGmsRestrictedMode(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void enableInputEvents() {
        try {
            this.mEloManager.enableInputEvents();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void enableNfc(boolean enable) {
        try {
            this.mEloManager.enableNfc(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public boolean enableTlsCipherSuites(List<String> cipher) {
        return false;
    }

    /**
     * Returns the shared EthernetLinkMode wrapper, or null when the constructor stopped before
     * creating it.
     */
    public EthernetLinkMode geEthernetLinkModeCtl() {
        try {
            return this.mEthernetLinkModeCtl;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the APG drawer state directly from the manager and returns false on a caught failure.
     * This path is separate from the cash drawer proxy that isCdOpen and openCd use.
     */
    public boolean getAPGCashDrawerStatus() {
        try {
            return this.mEloManager.getAPGCashDrawerStatus();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public int getAccelVer() {
        try {
            return this.mEloManager.getAccelVer();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns UNKNOW when the manager reports an id other than 1 or 2, but null when the call
     * itself fails, so a caller has to handle both cases.
     */
    public DisplayPort getActiveDisplayPortId() {
        try {
            return DisplayPort.fromInteger(this.mEloManager.getActiveDisplayPortId());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the ADB TCP port property and parses it. "5555" gives 5555. A missing property (null)
     * keeps the initial -1. An empty or non-numeric value throws NumberFormatException, which the
     * catch turns into -1.
     */
    public int getAdbTcpPort() {
        int port = -1;
        try {
            String tcpPort = this.mEloManager.getSysProperty(PROP_ADB_TCP_PORT);
            if (tcpPort != null) {
                port = Integer.parseInt(tcpPort);
            }
            return port;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * false is also what a caught failure returns, so it does not prove the manager answered.
     */
    public boolean getBattery() {
        try {
            return this.mEloManager.getBattery();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * The battery getters from here to getBatteryVoltage return the manager's value or a failure
     * sentinel: -1 or -1L for counts, levels and status codes, "" for the serial number, and 0.0f
     * for voltage.
     */
    public int getBatteryCapacity() {
        try {
            return this.mEloManager.getBatteryCapacity();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public int getBatteryChargeStatus() {
        try {
            return this.mEloManager.getBatteryChargeStatus();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public long getBatteryCycleCountRemaining() {
        try {
            return this.mEloManager.getBatteryCycleCountRemaining();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1L;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1L;
        }
    }

    public long getBatteryCycleCountUsed() {
        try {
            return this.mEloManager.getBatteryCycleCountUsed();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1L;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1L;
        }
    }

    public int getBatteryHealthStatus() {
        try {
            return this.mEloManager.getBatteryHealthStatus();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public int getBatteryInteralTamperature() {
        try {
            return this.mEloManager.getBatteryInteralTamperature();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public String getBatterySerialNum() {
        try {
            return this.mEloManager.getBatterySerialNum();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * 0.0f is the failure value here, so a zero reading cannot be told apart from a failed call.
     */
    public float getBatteryVoltage() {
        try {
            return this.mEloManager.getBatteryVoltage();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return 0.0f;
        } catch (Exception e2) {
            e2.printStackTrace();
            return 0.0f;
        }
    }

    public int getBcrType() {
        try {
            return this.mEloManager.getBcrProxy().getBcrType();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns -1.0d on a caught failure. The value comes back as a double, while setBrightness
     * takes an int.
     */
    public double getBrightness() {
        try {
            return this.mEloManager.getBrightness();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1.0d;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1.0d;
        }
    }

    /**
     * Reads the CFD brightness directly from the manager. ExtUsbPort.getBrightnessForCFD instead
     * reads a hub-level value through the external USB sub-proxy.
     */
    public int getBrightnessForCFD() {
        try {
            return this.mEloManager.getBrightnessForCfd();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * -1 on a caught failure; the timer content read below returns "" in that case instead.
     */
    public int getBrightnessTimerEnableStatus() {
        try {
            return this.mEloManager.getBrightnessTimerEnableStatus();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public String getBrightnessTimerSetContent() {
        try {
            return this.mEloManager.getBrightnessTimerSetContent();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Converts the cash drawer proxy's volts to CDVoltage: 12 gives V12, and any value other than
     * 12 or 24, such as 18, gives UNKNOW. A failed call returns null instead.
     */
    public CDVoltage getCdVoltage() {
        try {
            return CDVoltage.fromInteger(this.mEloManager.getCashDrawerProxy().getCdVoltage());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Returns "" on a caught failure, while a null from the manager passes through unchanged.
     */
    public String getDhcpServerName() {
        try {
            return this.mEloManager.getDhcpServerName();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    public String getExtDisplayVendorProductInfo() {
        try {
            return this.mEloManager.getExtDisplayVendorProductInfo();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * These two getters return the shared wrapper objects built by the constructor, or null if
     * construction stopped first.
     */
    public ExtLed getExtLedCtl() {
        try {
            return this.mExtLedCtl;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public ExtUsbPort getExtUsbPortCtl() {
        try {
            return this.mExtUsbPortCtl;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Reads through the manager's getGmsRestrictedMode, the counterpart of
     * enableGMSRestrictedMode, and returns false on a caught failure.
     */
    public boolean getGMSRestrictedMode() {
        try {
            return this.mEloManager.getGmsRestrictedMode();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Below API 26 this logs and returns -1 without calling the manager. From API 26 on, it
     * returns the GPIO proxy's value for the named pin and logs it. The int overload near the end
     * of the class has no such API test.
     */
    public int getGpio(String pinName) {
        int ret = -1;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Log.e(TAG, "[Peripheral Manager] No such API on AAIO1.0 models");
            } else {
                ret = this.mEloManager.getGpioProxy().getGpio(pinName);
                Log.d(TAG, "[Peripheral Manager] getGpio(" + pinName + "): " + ret);
            }
            return ret;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the GPIO proxy's direction string after logging it, or "" on a caught failure.
     */
    public String getGpioDirection(String pinName) {
        try {
            String ret = this.mEloManager.getGpioProxy().getGpioDirection(pinName);
            Log.d(TAG, "[Peripheral Manager] getGpioDirection(" + pinName + "): " + ret);
            return ret;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the proxy's array as is, or null on a caught failure, so callers must check for null
     * before iterating.
     */
    public String[] getGpioInterafces() {
        try {
            return this.mEloManager.getGpioProxy().getGpioInterafces();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the raw property string with no parsing or unit handling. It gives "" on a caught
     * failure, while a null from the manager passes through unchanged.
     */
    public String getHeapGrowthLimit() {
        try {
            return this.mEloManager.getSysProperty(PROP_HEAP_GROWTH_LIMIT);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    public String getHeapSize() {
        try {
            return this.mEloManager.getSysProperty(PROP_HEAP_SIZE);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    public String getKeyRemapLable(int keycode) {
        try {
            return this.mEloManager.getKeyRemapLable(keycode);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * -1 on a caught failure. setLcdDensity writes a value back with no range check in this class.
     */
    public int getLcdDensity() {
        try {
            return this.mEloManager.getLcdDensity();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * The three _eth getters ask the manager directly, while EthernetLinkMode asks its own
     * sub-proxy. Both paths report -1 on failure, but the wrapper's getLinkDuplex returns a String
     * rather than an int.
     */
    public int getLinkDuplex_eth() {
        try {
            return this.mEloManager.getLinkDuplex_eth();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public int getLinkMode_eth() {
        try {
            return this.mEloManager.getLinkMode_eth();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public int getLinkSpeed_eth() {
        try {
            return this.mEloManager.getLinkSpeed_eth();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the manager's raw Map, or null on a caught failure; its key and value types are not
     * checked here.
     */
    public Map getMatchingOsuProviders(List<ScanResult> scanResultList) {
        try {
            return this.mEloManager.getMatchingOsuProviders(scanResultList);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public int getMicMode() {
        try {
            return this.mEloManager.getMicMode();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public OemLights getOemLightsManager() {
        try {
            return this.mOemLightsMgr;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null on a caught failure, not an empty list.
     */
    public List<PasspointConfiguration> getPasspointConfigurations(String packageName) {
        try {
            return this.mEloManager.getPasspointConfigurations(packageName);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public PoE getPoeCtl() {
        try {
            return this.mPoeCtl;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * -1 on a caught failure, which is not one of the SP_STATUS_ values 0 to 2.
     */
    public int getSecureProcessorStatus() {
        try {
            return this.mEloManager.getSecureProcessorStatus();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * Both string property getters return "" on a caught failure, while a null from the manager
     * passes through unchanged.
     */
    public String getStringProperty(int id) {
        try {
            return this.mEloManager.getStringProperty(id);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    public String getSysProperty(String name) {
        try {
            return this.mEloManager.getSysProperty(name);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the touch GPIO value through the GPIO proxy and logs it; -1 on a caught failure.
     */
    public int getTouchGpio() {
        try {
            int ret = this.mEloManager.getGpioProxy().getTouchGpio();
            Log.d(TAG, "[Peripheral Manager] getTouchGpio ret: " + ret);
            return ret;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * Maps the manager's touch vendor string to a number by exact, case-sensitive comparison: the
     * first literal gives 1, the second 2, the third 3, and any other string 0. A null vendor
     * throws NullPointerException on equals, which the catch turns into -1.
     */
    public int getTouchType() {
        try {
            String platformVendor = this.mEloManager.getTouchVendor();
            if (platformVendor.equals("sis")) {
                return 1;
            }
            if (platformVendor.equals("ilitek")) {
                return 2;
            }
            if (platformVendor.equals("casil")) {
                return 3;
            }
            return 0;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public boolean getTpStatus() {
        try {
            return this.mEloManager.getTpStatus();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * UNKNOW means the manager returned a mode outside 0 to 2; null means the call itself failed.
     */
    public DpConcurrencyMode getUsbDpConcurrencyMode() {
        try {
            return DpConcurrencyMode.fromInteger(this.mEloManager.getUsbDpConcurrencyMode());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * The same split as above: UNKNOW for a value outside 0 and 1, null on failure.
     */
    public UsbPdPowerMode getUsbPdPowerMode() {
        try {
            return UsbPdPowerMode.fromInteger(this.mEloManager.getUsbPdPowerMode());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public UsbPort getUsbPortCtl() {
        try {
            return this.mUsbPortCtl;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the library version string from CoreVersionCode and logs it. It returns "" on failure,
     * for example when CoreVersionCode is absent at runtime and NoClassDefFoundError is thrown.
     */
    public String getVersion() {
        try {
            String SDKVersion = CoreVersionCode.getVersion();
            Log.d(TAG, "[Peripheral Manager] SDK API's version: " + SDKVersion);
            return SDKVersion;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return "";
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    public int getWifiFrequencyBand() {
        try {
            return this.mEloManager.getWifiFrequencyBand();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * The feature check and the two accessory checks below return false on a caught failure, which
     * is the same answer as an unsupported or absent item.
     */
    public boolean hasHardwareFeature(String feature) {
        try {
            return this.mEloManager.hasHardwareFeature(feature);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isAccessoryPresent(String name) {
        try {
            return this.mEloManager.isAccessoryPresent(name);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isAccessorySupport(String name) {
        try {
            return this.mEloManager.isAccessorySupport(name);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isAlternativeSkuEnabled() {
        try {
            return this.mEloManager.isAlternativeSkuEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isAttestationKeysProvisioned() {
        try {
            return this.mEloManager.isAttestationKeysProvisioned();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isBcrOn() {
        return false;
    }

    /**
     * A synchronous drawer-state read through the cash drawer proxy, returning false on a caught
     * failure. isCdOpenAsync below returns nothing, so its outcome is not available from its
     * return value.
     */
    public boolean isCdOpen() {
        try {
            return this.mEloManager.getCashDrawerProxy().isCdOpen();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public void isCdOpenAsync() {
        try {
            this.mEloManager.getCashDrawerProxy().isCdOpenAsync();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public boolean isCecPowerCommandEnabled() {
        return false;
    }

    public boolean isCfdEnabled() {
        try {
            return this.mEloManager.isCfdEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isDockedDisplayOn() {
        try {
            return this.mEloManager.isDockedDisplayOn();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Returns an int rather than a boolean; -1 marks a caught failure, and the eth1 variant below
     * follows the same rule.
     */
    public int isEthAvailable_eth() {
        try {
            return this.mEloManager.isEthAvailable_eth();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public int isEthAvailable_eth1() {
        try {
            return this.mEloManager.isEthAvailable_eth1();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public boolean isIT885xAutoOff() {
        try {
            return this.mEloManager.isIT885xAutoOff();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isNfcEnable() {
        try {
            return this.mEloManager.isNfcEnable();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Delegates to the PoE wrapper rather than the manager. Proxy failures are caught there first
     * and become false; the outer catch only sees a null mPoeCtl.
     */
    public boolean isPoeOn() {
        try {
            return this.mPoeCtl.isPoeOn();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isSupportNfc() {
        try {
            return this.mEloManager.isSupportNfc();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isUSBCEnable() {
        try {
            return this.mEloManager.isUSBCEnable();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isUartOn() {
        try {
            return this.mEloManager.isUartOn();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isUsbDeviceRole() {
        try {
            return this.mEloManager.isUsbDeviceRole();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public boolean isWifiDfsEnabled() {
        try {
            return this.mEloManager.isWifiDfsEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public void lockSecureProcessor(boolean lock) {
        try {
            this.mEloManager.lockSecureProcessor(lock);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Opens the drawer through the cash drawer proxy and returns false on a caught failure.
     */
    public boolean openCd() {
        try {
            return this.mEloManager.getCashDrawerProxy().openCd();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return false;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public int openPrinter(String node, int bps, int format) {
        return -1;
    }

    /**
     * Picks the output pin by API level and drives it high. The older branch returns early, so
     * only one of the two log lines is written.
     */
    public void pullGpioHigh() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.mEloManager.getGpioProxy().pullHighGpio(GPIO_OUT_AAIO);
                Log.d(TAG, "[Peripheral Manager] Pull High AAIO");
                return;
            }
            this.mEloManager.getGpioProxy().pullHighGpio(GPIO_OUT);
            Log.d(TAG, "[Peripheral Manager] Pull High");
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Mirror of pullGpioHigh, with the same API level split, but calling pullLowGpio.
     */
    public void pullGpioLow() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.mEloManager.getGpioProxy().pullLowGpio(GPIO_OUT_AAIO);
                Log.d(TAG, "[Peripheral Manager] Pull Low AAIO");
                return;
            }
            this.mEloManager.getGpioProxy().pullLowGpio(GPIO_OUT);
            Log.d(TAG, "[Peripheral Manager] Pull Low");
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Acts on any pin name the caller passes, with no API level test, unlike the no-argument pull
     * methods.
     */
    public void pullGpioOff(String pinName) {
        try {
            this.mEloManager.getGpioProxy().pullOffGpio(pinName);
            Log.d(TAG, "[Peripheral Manager] Pull Off");
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The trigger pin methods call the manager directly, not the GPIO proxy.
     */
    public void pullTriggerPinHigh() {
        try {
            this.mEloManager.pullHighTriggerPin();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void pullTriggerPinLow() {
        try {
            this.mEloManager.pullLowTriggerPin();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void queryPasspointIcon(long bssid, String fileName) {
        try {
            this.mEloManager.queryPasspointIcon(bssid, fileName);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public int readPrinter(int handle, byte[] data) {
        return -1;
    }

    public void removeAppState(int appState, String packageName) {
        try {
            this.mEloManager.removeAppState(appState, packageName);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns false both when the manager reports false and when a failure is caught.
     */
    public boolean removePasspointConfiguration(String fqdn, String packageName) {
        try {
            return this.mEloManager.removePasspointConfiguration(fqdn, packageName);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public void removePasspointProviderWithPackage(String packageName) {
        try {
            this.mEloManager.removePasspointProviderWithPackage(packageName);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public boolean resetPassWord(String packageName, boolean clear) {
        try {
            return this.mEloManager.resetPassWord(packageName, clear);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Calls the manager directly and is separate from the cash drawer proxy behind openCd and
     * isCdOpen.
     */
    public void setAPGCashDrawer(boolean open) {
        try {
            this.mEloManager.setAPGCashDrawer(open);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Writes the port as its decimal string, so 5555 becomes "5555", and getAdbTcpPort parses it
     * back. There is no range check here, so -1 is written as "-1".
     */
    public void setAdbTcpPort(int port) {
        try {
            this.mEloManager.setSysProperty(PROP_ADB_TCP_PORT, Integer.toString(port));
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setBatteryProfile(int profile) {
        try {
            this.mEloManager.setBatteryProfile(profile);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setBrightness(int num) {
        try {
            this.mEloManager.setBrightness(num);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The parameter named ExtHubType is an int and shadows the enum's name inside this method
     * only; it is passed on unchanged together with the flag.
     */
    public void setBrightnessForCFD(int ExtHubType, boolean enable) {
        try {
            this.mEloManager.setBrightnessForCfd(ExtHubType, enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * All five ints are passed through unchecked.
     */
    public void setBrightnessTimer(int day, int time1, int time2, int val2, int val3) {
        try {
            this.mEloManager.setBrightnessTimer(day, time1, time2, val2, val3);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sends voltage.getVoltage(), so UNKNOW sends -1. A null argument throws NullPointerException,
     * which is caught, and the method returns false.
     */
    public boolean setCdVoltage(CDVoltage voltage) {
        try {
            return this.mEloManager.getCashDrawerProxy().setCdVoltage(voltage.getVoltage());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public void setCecPowerCommandEnabled(boolean enable) {
        try {
            this.mEloManager.setCecPowerCommandEnabled(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setCfdAllPixels(boolean enable) {
    }

    public void setCfdBacklight(boolean enable) {
    }

    public void setCfdBaudrate(int baudrate) {
    }

    public void setCfdOneCharPixels(boolean enable) {
    }

    public void setCfdShiftDisplay(int direction) {
    }

    public void setCfdText(int line, String text) {
    }

    /**
     * Catches only Exception. NoClassDefFoundError or NoSuchMethodError from a missing extension
     * method therefore reaches the caller here, unlike in the other setters.
     */
    public void setDarkThemeActivated(boolean mode) {
        try {
            Log.e(TAG, "vendor elo setDarkThemeActivated activated:" + mode);
            this.mEloManager.setDarkThemeActivated(mode);
        } catch (Exception e2) {
            Log.e(TAG, "vendor elo setDarkThemeActivated e.printStackTrace(): " + e2);
            e2.printStackTrace();
        }
    }

    public void setFakeLocation(double latitude, double longitude) {
        try {
            this.mEloManager.setFakeLocation(latitude, longitude);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * These two take an int pin number and call the manager directly. The pull methods and
     * getGpio(String) take a pin name and go through the GPIO proxy instead.
     */
    public void setGpioDirection(int pinNumber, int direction) {
        try {
            this.mEloManager.setGpioDirection(pinNumber, direction);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setGpioStatus(int pinNumber, boolean status) {
        try {
            this.mEloManager.setGpioStatus(pinNumber, status);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setHandLampEnabled(boolean enable) {
        try {
            Log.d(TAG, "setHandLampEnabled:" + enable);
            this.mEloManager.setHandLampEnabled(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Stores the string as given in the growth limit property; no format check is done here, and
     * the same holds for setHeapSize.
     */
    public void setHeapGrowthLimit(String num) {
        try {
            this.mEloManager.setSysProperty(PROP_HEAP_GROWTH_LIMIT, num);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setHeapSize(String size) {
        try {
            this.mEloManager.setSysProperty(PROP_HEAP_SIZE, size);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setIpBlackList(List<String> ipList) {
        try {
            this.mEloManager.setIpBlackList(ipList);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The int overload. The String overload near the end of the class forwards a remap code given
     * as a string, and both return false on a caught failure.
     */
    public boolean setKeyRemap(String keycode, int remapCode) {
        try {
            return this.mEloManager.setKeyRemap(keycode, remapCode);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public boolean setKeyWakeup(String keycode, boolean enable) {
        try {
            return this.mEloManager.setKeyWakeup(keycode, enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public void setLcdDensity(int density) {
        try {
            this.mEloManager.setLcdDensity(density);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns the manager's int result, or -1 on a caught failure.
     */
    public int setLinkMode_eth(int mode) {
        try {
            return this.mEloManager.setLinkMode_eth(mode);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return -1;
    }

    public void setMacRandomizationSettingPasspointEnabled(String fqdn, boolean enable) {
        try {
            this.mEloManager.setMacRandomizationSettingPasspointEnabled(fqdn, enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setMicMode(int mode) {
        try {
            this.mEloManager.setMicMode(mode);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setNetworkPriority(int priority) {
        try {
            this.mEloManager.setNetworkPriority(priority);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setNfcLedColor(int mode) {
        try {
            this.mEloManager.setNfcLedColor(mode);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setPasspointMeteredOverride(String fqdn, int override) {
        try {
            this.mEloManager.setPasspointMeteredOverride(fqdn, override);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public boolean setPerformanceMode(int mode) {
        try {
            return this.mEloManager.setPerformanceMode(mode);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Sends portType.getPortId(), so DP sends 1 and HDMI sends 2. A null portType throws
     * NullPointerException inside the try, and the method returns false.
     */
    public boolean setPrimaryDisplayPortId(DisplayPort portType) {
        try {
            return this.mEloManager.setPrimaryDisplayPortId(portType.getPortId());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public void setScreenOff() {
        try {
            this.mEloManager.setScreenOff();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The rotation string is passed to the manager unchecked.
     */
    public void setScreenRotation(String rotation) {
        try {
            this.mEloManager.setScreenRotation(rotation);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Writes any property name and value as given. The ADB port and heap setters are fixed-key
     * forms of this same manager call.
     */
    public void setSysProperty(String name, String value) {
        try {
            this.mEloManager.setSysProperty(name, value);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns the proxy's int result after logging it, or -1 on a caught failure.
     */
    public int setTouchGpio(boolean enable) {
        try {
            int ret = this.mEloManager.getGpioProxy().setTouchGpio(enable);
            Log.d(TAG, "[Peripheral Manager] setTouchGpio(" + enable + "): " + ret);
            return ret;
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    public boolean setTouchSoftResetEnabled(boolean enable) {
        try {
            return this.mEloManager.setTouchSoftResetEnabled(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public boolean setTouchThroughMode(boolean enabled) {
        try {
            return this.mEloManager.setTouchThroughMode(enabled);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Before forwarding, a non-null Message with no replyTo gets a Messenger wrapping its own
     * target Handler, so the manager's answer can come back to that Handler. A replyTo the caller
     * set is left alone, and a null msg is passed on as null. mode.getMode() sends -1 for UNKNOW.
     */
    public void setUsbDpConcurrencyMode(DpConcurrencyMode mode, Message msg) {
        try {
            if (!(msg == null || msg.replyTo != null)) {
                msg.replyTo = new Messenger(msg.getTarget());
            }
            this.mEloManager.setUsbDpConcurrencyMode(mode.getMode(), msg);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sends mode.getMode(). A null mode throws NullPointerException, which the catch swallows, so
     * nothing is sent.
     */
    public void setUsbPdPowerMode(UsbPdPowerMode mode) {
        try {
            this.mEloManager.setUsbPdPowerMode(mode.getMode());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setWifiDfsEnabled(boolean enable) {
        try {
            this.mEloManager.setWifiDfsEnabled(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setWifiFrequencyBand(int band) {
        try {
            this.mEloManager.setWifiFrequencyBand(band);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void showCfdFWVersion() {
    }

    /**
     * The switch methods from here to switchUsbDataRole pass their boolean straight to the manager
     * and report nothing back.
     */
    public void switchBcrPowerOnPayment(boolean enable) {
        try {
            this.mEloManager.switchBcrPowerOnPayment(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void switchIT885xAutoOff(boolean enable) {
        try {
            this.mEloManager.switchIT885xAutoOff(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void switchUart(boolean enable) {
        try {
            this.mEloManager.switchUart(enable);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void switchUsbDataRole(boolean device) {
        try {
            this.mEloManager.switchUsbDataRole(device);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * -1 is the handle ttyUSB_open returns on failure, so closing it is skipped without calling
     * the proxy.
     */
    public void ttyUSB_close(int handle) {
        if (handle != -1) {
            try {
                this.mEloManager.getTtyUsbProxy().closeTtyUsb(handle);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns null on a caught failure, not an empty array.
     */
    public String[] ttyUSB_getDevicesList() {
        try {
            return this.mEloManager.getTtyUsbProxy().getTtyUsbDevicesList();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the proxy's handle, or -1 on failure, which the other ttyUSB_ methods treat as "no
     * handle". bps and format are passed through unchanged.
     */
    public int ttyUSB_open(String node, int bps, int format) {
        try {
            return this.mEloManager.getTtyUsbProxy().openTtyUsb(node, bps, format);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * For the -1 handle it returns -1 without calling the proxy, so a read after a failed open
     * gives -1 rather than an exception. Otherwise it returns the proxy's result, or -1 on a
     * caught failure.
     */
    public int ttyUSB_read(int handle, byte[] data) {
        if (handle == -1) {
            return -1;
        }
        try {
            return this.mEloManager.getTtyUsbProxy().readTtyUsb(handle, data);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1;
        }
    }

    /**
     * Skipped entirely for the -1 handle. Otherwise data and length go to the proxy as given, with
     * no check here that length fits the array.
     */
    public void ttyUSB_write(int handle, byte[] data, int length) {
        if (handle != -1) {
            try {
                this.mEloManager.getTtyUsbProxy().writeTtyUsb(handle, data, length);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * A null setting is ignored. Otherwise a fresh Bundle is filled by ProxySetting.fillInBundle,
     * and that Bundle, not the ProxySetting, is what the manager receives.
     */
    public void updateEthernetProxy(ProxySetting setting) {
        if (setting != null) {
            try {
                Bundle bundle = new Bundle();
                setting.fillInBundle(bundle);
                this.mEloManager.updateEthernetProxy(bundle);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public void upgradeSecureProcessorFw() {
        try {
            this.mEloManager.upgradeSecureProcessorFw();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void writePrinter(int handle, byte[] data, int length) {
    }

    public boolean setKeyRemap(String keycode, String remapCode) {
        try {
            return this.mEloManager.setKeyRemap(keycode, remapCode);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * The pin-name overloads drive any named pin through the GPIO proxy with no API level test;
     * the no-argument forms choose the pin themselves.
     */
    public void pullGpioHigh(String pinName) {
        try {
            this.mEloManager.getGpioProxy().pullHighGpio(pinName);
            Log.d(TAG, "[Peripheral Manager] Pull High");
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void pullGpioLow(String pinName) {
        try {
            this.mEloManager.getGpioProxy().pullLowGpio(pinName);
            Log.d(TAG, "[Peripheral Manager] Pull Low");
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The int overload reads through the manager, not the GPIO proxy, and has no API level test;
     * -1 on a caught failure.
     */
    public int getGpio(int pinNumber) {
        try {
            return this.mEloManager.getGpio(pinNumber);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return -1;
    }

    /**
     * Front for the manager's OemLights sub-proxy that checks the light id before each call. Valid
     * ids are 0, 1 and 2, the LIGHT_ID_ values, with LIGHT_ID_COUNT at 3. Each method tests id < 0
     * || id >= 3 with the literal 3, so that bound and LIGHT_ID_COUNT have to change together.
     */
    public class OemLights {
        /**
         * Colors are packed ARGB ints, and with the alpha byte set they come out negative in Java;
         * ARGB_WHITE is -1, with every bit set.
         */
        public static final int ARGB_BLUE = -16776961;
        public static final int ARGB_GREEN = -16711936;
        public static final int ARGB_ORANGE = -47872;
        public static final int ARGB_RED = -65536;
        public static final int ARGB_WHITE = -1;
        /**
         * setFlashing passes its flashingType to the proxy unchecked, so nothing here limits it to
         * these three values.
         */
        public static final int LIGHT_FLASH_HARDWARE = 2;
        public static final int LIGHT_FLASH_NONE = 0;
        public static final int LIGHT_FLASH_TIMED = 1;
        public static final int LIGHT_ID_COUNT = 3;
        public static final int LIGHT_ID_FUNCTION = 1;
        public static final int LIGHT_ID_INDCATION = 2;
        public static final int LIGHT_ID_POWER = 0;
        /**
         * Sub-proxy fetched once in the constructor. If that fetch failed it is null, and each
         * call then throws NullPointerException inside its try and falls back.
         */
        private ELOPeripheralManager.OemLights mOemLightsProxy = null;
        private ELOPeripheralManager mService = null;

        public OemLights(ELOPeripheralManager manager) {
            try {
                Log.i(EloPeripheralManager.TAG, "====  new OemLights()  ====");
                this.mService = manager;
                this.mOemLightsProxy = manager.getOemLightsManager();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Out-of-range ids return false without reaching the proxy; for example, both 3 and -1 are
         * rejected.
         */
        public boolean lightExist(int id) {
            if (id < 0 || id >= 3) {
                return false;
            }
            try {
                return this.mOemLightsProxy.lightExist(id);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }

        /**
         * An out-of-range id is logged as an error, and the call returns without reaching the
         * proxy.
         */
        public void pulse(int id) {
            try {
                if (id < 0 || id >= 3) {
                    Log.e(EloPeripheralManager.TAG, "OemLights pulse with invalid oem light id:" + id);
                } else {
                    this.mOemLightsProxy.pulse(id);
                }
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public void setColor(int id, int color) {
            try {
                if (id < 0 || id >= 3) {
                    Log.e(EloPeripheralManager.TAG, "OemLights setColor with invalid oem light id:" + id);
                } else {
                    this.mOemLightsProxy.setColor(id, color);
                }
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Only the id is checked. The color, the on and off times, and flashingType go to the
         * proxy unchecked.
         */
        public void setFlashing(int id, int color, int onTime, int offTime, int flashingType) {
            try {
                if (id < 0 || id >= 3) {
                    Log.e(EloPeripheralManager.TAG, "OemLights setFlashing with invalid oem light id:" + id);
                } else {
                    this.mOemLightsProxy.setFlashing(id, color, onTime, offTime, flashingType);
                }
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public void turnOff(int id) {
            try {
                if (id < 0 || id >= 3) {
                    Log.e(EloPeripheralManager.TAG, "OemLights turnOff with invalid oem light id:" + id);
                } else {
                    this.mOemLightsProxy.turnOff(id);
                }
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Overload that adds a color and an on time; the id check is the same as in the other
         * methods.
         */
        public void pulse(int id, int color, int on_duration) {
            try {
                if (id < 0 || id >= 3) {
                    Log.e(EloPeripheralManager.TAG, "OemLights pulse with invalid oem light id:" + id);
                } else {
                    this.mOemLightsProxy.pulse(id, color, on_duration);
                }
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Front for the manager's PoE sub-proxy covering feature switches, power budget readings, and
     * PoE brightness and volume settings. Apart from the proxy reference it keeps no state of its
     * own.
     */
    public class PoE {
        /**
         * Feature ids span 1 to POE_FEATURE_MAX, 14. enableFeature, isFeatureEnabled and
         * getPowerForFeature pass an id through unchecked.
         */
        public static final int POE_FEATURE_BASE = 6;
        public static final int POE_FEATURE_BRIGHTNESS = 11;
        public static final int POE_FEATURE_BT = 7;
        public static final int POE_FEATURE_GPIO_OUT = 9;
        public static final int POE_FEATURE_HDMI_OUTPUT = 10;
        public static final int POE_FEATURE_MAX = 14;
        public static final int POE_FEATURE_RESTRICT_BRIGHTNESS = 13;
        public static final int POE_FEATURE_RESTRICT_VOLUME = 14;
        public static final int POE_FEATURE_USB_PORT1 = 1;
        public static final int POE_FEATURE_USB_PORT2 = 2;
        public static final int POE_FEATURE_USB_PORT3 = 3;
        public static final int POE_FEATURE_USB_PORT4 = 4;
        public static final int POE_FEATURE_USB_PORT5 = 5;
        public static final int POE_FEATURE_USB_PORT6 = 6;
        public static final int POE_FEATURE_VOLUME = 12;
        public static final int POE_FEATURE_WIFI = 8;
        private ELOPeripheralManager.PoE mPoeProxy = null;
        private ELOPeripheralManager mService = null;

        public PoE(ELOPeripheralManager manager) {
            try {
                Log.i(EloPeripheralManager.TAG, "====  new PoE()  ====");
                this.mService = manager;
                this.mPoeProxy = manager.getPoeCtl();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Returns false both when the proxy reports false and when a failure is caught.
         */
        public boolean enableFeature(int id, boolean enable) {
            try {
                return this.mPoeProxy.enableFeature(id, enable);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return false;
        }

        public int getBrightnessForPoe() {
            try {
                return this.mPoeProxy.getBrightnessForPoe();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        /**
         * The float power readings from here on return 0.0f on failure, so a zero reading and a
         * failed call look the same.
         */
        public float getMaxPowerCapacity() {
            try {
                return this.mPoeProxy.getMaxPowerCapacity();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return 0.0f;
            } catch (Exception e2) {
                e2.printStackTrace();
                return 0.0f;
            }
        }

        public float getPoeLinkPower() {
            try {
                return this.mPoeProxy.getPoeLinkPower();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return 0.0f;
            } catch (Exception e2) {
                e2.printStackTrace();
                return 0.0f;
            }
        }

        public float getPowerForFeature(int fid) {
            try {
                return this.mPoeProxy.getPowerForFeature(fid);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return 0.0f;
            } catch (Exception e2) {
                e2.printStackTrace();
                return 0.0f;
            }
        }

        public int getStreamVolumeForPoe(int type) {
            try {
                return this.mPoeProxy.getStreamVolumeForPoe(type);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        public float getUserAvailablePower() {
            try {
                return this.mPoeProxy.getUserAvailablePower();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return 0.0f;
            } catch (Exception e2) {
                e2.printStackTrace();
                return 0.0f;
            }
        }

        public float getUserMaxPower() {
            try {
                return this.mPoeProxy.getUserMaxPower();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return 0.0f;
            } catch (Exception e2) {
                e2.printStackTrace();
                return 0.0f;
            }
        }

        public int getVolumeRatioForPoe() {
            try {
                return this.mPoeProxy.getVolumeRatioForPoe();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        public boolean isFeatureEnabled(int id) {
            try {
                return this.mPoeProxy.isFeatureEnabled(id);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }

        public boolean isPoeOn() {
            try {
                return this.mPoeProxy.isPoeOn();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }

        public boolean isPoeSystemReady() {
            try {
                return this.mPoeProxy.isPoeSystemReady();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }

        /**
         * Hands the Bundle to the proxy as given; a null Bundle is not checked here.
         */
        public void restorePoeSettings(Bundle settings) {
            try {
                this.mPoeProxy.restorePoeSettings(settings);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public boolean setBrightnessForPoe(int mode) {
            try {
                return this.mPoeProxy.setBrightnessForPoe(mode);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }

        public boolean setVolumeRatioForPoe(int ratio) {
            try {
                return this.mPoeProxy.setVolumeRatioForPoe(ratio);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Front for the manager's external USB sub-proxy covering hub ports, the hub list, firmware
     * and MCU information, stand ports and hub CFD brightness. The UsbPortSwitcher methods take a
     * subsystem number, and the shorter overloads fix it to 1.
     */
    public class ExtUsbPort implements UsbPortSwitcher {
        public static final String ACTION_EXT_USB_HUB_STATE = "oem.hardware.usb.action.EXT_HUB_STATE";
        /**
         * These hub device ids equal the ExtHubType ids 2 to 6, from POS_HUB through FLIP_STAND.
         */
        public static final int EXT_DEV_FLIP_STAND = 6;
        public static final int EXT_DEV_IO_HUB = 3;
        public static final int EXT_DEV_POS_HUB = 2;
        public static final int EXT_DEV_POS_STAND_CFD = 4;
        public static final int EXT_DEV_POS_STAND_NO_CFD = 5;
        public static final int EXT_HUB_MCU_VERSION_INVALID = 0;
        public static final int EXT_HUB_PCBA_ID_INVALID = 0;
        public static final int EXT_HUB_REPLY_FAIL = 0;
        public static final int EXT_HUB_REPLY_SUCCESS = 1;
        /**
         * User port ids are 1-based and run from 1 to MAX_EXT_USB_PORT, 7.
         */
        public static final int EXT_USER_USB_PORT1 = 1;
        public static final int EXT_USER_USB_PORT2 = 2;
        public static final int EXT_USER_USB_PORT3 = 3;
        public static final int EXT_USER_USB_PORT4 = 4;
        public static final int EXT_USER_USB_PORT5 = 5;
        public static final int EXT_USER_USB_PORT6 = 6;
        public static final int EXT_USER_USB_PORT7 = 7;
        public static final String HUB_NAME = "device";
        public static final String HUB_TYPE = "type";
        public static final int MAX_EXT_USB_PORT = 7;
        public static final int PCBA_ID_FRANCO = 8388608;
        public static final int PCBA_ID_Z20S = 256;
        public static final int PCBA_ID_Z20S_COMPATIBLE = 4096;
        public static final int PCBA_ID_Z20_GEN2_10 = 4096;
        public static final int PCBA_ID_Z20_GEN2_15 = 65536;
        public static final int PCBA_ID_Z21 = 65536;
        public static final int PCBA_ID_Z30S = 16384;
        public static final int PCBA_ID_Z30_GEN2_10_NO_CFD = 16384;
        public static final int PCBA_ID_Z30_GEN2_10_WITH_CFD = 32768;
        public static final int PCBA_ID_Z30_GEN2_15_NO_CFD = 262144;
        public static final int PCBA_ID_Z30_GEN2_15_WITH_CFD = 524288;
        public static final int PCBA_ID_Z31_NO_CFD = 1;
        public static final int PCBA_ID_Z31_WITH_CFD = 2;
        public static final String USB_CONNECTED = "connected";
        private ELOPeripheralManager.ExtUsbPort mExtUsbPortProxy = null;
        private ELOPeripheralManager mService = null;

        public ExtUsbPort(ELOPeripheralManager manager) {
            try {
                Log.i(EloPeripheralManager.TAG, "====  new ExtUsbPortControl()  ====");
                this.mService = manager;
                this.mExtUsbPortProxy = manager.getExtUsbPortCtl();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * The convenience overloads fix subsystem to 1 and call the UsbPortSwitcher method of the
         * same name, which fills in replyTo and forwards.
         */
        public void enableAllUsbPorts(boolean enable, Message msg) {
            try {
                enableAllUsbPorts(enable, 1, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public void enableDisableUsbPortList(int[] portList, boolean[] enable, Message msg) {
            try {
                enableDisableUsbPortList(portList, enable, 1, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public void enableUsbPort(int portID, boolean enable, Message msg) {
            try {
                enableUsbPort(portID, enable, 1, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public boolean[] getUsbPortStatus() {
            try {
                return getUsbPortStatus(1);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        public boolean isUsbPortEnabled(int portID) {
            try {
                return isUsbPortEnabled(portID, 1);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }

        @Override // com.brivetor.android.extension.usb.UsbPortSwitcher
        public void enableAllUsbPorts(boolean enable, int subsystem, Message msg) {
            try {
                // Follows the same replyTo rule as setUsbDpConcurrencyMode: only a non-null msg
                // without a replyTo gets one.
                if (!(msg == null || msg.replyTo != null)) {
                    msg.replyTo = new Messenger(msg.getTarget());
                }
                this.mExtUsbPortProxy.enableAllUsbPorts(enable, subsystem, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override // com.brivetor.android.extension.usb.UsbPortSwitcher
        public void enableDisableUsbPortList(int[] portList, boolean[] enable, int subsystem, Message msg) {
            try {
                if (!(msg == null || msg.replyTo != null)) {
                    msg.replyTo = new Messenger(msg.getTarget());
                }
                this.mExtUsbPortProxy.enableDisableUsbPortList(portList, enable, subsystem, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override // com.brivetor.android.extension.usb.UsbPortSwitcher
        public void enableUsbPort(int portID, boolean enable, int subsystem, Message msg) {
            try {
                if (!(msg == null || msg.replyTo != null)) {
                    msg.replyTo = new Messenger(msg.getTarget());
                }
                this.mExtUsbPortProxy.enableUsbPort(portID, enable, subsystem, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Returns null on a caught failure; the array's length and port indexing come from the
         * proxy.
         */
        @Override // com.brivetor.android.extension.usb.UsbPortSwitcher
        public boolean[] getUsbPortStatus(int subsystem) {
            try {
                return this.mExtUsbPortProxy.getUsbPortStatus(subsystem);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        @Override // com.brivetor.android.extension.usb.UsbPortSwitcher
        public boolean isUsbPortEnabled(int portID, int subsystem) {
            try {
                return this.mExtUsbPortProxy.isUsbPortEnabled(portID, subsystem);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }

        /**
         * Returns the proxy's int result, or -1 on a caught failure.
         */
        public int enableExtTouch(boolean enable) {
            try {
                return this.mExtUsbPortProxy.enableExtTouch(enable);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        /**
         * Both 24 V methods return the proxy's int, or -1 on a caught failure.
         */
        public int pusb24vGet() {
            try {
                return this.mExtUsbPortProxy.pusb24vGet();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        public int pusb24vSet(boolean enabled) {
            try {
                return this.mExtUsbPortProxy.pusb24vSet(enabled);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        /**
         * Returns null on a caught failure, not an empty array.
         */
        public int[] getAvailableExtHubList() {
            try {
                return this.mExtUsbPortProxy.getAvailableExtHubList();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        public int getBrightnessForCFD() {
            try {
                return this.mExtUsbPortProxy.getExtHubCFDBrightness();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        /**
         * Looks only at the first hub id: a list of {4, 2} gives POS_STAND_CFD, and the 2 is
         * ignored. A null or empty list gives UNKNOW, and a caught failure gives null.
         */
        public ExtHubType getConnectedExtHub() {
            try {
                int[] extHubList = this.mExtUsbPortProxy.getAvailableExtHubList();
                if (extHubList == null || extHubList.length <= 0) {
                    return ExtHubType.UNKNOW;
                }
                return ExtHubType.fromInteger(extHubList[0]);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        /**
         * Returns null on a caught failure.
         */
        public Bundle getFirmwareVersion() {
            try {
                return this.mExtUsbPortProxy.getFirmwareVersion();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        public int getMCUVersion() {
            try {
                return this.mExtUsbPortProxy.getMCUVersion();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        /**
         * The PCBA ID comes back as a String, and "" on a caught failure.
         */
        public String getPCBAID() {
            try {
                return this.mExtUsbPortProxy.getPCBAID();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return "";
            } catch (Exception e2) {
                e2.printStackTrace();
                return "";
            }
        }

        public String getPortAIt8855FwVersion() {
            try {
                return this.mExtUsbPortProxy.getPortAIt8855FwVersion();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return "";
            } catch (Exception e2) {
                e2.printStackTrace();
                return "";
            }
        }

        public String getPortBIt8855FwVersion() {
            try {
                return this.mExtUsbPortProxy.getPortBIt8855FwVersion();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return "";
            } catch (Exception e2) {
                e2.printStackTrace();
                return "";
            }
        }

        public String getPortCLt7911dFwVersion() {
            try {
                return this.mExtUsbPortProxy.getPortCLt7911dFwVersion();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return "";
            } catch (Exception e2) {
                e2.printStackTrace();
                return "";
            }
        }

        /**
         * Returns the stand port status as an int, or -1 on a caught failure; setStandPortStatus
         * takes a boolean for the same port.
         */
        public int getStandPortStatus(int port) {
            try {
                return this.mExtUsbPortProxy.getStandPortStatus(port);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        /**
         * Sets the hub-level CFD brightness through the sub-proxy. The outer setBrightnessForCFD
         * goes to the manager with a hub type and a flag instead.
         */
        public void setBrightnessForCFD(int mode) {
            try {
                this.mExtUsbPortProxy.setExtHubCFDBrightness(mode);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public void setStandPortStatus(int port, boolean stat) {
            try {
                this.mExtUsbPortProxy.setStandPortStatus(port, stat);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Front for the manager's external LED sub-proxy: an enable flag, a color, and per-port power.
     */
    public class ExtLed {
        public static final int EXT_LED_COLOR_BLUE = 3;
        public static final int EXT_LED_COLOR_GREEN = 2;
        public static final int EXT_LED_COLOR_RED = 1;
        /**
         * The port masks are single bits, so ports combine with |: MASK_PORT_GPIO | MASK_USB_PORT2
         * = 1 | 4 = 5, and setPower passes the combined mask on unchanged.
         */
        public static final int MASK_PORT_GPIO = 1;
        public static final int MASK_USB_PORT1 = 2;
        public static final int MASK_USB_PORT2 = 4;
        public static final int MASK_USB_PORT3 = 8;
        public static final int MASK_USB_PORT4 = 16;
        public static final int MASK_USB_PORT5 = 32;
        public static final int MASK_USB_PORT6 = 64;
        public static final int PORT_STATUS_OFF = 0;
        public static final int PORT_STATUS_ON = 1;
        private ELOPeripheralManager.ExtLed mExtLedProxy = null;
        private ELOPeripheralManager mService = null;

        public ExtLed(ELOPeripheralManager manager) {
            try {
                Log.i(EloPeripheralManager.TAG, "====  new ExtLed()  ====");
                this.mService = manager;
                this.mExtLedProxy = manager.getExtLedCtl();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public void enableSlk(boolean enable) {
            try {
                this.mExtLedProxy.enableSlk(enable);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public boolean isEnabled() {
            try {
                return this.mExtLedProxy.isEnabled();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }

        public void setColor(int color, int status) {
            try {
                this.mExtLedProxy.setColor(color, status);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Fills in replyTo the same way as the USB methods, then passes the mask, status and msg
         * to the proxy.
         */
        public void setPower(int portMask, int status, Message msg) {
            try {
                if (!(msg == null || msg.replyTo != null)) {
                    msg.replyTo = new Messenger(msg.getTarget());
                }
                this.mExtLedProxy.setPower(portMask, status, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Front for the manager's built-in USB port sub-proxy, with the same UsbPortSwitcher methods
     * and subsystem-1 overloads as ExtUsbPort.
     */
    public class UsbPort implements UsbPortSwitcher {
        /**
         * Port ids are 1-based and run from 1 to MAX_USB_PORT, 7.
         */
        public static final int MAX_USB_BOOST_MODE = 3;
        public static final int MAX_USB_PORT = 7;
        public static final int USB_BOOST_MODE_HIGH = 3;
        public static final int USB_BOOST_MODE_LOW = 1;
        public static final int USB_BOOST_MODE_MEDIUM = 2;
        public static final int USB_BOOST_MODE_NONE = 0;
        public static final int USER_USB_PORT1 = 1;
        public static final int USER_USB_PORT2 = 2;
        public static final int USER_USB_PORT3 = 3;
        public static final int USER_USB_PORT4 = 4;
        public static final int USER_USB_PORT5 = 5;
        public static final int USER_USB_PORT6 = 6;
        public static final int USER_USB_PORT7 = 7;
        private ELOPeripheralManager mService;
        private ELOPeripheralManager.UsbPort mUsbPortProxy = null;

        public UsbPort(ELOPeripheralManager manager) {
            this.mService = null;
            try {
                Log.i(EloPeripheralManager.TAG, "====  new UsbPort()  ====");
                this.mService = manager;
                this.mUsbPortProxy = manager.getUsbPortCtl();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public boolean[] getUsbPortStatus() {
            try {
                return getUsbPortStatus(1);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        public boolean isUsbPortEnabled(int portID) {
            try {
                return isUsbPortEnabled(portID, 1);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }

        /**
         * This Message overload forwards msg without the replyTo step the enable methods apply, so
         * any replyTo must already be set by the caller.
         */
        public boolean[] getUsbPortStatus(int subsystem, Message msg) {
            try {
                return this.mUsbPortProxy.getUsbPortStatus(subsystem, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        public int getUsbBoostMode() {
            return 0;
        }

        @Deprecated
        public void setUsbBoostMode(int mode, Message msg) {
        }

        public void enableAllUsbPorts(boolean enable, Message msg) {
            try {
                enableAllUsbPorts(enable, 1, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public void enableDisableUsbPortList(int[] portList, boolean[] enable, Message msg) {
            try {
                enableDisableUsbPortList(portList, enable, 1, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public void enableUsbPort(int portID, boolean enable, Message msg) {
            try {
                enableUsbPort(portID, enable, 1, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Same replyTo handling as ExtUsbPort before the call reaches the built-in USB sub-proxy.
         */
        @Override // com.brivetor.android.extension.usb.UsbPortSwitcher
        public void enableAllUsbPorts(boolean enable, int subsystem, Message msg) {
            try {
                if (!(msg == null || msg.replyTo != null)) {
                    msg.replyTo = new Messenger(msg.getTarget());
                }
                this.mUsbPortProxy.enableAllUsbPorts(enable, subsystem, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override // com.brivetor.android.extension.usb.UsbPortSwitcher
        public void enableDisableUsbPortList(int[] portList, boolean[] enable, int subsystem, Message msg) {
            try {
                if (!(msg == null || msg.replyTo != null)) {
                    msg.replyTo = new Messenger(msg.getTarget());
                }
                this.mUsbPortProxy.enableDisableUsbPortList(portList, enable, subsystem, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override // com.brivetor.android.extension.usb.UsbPortSwitcher
        public void enableUsbPort(int portID, boolean enable, int subsystem, Message msg) {
            try {
                if (!(msg == null || msg.replyTo != null)) {
                    msg.replyTo = new Messenger(msg.getTarget());
                }
                this.mUsbPortProxy.enableUsbPort(portID, enable, subsystem, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override // com.brivetor.android.extension.usb.UsbPortSwitcher
        public boolean[] getUsbPortStatus(int subsystem) {
            try {
                return this.mUsbPortProxy.getUsbPortStatus(subsystem);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }

        @Override // com.brivetor.android.extension.usb.UsbPortSwitcher
        public boolean isUsbPortEnabled(int portID, int subsystem) {
            try {
                return this.mUsbPortProxy.isUsbPortEnabled(portID, subsystem);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Front for the manager's Ethernet link mode sub-proxy. It reads duplex, mode, speed and
     * availability, and sets the link mode with an optional reply Message.
     */
    public class EthernetLinkMode {
        public static final String ETH_DUPLEX_FULL = "full";
        public static final String ETH_DUPLEX_HALF = "half";
        public static final String ETH_DUPLEX_UNKNOWN = "unknown";
        /**
         * Link modes run from 0 to ETH_LINK_MODE_MAX, 5, with 0 as auto. getLinkMode's failure
         * value, -1, equals ETH_LINK_MODE_UNKNOWN, so a caller sees the same value for an unknown
         * mode and a failed call.
         */
        public static final int ETH_LINK_MODE_1000M_FULL = 5;
        public static final int ETH_LINK_MODE_100M_FULL = 4;
        public static final int ETH_LINK_MODE_100M_HALF = 3;
        public static final int ETH_LINK_MODE_10M_FULL = 2;
        public static final int ETH_LINK_MODE_10M_HALF = 1;
        public static final int ETH_LINK_MODE_AUTO = 0;
        public static final int ETH_LINK_MODE_MAX = 5;
        public static final int ETH_LINK_MODE_UNKNOWN = -1;
        /**
         * getLinkSpeed's failure value, -1, likewise equals ETH_SPEED_UNKNOWN.
         */
        public static final int ETH_SPEED_10 = 10;
        public static final int ETH_SPEED_100 = 100;
        public static final int ETH_SPEED_1000 = 1000;
        public static final int ETH_SPEED_UNKNOWN = -1;
        private ELOPeripheralManager.EthernetLinkMode mEthernetLinkModeCtl = null;
        private ELOPeripheralManager mService = null;

        public EthernetLinkMode(ELOPeripheralManager manager) {
            try {
                this.mService = manager;
                // The sub-proxy comes from the manager method named geEthernetLinkModeCtl. A
                // failure leaves it null, and every method then falls back.
                this.mEthernetLinkModeCtl = manager.geEthernetLinkModeCtl();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * Returns "" on a caught failure, which is not ETH_DUPLEX_UNKNOWN ("unknown"), so a caller
         * has to check for both.
         */
        public String getLinkDuplex() {
            try {
                return this.mEthernetLinkModeCtl.getLinkDuplex();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return "";
            } catch (Exception e2) {
                e2.printStackTrace();
                return "";
            }
        }

        public int getLinkMode() {
            try {
                return this.mEthernetLinkModeCtl.getLinkMode();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        public int getLinkSpeed() {
            try {
                return this.mEthernetLinkModeCtl.getLinkSpeed();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return -1;
            }
        }

        public boolean isEthAvailable() {
            try {
                return this.mEthernetLinkModeCtl.isEthAvailable();
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
                return false;
            } catch (Exception e2) {
                e2.printStackTrace();
                return false;
            }
        }

        /**
         * Applies the same replyTo step as the USB methods. mode is passed unchecked, so a value
         * above ETH_LINK_MODE_MAX still reaches the proxy.
         */
        public void setLinkMode(int mode, Message msg) {
            try {
                if (!(msg == null || msg.replyTo != null)) {
                    msg.replyTo = new Messenger(msg.getTarget());
                }
                this.mEthernetLinkModeCtl.setLinkMode(mode, msg);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
