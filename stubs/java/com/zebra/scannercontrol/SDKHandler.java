// Stand-in for the Zebra Scanner Control SDK, which is not served: the handler the app drives.
// Only the members the callers use. It plays one scanner attached over USB (SNAPI); deliver(String)
// plays a scan on it, handed to each handler's delegate that holds a session and subscribed to barcodes.
package com.zebra.scannercontrol;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SDKHandler {
    private static final List<SDKHandler> HANDLERS = new ArrayList<>();
    private static final DCSScannerInfo SCANNER = new DCSScannerInfo(1, "DS2208", "DS2208-SR00006ZZWW");
    /** Code 128, the type the stand-in scanner reports for every scan. */
    private static final int BARCODE_TYPE = 3;

    private IDcsSdkApiDelegate delegate;
    private int eventMask;
    private int sessionScannerId = -1;

    public SDKHandler(Context context) {
        synchronized (HANDLERS) {
            HANDLERS.add(this);
        }
    }

    /**
     * Plays one scan of the given code; returns how many delegates received it.
     */
    public static int deliver(String code) {
        List<SDKHandler> handlers;
        synchronized (HANDLERS) {
            handlers = new ArrayList<>(HANDLERS);
        }
        int count = 0;
        for (SDKHandler handler : handlers) {
            if (handler.sessionScannerId != -1 && handler.delegate != null
                    && (handler.eventMask & DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value) != 0) {
                handler.delegate.dcssdkEventBarcode(code.getBytes(StandardCharsets.UTF_8), BARCODE_TYPE, handler.sessionScannerId);
                count++;
            }
        }
        return count;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkSetDelegate(IDcsSdkApiDelegate delegate) {
        this.delegate = delegate;
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkEnableBluetoothScannersDiscovery(boolean enable) {
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE mode) {
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkSubsribeForEvents(int mask) {
        eventMask |= mask;
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    /**
     * Switching detection on announces the attached scanner to a subscribed delegate.
     */
    public DCSSDKDefs.DCSSDK_RESULT dcssdkEnableAvailableScannersDetection(boolean enable) {
        if (enable && delegate != null
                && (eventMask & DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE.value) != 0) {
            delegate.dcssdkEventScannerAppeared(SCANNER);
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkGetAvailableScannersList(ArrayList<DCSScannerInfo> list) {
        list.add(SCANNER);
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public synchronized DCSSDKDefs.DCSSDK_RESULT dcssdkEstablishCommunicationSession(int scannerID) {
        if (scannerID != SCANNER.getScannerID() || sessionScannerId == scannerID) {
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        }
        sessionScannerId = scannerID;
        if (delegate != null && (eventMask & DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value) != 0) {
            delegate.dcssdkEventCommunicationSessionEstablished(SCANNER);
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public synchronized DCSSDKDefs.DCSSDK_RESULT dcssdkTerminateCommunicationSession(int scannerID) {
        if (sessionScannerId != scannerID) {
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        }
        sessionScannerId = -1;
        if (delegate != null && (eventMask & DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION.value) != 0) {
            delegate.dcssdkEventCommunicationSessionTerminated(scannerID);
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    /**
     * A command reaches only the scanner this handler holds a session with.
     */
    public DCSSDKDefs.DCSSDK_RESULT dcssdkExecuteCommandOpCodeInXMLForScanner(DCSSDKDefs.DCSSDK_COMMAND_OPCODE opcode,
            String inXML, StringBuilder outXML, int scannerID) {
        if (scannerID == -1 || scannerID != sessionScannerId) {
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        }
        outXML.append("<outArgs><scannerID>").append(scannerID).append("</scannerID></outArgs>");
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }
}
