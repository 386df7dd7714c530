// Stand-in for the Zebra Scanner Control SDK, which is not served: the SDK's constants.
// Only the members the callers use.
package com.zebra.scannercontrol;

public final class DCSSDKDefs {
    private DCSSDKDefs() {
    }

    public enum DCSSDK_MODE {
        DCSSDK_OPMODE_SNAPI
    }

    public enum DCSSDK_EVENT {
        DCSSDK_EVENT_BARCODE(1),
        DCSSDK_EVENT_SCANNER_APPEARANCE(8),
        DCSSDK_EVENT_SCANNER_DISAPPEARANCE(16),
        DCSSDK_EVENT_SESSION_ESTABLISHMENT(32),
        DCSSDK_EVENT_SESSION_TERMINATION(64);

        public final int value;

        DCSSDK_EVENT(int value) {
            this.value = value;
        }
    }

    public enum DCSSDK_COMMAND_OPCODE {
        DCSSDK_SET_ACTION,
        DCSSDK_UPDATE_FIRMWARE,
        DCSSDK_START_NEW_FIRMWARE,
        DCSSDK_LOAD_CONFIGURATION
    }

    public enum DCSSDK_RESULT {
        DCSSDK_RESULT_SUCCESS,
        DCSSDK_RESULT_FAILURE
    }
}
