// Stand-in for the Elo platform's DDC/CI extension (com.brivetor.android.extension.ddcci), which is not
// served and has no copy in the tree: it plays a panel that answers DDC/CI with VCP values kept in memory
// (brightness 0x10 and contrast 0x12, 0-100). Only the members the gen5 DdcciManager calls.
package com.brivetor.android.extension.ddcci;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class DdcciManager {
    private static final int CMD_GET_VCP = 0x01;
    private static final int CMD_GET_VCP_REPLY = 0x02;
    private static final int CMD_SET_VCP = 0x03;
    private static final int CMD_SAVE_SETTING = 0x0C;
    private static final int VCP_BRIGHTNESS = 0x10;
    private static final int VCP_CONTRAST = 0x12;
    private static final int MAX_VALUE = 100;

    private static DdcciManager instance;
    private final Map<Integer, Integer> current = new HashMap<>();
    private final Map<Integer, Integer> saved = new HashMap<>();

    private DdcciManager() {
        current.put(VCP_BRIGHTNESS, 80);
        current.put(VCP_CONTRAST, 50);
        saved.putAll(current);
    }

    public static synchronized DdcciManager getInstance(Context context) {
        if (instance == null) {
            instance = new DdcciManager();
        }
        return instance;
    }

    public boolean isAvailable() {
        return true;
    }

    public int getBrightness() {
        return current.get(VCP_BRIGHTNESS);
    }

    public int getContrast() {
        return current.get(VCP_CONTRAST);
    }

    public boolean setBrightness(int value) {
        return setVcpFeature(VCP_BRIGHTNESS, value);
    }

    public boolean setContrast(int value) {
        return setVcpFeature(VCP_CONTRAST, value);
    }

    /**
     * Only the VCP codes the panel knows take a value, and only within 0..100.
     */
    public synchronized boolean setVcpFeature(int vcpCode, int value) {
        if (!current.containsKey(vcpCode) || value < 0 || value > MAX_VALUE) {
            return false;
        }
        current.put(vcpCode, value);
        return true;
    }

    /**
     * An unknown VCP code gives an empty bundle.
     */
    public synchronized Bundle getVcpFeatureBundle(int vcpCode) {
        Bundle bundle = new Bundle();
        if (current.containsKey(vcpCode)) {
            bundle.putInt("vcp_code", vcpCode);
            bundle.putInt("type", 0);
            bundle.putInt("max_value", MAX_VALUE);
            bundle.putInt("current_value", current.get(vcpCode));
        }
        return bundle;
    }

    public synchronized boolean saveCurrentSettings() {
        saved.putAll(current);
        return true;
    }

    /**
     * Get VCP: bytes = {code}; the reply is {0x02, result (0 ok, 1 unsupported), code, type,
     * max high, max low, current high, current low}. Any other command gives null.
     */
    public synchronized byte[] runRawCmdAndReply(int cmdId, byte[] bytes) {
        if (cmdId != CMD_GET_VCP || bytes == null || bytes.length < 1) {
            return null;
        }
        int code = bytes[0] & 0xFF;
        Integer value = current.get(code);
        int cur = value == null ? 0 : value;
        int max = value == null ? 0 : MAX_VALUE;
        return new byte[] {(byte) CMD_GET_VCP_REPLY, (byte) (value == null ? 1 : 0), (byte) code, 0,
                (byte) (max >> 8), (byte) max, (byte) (cur >> 8), (byte) cur};
    }

    /**
     * Set VCP: bytes = {code, value high, value low}; Save Settings takes no bytes.
     */
    public boolean runRawCmdWithoutReply(int cmdId, byte[] bytes) {
        if (cmdId == CMD_SAVE_SETTING) {
            return saveCurrentSettings();
        }
        if (cmdId != CMD_SET_VCP || bytes == null || bytes.length < 3) {
            return false;
        }
        return setVcpFeature(bytes[0] & 0xFF, ((bytes[1] & 0xFF) << 8) | (bytes[2] & 0xFF));
    }
}
