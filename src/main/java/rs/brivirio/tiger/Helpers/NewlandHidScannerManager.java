/*
 * Finds attached USB barcode scanners, records which brands are present, and reads scans from a
 * Newland scanner over its raw USB interface. checkPermissionAndConnect is the entry point: it
 * either opens the Newland device right away or asks the user for USB permission. Once the
 * interface is claimed, readLoop polls the first endpoint, strips the report header and the
 * symbology prefix, and hands the barcode to the shared Zebra listener. isRunning, connection and
 * endpoint are shared between the loop and stop(), which ends polling and releases the device.
 */
package rs.brivirio.tiger.Helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.AppLogger;
import unnamed.DelayedCloseTask;

public class NewlandHidScannerManager {
    private static final String TAG = "NewlandHidScannerManager";

    /**
     * Vendor IDs for brands that are only recorded as present; no reading is set up for them.
     */
    private static final int HONEYWELL_VID = 3118;
    private static final int DATALOGIC_VID1 = 1529;
    private static final int DATALOGIC_VID2 = 2060;

    private static final String packageName = App.getContext().getPackageName();
    /**
     * Action of the broadcast that carries the permission result; the package-name prefix keeps it
     * specific to this app.
     */
    private static final String ACTION_USB_PERMISSION = packageName + ".USB_PERMISSION";
    private static final int NEWLAND_VID = 7855;

    private final Context context;
    private final ZebraScannerManager.ZebraScanListener listener;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpoint;
    /**
     * Volatile because stop() clears it from another thread while readLoop keeps polling it.
     */
    private volatile boolean isRunning = false;

    public NewlandHidScannerManager(Context context, ZebraScannerManager.ZebraScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void checkPermissionAndConnect() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

        // Each attached device is checked against every vendor ID, so several scanners can be
        // recorded in one pass.
        for (UsbDevice device : deviceList.values()) {
            if (device.getVendorId() == NEWLAND_VID) {
                DeviceInfo.setScannerExists("Newland: " + device.getProductName());
                if (manager.hasPermission(device)) {
                    startHidReading(device);
                } else {
                    // The explicit package keeps the permission broadcast inside this app.
                    Intent intent = new Intent(ACTION_USB_PERMISSION);
                    intent.setPackage(context.getPackageName());

                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    // From Android 12 a PendingIntent must declare its mutability; it is mutable
                    // so the system can add the device and the grant result as extras.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        flags |= PendingIntent.FLAG_MUTABLE;

                    PendingIntent pi = PendingIntent.getBroadcast(
                            context,
                            0,
                            intent,
                            flags
                    );

                    manager.requestPermission(device, pi);
                }
            }
            if (device.getVendorId() == HONEYWELL_VID) {
                DeviceInfo.setScannerExists("Honeywell: " + device.getProductName());
            }
            if (device.getVendorId() == DATALOGIC_VID1 || device.getVendorId() == DATALOGIC_VID2) {
                DeviceInfo.setScannerExists("Datalogic: " + device.getProductName());
            }
        }
    }

    private void startHidReading(UsbDevice device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Assumes the scanner's first interface, and that interface's first endpoint, carry the
        // scan reports.
        usbInterface = device.getInterface(0);
        endpoint = usbInterface.getEndpoint(0);

        connection = manager.openDevice(device);

        // Claiming with force set to true detaches any kernel driver bound to the interface; if
        // the claim fails, the opened connection is closed and cleared.
        if (connection != null && connection.claimInterface(usbInterface, true)) {
            // readLoop runs only while this is true, so it is set before the background work
            // begins.
            isRunning = true;
            new Thread(new DelayedCloseTask(this, (byte) 13)).start();
            AppLogger.info(TAG, "Newland HID POS Connection established.");
        } else if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public static void runReadLoop(NewlandHidScannerManager newlandHidScannerManager) {
        newlandHidScannerManager.readLoop();
    }

    public void readLoop() {
        int maxPacketSize = endpoint.getMaxPacketSize();
        byte[] buffer = new byte[maxPacketSize];

        while (isRunning) {
            // Blocks for up to 1000 ms; a timeout or error returns a value below 1, so the loop
            // simply polls again, and stop() takes effect within about one timeout.
            int len = connection.bulkTransfer(endpoint, buffer, maxPacketSize, 1000);

            if (len > 0) {
                // The payload starts after the first 2 bytes of the report
                int validLength = len - 2;

                String rawScan = new String(buffer, 2, validLength, java.nio.charset.StandardCharsets.UTF_8);

                // Trim to remove any leading/trailing whitespace or weird leftover symbols
                String scanData = rawScan.trim();

                // Keeps only text that starts with a three-character prefix beginning with ']' and
                // has at least one data character after it; e.g. "]C0123" gives symbology "]C0"
                // (Code 128) and barcode "123", while a bare "]C0" is dropped.
                if (scanData.length() > 3 && scanData.startsWith("]")) {
                    // Everything from index 3 onwards is the actual barcode
                    String symbologyId = scanData.substring(0, 3);
                    String cleanData = scanData.substring(3);

                    AppLogger.debug(TAG, "Newland Scanned: " + cleanData + " | Type: " + mapNewlandSymbology(symbologyId));

                    if (listener != null) {
                        // The barcode is passed together with the fixed value 999 and NEWLAND_VID
                        // as the remaining arguments.
                        listener.onZebraBarcodeRead(cleanData, 999, NEWLAND_VID);
                    }
                }
            }
        }
    }

    /**
     * Turns the prefix into a readable name that is used only in the debug log; unknown prefixes
     * appear as "Unknown (...)".
     */
    private String mapNewlandSymbology(String id) {
        return switch (id) {
            case "]I0" -> "Interleaved 2 of 5";
            case "]d1" -> "Data Matrix";
            case "]e0" -> "GS1 DataBar";
            case "]Q0" -> "QR Code";
            case "]E0" -> "UPC-E / EAN-8 / EAN-13";
            case "]C0" -> "Code 128";
            case "]A0" -> "Code 39";
            case "]G0" -> "Code 93";
            case "]z0" -> "Aztec";
            case "]F0" -> "Codabar";
            default -> "Unknown (" + id + ")";
        };
    }

    public void stop() {
        // Clearing the flag ends readLoop once its current transfer returns; the interface is
        // released before the connection is closed.
        isRunning = false;
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
    }
}
