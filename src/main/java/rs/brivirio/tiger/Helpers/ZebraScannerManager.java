/*
 * Connects to a Zebra barcode scanner over USB and turns the scanner SDK's callbacks into listener
 * events. checkPermissionAndConnect finds a device with Zebra's vendor ID and either asks the
 * system for USB permission or, when it is already granted, sets up the SDK and starts a
 * connection. connect and beep hand their work to a ScannerTask on a new thread, which calls back
 * into runConnect or runBeep. The SDK then reports sessions and barcodes through the delegate
 * methods, which keep connectedScannerID current (-1 means no session) and forward events to the
 * listener.
 */
package rs.brivirio.tiger.Helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.zebra.barcode.sdk.sms.ConfigurationUpdateEvent;
import com.zebra.scannercontrol.DCSSDKDefs;
import com.zebra.scannercontrol.DCSScannerInfo;
import com.zebra.scannercontrol.FirmwareUpdateEvent;
import com.zebra.scannercontrol.IDcsSdkApiDelegate;
import com.zebra.scannercontrol.SDKHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.AppLogger;
import unnamed.ScannerTask;
import unnamed.StringBuilderUtils;

/**
 * Manager for Zebra SDK Scanners.
 * Handles:
 * 1. USB Permission Requests
 * 2. SDK Initialization (Lazy load)
 * 3. Scan Events
 */
public class ZebraScannerManager implements IDcsSdkApiDelegate {

    /**
     * Evaluated when the class loads, so App's context must already exist by then.
     */
    private static final String packageName = App.getContext().getPackageName();
    private static final String TAG = "ZebraScannerManager";
    /**
     * The package name followed by ".USB_PERMISSION", the action of the broadcast sent when the
     * user answers the permission dialog.
     */
    private static final String ACTION_USB_PERMISSION = packageName + ".USB_PERMISSION";
    private static final int ZEBRA_VID = 1504; // Zebra Technologies Vendor ID

    private final Context context;
    private final ZebraScanListener listener;

    /**
     * Created by lazyInitSDK and null until then, which is why connect and disconnect check
     * isInitialized before touching it.
     */
    private SDKHandler sdkHandler;
    /**
     * Set only after every SDK setup step succeeds; if any step throws it stays false, and the
     * next lazyInitSDK call starts over.
     */
    private boolean isInitialized = false;
    /**
     * Scanner ID of the open session, or -1 when there is none; set by the session-established
     * callback and reset by disconnect and the session-terminated callback.
     */
    private int connectedScannerID = -1;

    public ZebraScannerManager(Context context, ZebraScanListener listener) {
        // The context argument is not stored; USB and SDK calls use the application context from
        // App instead.
        this.context = App.getContext();
        this.listener = listener;
    }

    public interface ZebraScanListener {
        void onZebraBarcodeRead(String barcode, int symbology, int scannerId);

        void onZebraScannerConnected(DCSScannerInfo scannerInfo);

        void onZebraScannerDisconnected();
    }


    // -----------------------------------------------------------------------
    // 1. Permission Handling
    // -----------------------------------------------------------------------

    /**
     * Checks for Zebra USB device permission.
     * If missing, requests it through the system permission dialog.
     * If granted, initializes SDK and connects.
     */
    public void checkPermissionAndConnect() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Returns quietly when the USB service or its device map is missing, so no permission is
        // requested.
        if (usbManager == null || usbManager.getDeviceList() == null) return;

        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // Only the first device with the Zebra vendor ID is handled; the break below ends the
            // scan whether permission was present or had to be requested.
            if (device.getVendorId() == ZEBRA_VID) {
                if (usbManager.hasPermission(device)) {
                    // 1. Permission exists -> Init SDK -> Connect silently
                    lazyInitSDK();
                    // connect returns early if lazyInitSDK failed, because isInitialized is still
                    // false.
                    connect();
                } else {

                    // Nothing in this class receives the permission broadcast, so connecting after
                    // a grant depends on checkPermissionAndConnect being called again.
                    Intent intent = new Intent(ACTION_USB_PERMISSION);
                    intent.setPackage(packageName);
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    // From Android 12 (API 31) a PendingIntent must state its mutability;
                    // FLAG_MUTABLE lets the system add the device and the grant result as extras.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_MUTABLE;

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                    // calls, replacing its extras instead of creating a new one each time.
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
                    usbManager.requestPermission(device, permissionIntent);
                }
                break;
            }
        }
    }

    /**
     * Lazily initializes the heavy Zebra SDK only when a device is found.
     */
    private void lazyInitSDK() {
        // Prevents a second SDKHandler from being built and the delegate from being registered
        // twice on repeat calls.
        if (isInitialized) return;

        try {
            AppLogger.d(TAG, "Initializing Zebra SDK v2.6.x...");
            sdkHandler = new SDKHandler(context);

            // SDK 2.6 Setup
            sdkHandler.dcssdkSetDelegate(this);
            sdkHandler.dcssdkEnableBluetoothScannersDiscovery(false);

            // Set SNAPI Mode (Standard)
            sdkHandler.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_SNAPI);

            // Subscribe to Events
            int notificationsMask =
                    DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE.value |
                            DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value |
                            DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value |
                            DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION.value |
                            DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value;

            // The mask is the bitwise OR of the five event flags; events outside it, such as
            // image, video and firmware, get the empty callbacks below.
            sdkHandler.dcssdkSubsribeForEvents(notificationsMask);
            sdkHandler.dcssdkEnableAvailableScannersDetection(true);
            isInitialized = true;
        } catch (Exception e) {
            // The error is only logged and the caller is not told; connect and disconnect then
            // return early because isInitialized stays false.
            AppLogger.e(TAG, StringBuilderUtils.appendThrowable(e, new StringBuilder("Zebra Init Error: ")));
        }
    }

    // -----------------------------------------------------------------------
    // 2. Connection Logic
    // -----------------------------------------------------------------------

    public void connect() {
        // Skips when the SDK is not ready or a session is already open, so a call after connecting
        // starts no new attempt.
        if (!isInitialized || connectedScannerID != -1) return;
        // Run on a background thread
        new Thread(new ScannerTask(this, (byte) 0)).start();
    }

    public void disconnect() {
        // Does nothing without an open session; otherwise it ends the session and clears the ID
        // right away, and the terminated callback clears it again.
        if (!isInitialized || connectedScannerID == -1) return;
        sdkHandler.dcssdkTerminateCommunicationSession(connectedScannerID);
        connectedScannerID = -1;
    }

    public void beep() {
        // Beeps only while a session is open; the command itself runs on a new thread through
        // ScannerTask mode 1.
        if (connectedScannerID == -1) return;
        new Thread(new ScannerTask(this, (byte) 1)).start();
    }

    // Entry points of unnamed.ScannerTask (mode 0 connects, any other mode beeps)
    public static void runConnect(ZebraScannerManager manager) {
        // Runs on the ScannerTask thread, so doConnect's blocking SDK calls stay off the caller's
        // thread.
        manager.doConnect();
    }

    public static void runBeep(ZebraScannerManager manager) {
        manager.doBeep();
    }

    // Run on background threads by connect() and beep()
    private void doConnect() {
        // The SDK fills this list in place with the scanners it currently knows.
        ArrayList<DCSScannerInfo> scannerList = new ArrayList<>();
        sdkHandler.dcssdkGetAvailableScannersList(scannerList);

        if (!scannerList.isEmpty()) {
            // Auto-connect to first available
            for (DCSScannerInfo info : scannerList) {
                // The loop breaks after its first pass, so only the first scanner in the list gets
                // a session; connectedScannerID is set later by the session-established callback,
                // not here.
                sdkHandler.dcssdkEstablishCommunicationSession(info.getScannerID());
                break;
            }
        }
    }

    private void doBeep() {
        // Builds the SET_ACTION argument XML from the current scanner ID and a fixed action
        // argument; with ID 5 it begins "<inArgs><scannerID>5</scannerID>".
        String inXML = "<inArgs><scannerID>" + connectedScannerID + "</scannerID><cmdArgs><arg-int>2</arg-int></cmdArgs></inArgs>";
        StringBuilder outXML = new StringBuilder();
        // Neither outXML nor the return value is read after the call.
        sdkHandler.dcssdkExecuteCommandOpCodeInXMLForScanner(DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_SET_ACTION, inXML, outXML, connectedScannerID);
    }

    // -----------------------------------------------------------------------
    // 3. SDK Delegate Callbacks
    // -----------------------------------------------------------------------

    @Override
    public void dcssdkEventScannerAppeared(DCSScannerInfo scannerInfo) {
        AppLogger.d(TAG, "Scanner appeared, auto-connecting...");
        // Opens a session for each scanner that appears, without checking connectedScannerID
        // first.
        sdkHandler.dcssdkEstablishCommunicationSession(scannerInfo.getScannerID());
    }

    /**
     * Nothing is done here; connectedScannerID is reset only by the session-terminated callback or
     * by disconnect.
     */
    @Override
    public void dcssdkEventScannerDisappeared(int scannerID) {

    }

    @Override
    public void dcssdkEventCommunicationSessionEstablished(DCSScannerInfo scannerInfo) {
        // Recording the ID here is what lets beep and disconnect act; until this callback they
        // return early.
        connectedScannerID = scannerInfo.getScannerID();
        AppLogger.i(TAG, "Zebra Connected: " + scannerInfo.getScannerName());
        // Publishes the scanner name with a "Zebra " prefix to DeviceInfo.
        DeviceInfo.setScannerExists("Zebra " + scannerInfo.getScannerName());
        if (listener != null) listener.onZebraScannerConnected(scannerInfo);
    }

    @Override
    public void dcssdkEventCommunicationSessionTerminated(int scannerID) {
        // Clears the ID whatever scannerID was passed, so beep and disconnect stop until a new
        // session is established.
        connectedScannerID = -1;
        AppLogger.i(TAG, "Zebra Disconnected");
        if (listener != null) listener.onZebraScannerDisconnected();
    }

    @Override
    public void dcssdkEventBarcode(byte[] barcodeData, int barcodeType, int scannerID) {
        // Decodes the raw bytes as UTF-8; byte sequences that are not valid UTF-8 become
        // replacement characters.
        String barcodeStr = new String(barcodeData, StandardCharsets.UTF_8);
        // The symbology code is turned into a readable name for the log, e.g. type 3 is logged as
        // "Code 128".
        AppLogger.d(TAG, StringBuilderUtils.concatWithString("Zebra Scanned: ", barcodeStr, " | Type: ", getSymbologyName(barcodeType), " | ScannerID: ").append(scannerID).toString());
        if (listener != null) listener.onZebraBarcodeRead(barcodeStr, barcodeType, scannerID);
    }

    @Override
    public void dcssdkEventAuxScannerAppeared(DCSScannerInfo newScanner, DCSScannerInfo existingScanner) {
        // Only the existing scanner's name is logged; newScanner is not used.
        AppLogger.d(TAG, "Aux Scanner Appeared: " + existingScanner.getScannerName());
    }

    @Override
    public void dcssdkEventConfigurationUpdate(ConfigurationUpdateEvent configurationUpdateEvent) {
        AppLogger.d(TAG, "Config Update: " + configurationUpdateEvent.getStatus());
    }

    @Override
    public void dcssdkEventImage(byte[] bytes, int size) {
    }

    @Override
    public void dcssdkEventVideo(byte[] bytes, int size) {
    }

    @Override
    public void dcssdkEventBinaryData(byte[] binaryData, int size) {
        // Logs binaryData.length rather than the size argument.
        AppLogger.d(TAG, "Binary data received: " + binaryData.length);
    }

    @Override
    public void dcssdkEventFirmwareUpdate(FirmwareUpdateEvent firmwareUpdateEvent) {
    }

    // -----------------------------------------------------------------------
    // 4. Utils
    // -----------------------------------------------------------------------

    public String getSymbologyName(int sym) {
        // Maps the SDK's symbology codes to names used in the barcode log; codes without a case
        // fall through to default, e.g. 5 gives "Unknown (5)".
        switch (sym) {
            case 2:
                return "Codabar";
            case 1:
                return "Code 39";
            case 3:
                return "Code 128";
            case 4:
                return "Discrete 2 of 5";
            case 6:
                return "Interleaved 2 of 5";
            case 7:
                return "Code 93";
            case 8:
                return "UPC-A";
            case 9:
                return "UPC-E";
            case 10:
                return "EAN-8";
            case 11:
                return "EAN-13";
            case 12:
                return "Code 11";
            case 13:
                return "MSI";
            case 14:
                return "EAN-128";
            case 15:
                return "UPC-E1";
            case 16:
                return "PDF417";
            case 19:
                return "Data Matrix";
            case 21:
                return "QR Code";
            case 45:
                return "PostNet US";
            case 46:
                return "Planet US";
            case 72:
                return "GS1 Databar";
            case 136:
                return "GS1 Databar Expanded";
            case 24:
                return "Micro PDF";
            case 23:
                return "Aztec";
            case 20:
                return "Maxicode";
            case 22:
                return "Micro QR Code";
            case 27:
                return "UPC-A with 2 Supps";
            case 28:
                return "UPC-E0 with 2 Supps";
            case 29:
                return "EAN-8 with 2 Supps";
            case 30:
                return "EAN-13 with 2 Supps";
            case 31:
                return "UPC-E1 with 2 Supps";

            default:
                return "Unknown (" + sym + ")";
        }
    }
}
