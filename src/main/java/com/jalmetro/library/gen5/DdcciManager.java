package com.jalmetro.library.gen5;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Every call falls back to a fixed value (-1, null or false) instead of throwing. Callers must
 * check the return value, because no exception reaches them.
 */
public final class DdcciManager {

    private static final String TAG = "DdcciManager";
    
    /**
     * -1 cannot clash with a real command, since every named command fits in one unsigned byte
     * (0x01 to 0xF3).
     */
    public static final int DDC_CI_CMD_INVALID = -1;
    public static final int DDC_CI_CMD_GET_VCP = 0x01;
    public static final int DDC_CI_CMD_GET_VCP_REPLY = 0x02;
    public static final int DDC_CI_CMD_SET_VCP = 0x03;
    public static final int DDC_CI_CMD_VCP_RESET = 0x09;
    public static final int DDC_CI_CMD_TIMING_REQ = 0x07;
    public static final int DDC_CI_CMD_CAP_REQ = 0xF3;
    public static final int DDC_CI_CMD_CAP_REPLY = 0xE3;
    public static final int DDC_CI_CMD_SAVE_SETTING = 0x0C;

    public static final int DDC_CI_VCP_CODE_INVALID = -1;

    public static final int VCP_CODE_BRIGHTNESS = 0x10;
    public static final int VCP_CODE_CONTRAST = 0x12;
    public static final int VCP_CODE_SELECT_COLOR_PRESET = 0x14;
    private static final int VCP_CODE_FACTORY_RESTORE = 0x04;
    private static final int VCP_CODE_FACTORY_RESTORE_BRIGHTNESS_CONTRAST = 0x05;

    public static final int DDC_CI_VCP_VALUE_INVALID = -1;

    /**
     * Color temperature representation for value equals 0x01
     */
    public static final int COLOR_TEMPERATURE_PRESETS_RGB = 0x01;
    /**
     * Color temperature representation for value equals 0x02
     */
    public static final int COLOR_TEMPERATURE_PRESETS_NATIVE = 0x02;
    /**
     * Color temperature representation for value equals 0x03
     */
    public static final int COLOR_TEMPERATURE_PRESETS_4000K = 0x03;
    /**
     * Color temperature representation for value equals 0x04
     */
    public static final int COLOR_TEMPERATURE_PRESETS_5000K = 0x04;
    /**
     * Color temperature representation for value equals 0x05
     */
    public static final int COLOR_TEMPERATURE_PRESETS_6500K = 0x05;
    /**
     * Color temperature representation for value equals 0x06
     */
    public static final int COLOR_TEMPERATURE_PRESETS_7500K = 0x06;
    /**
     * Color temperature representation for value equals 0x07
     */
    public static final int COLOR_TEMPERATURE_PRESETS_8200K = 0x07;
    /**
     * Color temperature representation for value equals 0x08
     */
    public static final int COLOR_TEMPERATURE_PRESETS_9300K = 0x08;
 

    Context mContext;
    /**
     * Stays null when the extension class cannot be loaded or getInstance returns null. Every
     * method checks it before use.
     */
    com.brivetor.android.extension.ddcci.DdcciManager mService;

    /**
     * Constructor
     * @param context  Application context
     */
    public DdcciManager(Context context) {
        // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch.
        // Construction therefore never fails; an unsupported device just leaves mService null.
        try {
            mContext = context;
            mService = com.brivetor.android.extension.ddcci.DdcciManager.getInstance(context);
            if (mService == null) {
                Log.e(TAG, "Get DDDCI service fail, current device not support DDCCI");
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     *
     * @return Return current brightness level
     */
    public int getBrightness() {
        // -1 comes back both when there is no service and when the call throws, so callers cannot
        // tell those cases apart.
        int brightness = -1;
        try {
            if (mService !=null) {
                brightness = mService.getBrightness();
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     *
     * @return Return current contrast level
     */
    public int getContrast() {
        int contrast = -1;
        try {
            if (mService !=null) {
                contrast = mService.getContrast();
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contrast;
    }

    /**
     *
     * Get VCP feature report by vcpCode
     *
     * @param vcpCode vcp code to be got
     * @return return VCP feature report pack
     */
    public VCPFeature getVcpFeature(int vcpCode) {
        try {
            if (mService != null) {
                Bundle bundle = mService.getVcpFeatureBundle(vcpCode);
                // An empty bundle is treated like a null one: the caller gets null rather than a
                // VCPFeature with no fields.
                if(bundle != null && !bundle.isEmpty())
                    return new VCPFeature(bundle);
                else
                    Log.d(TAG, "getVcpFeature returning null because DDC/CI is unavailable");
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * @return support ddc/ci command or not
     */
    public boolean isAvailable() {
        try {
            if (mService != null) {
                // A service that exists but throws here also reports false.
                return mService.isAvailable();
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns null when there is no service or the call throws, so a null reply does not show
     * which of the two happened.
     */
    public byte[] runRawCmdAndReply(int cmdId, byte[] bytes) {
        try {
            if (mService != null) {
                return mService.runRawCmdAndReply(cmdId, bytes);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * false covers three cases: no service, an exception, or the service itself reporting failure.
     */
    public boolean runRawCmdWithoutReply(int cmdId, byte[] bytes) {
        try {
            if (mService != null) {
                return mService.runRawCmdWithoutReply(cmdId, bytes);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean saveCurrentSettings() {
        try {
            if (mService != null) {
                return mService.saveCurrentSettings();
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set brightness
     *
     * @param value Brightness value which set to panel
     * @return Set Successfully or fail
     */
    public boolean setBrightness(int value) {
        try {
            if (mService != null) {
                return mService.setBrightness(value);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set contrast
     *
     * @param value Contrast value which set to panel
     * @return Set Successfully or fail
     */
    public boolean setContrast(int value) {
        try {
            if (mService != null) {
                return mService.setContrast(value);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set VCP feature
     *
     * @param vcpCode vcp code
     * @param value vcp code's value
     * @return Set Successfully or fail
     */
    public boolean setVCPFeature(int vcpCode, int value) {
        try {
            if (mService != null) {
                return mService.setVcpFeature(vcpCode, value);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
