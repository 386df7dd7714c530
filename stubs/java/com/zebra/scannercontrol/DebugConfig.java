// Stand-in for the Zebra Scanner Control SDK, which is not served: its debug log switch.
package com.zebra.scannercontrol;

import android.util.Log;

public final class DebugConfig {
    public enum DEBUG_TYPE {
        TYPE_DEBUG
    }

    private DebugConfig() {
    }

    public static void logAsMessage(DEBUG_TYPE type, String tag, String message) {
        Log.d(tag, type + ": " + message);
    }
}
