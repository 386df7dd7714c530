package rs.brivirio.tiger.Helpers.PogoQr;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.ExceptionThrowers;
import unnamed.AppLogger;

/**
 * A helper class to manage a connection with a USB HID (Human Interface Device) QR code scanner.
 * This class handles device discovery, permission requests, configuration, and data reading in a separate thread.
 */
public class PogoQrScannerHidController {

    // --- Constants ---
    private static final String TAG = "QrScannerHidController (Pogo HID)";
    /**
     * Read during class initialisation, so App.getContext() must already return a context when
     * this class is first used.
     */
    private static final String packageName = App.getContext().getPackageName();

    // Unique action string for the USB permission Intent.
    private static final String ACTION_USB_PERMISSION = packageName + ".USB_PERMISSION";

    // USB device identifiers of the supported scanner models.
    private static final int VENDOR_ID = 0x26F1;
    /**
     * A device matches only if it has VENDOR_ID and one of these product IDs; contains() compares
     * the boxed product ID by value.
     */
    private static final List<Integer> ACCEPTED_PRODUCT_IDS = Arrays.asList(
            0x8803, 0x8802, 0x8801
    );

    // --- Member Variables ---

    private final Context context;
    /**
     * May be null; every callback site checks it.
     */
    private final PogoQrScannerListener listener;
    private final UsbManager usbManager;

    private UsbDevice usbDevice;
    private volatile UsbDeviceConnection usbConnection;
    private UsbEndpoint endpointIn; // Endpoint for reading data from the scanner.
    private UsbEndpoint endpointOut; // Endpoint for sending commands to the scanner.
    private UsbInterface hidInterface; // Interface that owns the endpoints above.
    private ReadThread readThread;
    private boolean isReceiverRegistered = false;
    /**
     * A BroadcastReceiver to listen for the user's response to the USB permission dialog.
     */
    private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks the receiver object, not the controller.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A grant only leads to a connection when the device extra is present and the
                    // manager confirms the permission.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        // Permission was granted. Proceed with connection.
                        if (device != null && usbManager.hasPermission(device)) {
                            AppLogger.success(TAG, "USB permission GRANTED by user.");
                            startConnection(device);
                        }
                    } else {
                        // Permission was denied.
                        AppLogger.error(TAG, "USB permission DENIED by user.");
                        if (listener != null) {
                            listener.onPogoQrScannerError("USB Permission Denied");
                        }
                    }
                }
            }
        }
    };

    /**
     * Constructor for the controller.
     *
     * @param context  The application context or activity context.
     * @param listener The listener to receive callbacks.
     */
    public PogoQrScannerHidController(Context context, PogoQrScannerListener listener) {
        this.context = context;
        // Get the USB manager service from the system.
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Use the provided listener to forward data and report status.
        this.listener = listener;
    }

    /**
     * This function takes a device and starts the connection process.
     * It's called either just in time if we're already cleared, or from the permission receiver.
     *
     * @param device The USB device object we want to connect to.
     */
    private void startConnection(UsbDevice device) {
        // This helper method finds the HID interface and its input/output endpoints.
        if (findInterfaceAndEndpoints(device)) {
            // Open a connection to the device.
            UsbDeviceConnection connection = usbManager.openDevice(device);

            // We must claim the interface exclusively to send commands and read data.
            if (connection != null && connection.claimInterface(hidInterface, true)) {
                this.usbConnection = connection;
                AppLogger.success(TAG, "Scanner connected successfully.");
                // Start the background thread to listen for barcode data.
                readThread = new ReadThread();
                // The read thread and the connected callback both come before the trigger-mode
                // command, so a startScan() issued from onPogoQrScannerConnected is sent before
                // that command.
                readThread.start();
                // Notify the calling activity that the scanner is now ready.
                if (listener != null) listener.onPogoQrScannerConnected();
                setConfigMode();
            } else {
                if (connection != null) connection.close();
                AppLogger.error(TAG, "Failed to open USB connection or claim interface after getting permission.");
                if (listener != null) listener.onPogoQrScannerError("Failed to open connection");
            }
        }
    }

    /**
     * Scans the device's interfaces to find the one used for HID communication and its endpoints.
     *
     * @param device The UsbDevice object for the scanner.
     * @return true if the correct interface and both endpoints are found, false otherwise.
     */
    private boolean findInterfaceAndEndpoints(UsbDevice device) {
        // Loop through all interfaces the device is configured with.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            // We are looking for the HID interface class.
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                // We found the correct interface. Now, loop through its endpoints.
                for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                    // A later endpoint with the same direction replaces an earlier one. The search
                    // stops at the first HID interface that has both directions.
                    UsbEndpoint endpoint = usbInterface.getEndpoint(j);

                    // We accept either an Interrupt OR a Bulk endpoint.
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT || endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {

                        // Assign the endpoint based on its direction.
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            // This is for receiving data from the scanner.
                            endpointIn = endpoint;
                        } else {
                            // This is for sending commands to the scanner.
                            endpointOut = endpoint;
                        }
                    }
                }
                // Check if we successfully found both an IN and OUT endpoint.
                if (endpointIn != null && endpointOut != null) {
                    AppLogger.info(TAG, "Found HID interface and endpoints.");
                    hidInterface = usbInterface;
                    return true;
                }
            }
        }
        // If we exit the loop without a full match, it's a failure.
        AppLogger.error(TAG, "Could not find required HID interface or endpoints.");
        // On failure the error is reported here, and startConnection adds no further report.
        if (listener != null) listener.onPogoQrScannerError("HID endpoints not found");
        return false;
    }

    /**
     * Wraps an ASCII encoded command into the HID frame.
     * Frame structure: [0x04, length, ...command data..., padding]
     *
     * @param commandString The command to send (e.g., "S_CMD_020D").
     */
    private void sendCommand(String commandString) throws IOException {
        if (usbConnection == null || endpointOut == null) {
            ExceptionThrowers.throwIoException("Scanner not connected.");
            return;
        }

        // Commands are sent as ASCII.
        byte[] commandBytes = commandString.getBytes(StandardCharsets.US_ASCII);

        // One 64-byte report: byte 0 is 0x04, byte 1 is the length, and data starts at byte 2.
        // "S_CMD_020D" gives length 10 in bytes 2 to 11, and bytes 12 to 63 stay zero. A command
        // longer than 62 bytes makes arraycopy throw.
        byte[] reportBuffer = new byte[64];

        // Set H0: HID Command Code.
        reportBuffer[0] = 0x04;

        // Set Length: The number of bytes in the command string.
        reportBuffer[1] = (byte) commandBytes.length;

        // Copy Data: Copy the command string bytes into the buffer starting at index 2.
        System.arraycopy(commandBytes, 0, reportBuffer, 2, commandBytes.length);

        // Send the packet.
        int result = usbConnection.bulkTransfer(endpointOut, reportBuffer, reportBuffer.length, 500);

        // bulkTransfer returns a negative value on failure or after the 500 ms timeout.
        if (result < 0) {
            ExceptionThrowers.throwIoException("Error sending command to scanner.");
        }
    }

    private void setConfigMode() {
        try {
            AppLogger.info(TAG, "Setting scanner to Serial Trigger Mode...");

            // Send the command to set the trigger mode to SERIAL.
            sendCommand("S_CMD_020D");

        } catch (IOException e) {
            AppLogger.error(TAG, "Failed to set trigger mode", e);
        }
    }

    /**
     * Attempts to find the scanner and establish a connection.
     * If permission is not granted, it will request it from the user.
     *
     * @return always false; the connection result is reported through the listener.
     */
    @SuppressWarnings("deprecation")
    public boolean connect() {
        // Always returns false. The outcome arrives later through the listener, either directly or
        // after the permission dialog.
        AppLogger.info(TAG, "Attempting to connect to scanner...");
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        // --- DIAGNOSTIC BLOCK: Print the list of devices visible to our app ---
        if (deviceList.isEmpty()) {
            AppLogger.warn(TAG, "UsbManager returned an EMPTY device list. Check Manifest permissions for this Activity.");
        } else {
            AppLogger.info(TAG, "Visible USB Devices:");
            for (UsbDevice device : deviceList.values()) {
                String deviceInfo = String.format("  - Device: VID=0x%04X, PID=0x%04X",
                        device.getVendorId(),
                        device.getProductId());
                AppLogger.info(TAG, deviceInfo);
            }
        }
        // --- END DIAGNOSTIC BLOCK ---

        usbDevice = null;
        // The first matching device wins. HashMap iteration order is unspecified, so with several
        // scanners attached the choice is not fixed.
        for (UsbDevice device : deviceList.values()) {
            if (device.getVendorId() == VENDOR_ID && ACCEPTED_PRODUCT_IDS.contains(device.getProductId())) {
                usbDevice = device;
                AppLogger.success(TAG, "Scanner device found: VID=" + VENDOR_ID + ", PID=" + device.getProductId());
                DeviceInfo.setScannerExists(device.getManufacturerName() + " " + String.format("0x%04X", device.getProductId()));
                break;
            }
        }

        if (usbDevice == null) {
            AppLogger.warn(TAG, "Scanner device with matching VID/PID not found.");
            if (listener != null) listener.onPogoQrScannerError("Scanner not found");
            return false;
        }

        // Check if the app already has permission to use the device.
        if (usbManager.hasPermission(usbDevice)) {
            AppLogger.info(TAG, "Permission already granted. Starting connection.");
            startConnection(usbDevice);
        } else {
            // --- PERMISSION MISSING ---

            AppLogger.warn(TAG, "Permission missing. Requesting from user...");
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);

            // Now registering receiver. Must handle API differences.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33+, the receiver's export state has to be specified.
                context.registerReceiver(usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // On older APIs, the old method works fine.
                context.registerReceiver(usbPermissionReceiver, filter);
            }

            // Lets disconnect() unregister the receiver exactly once.
            isReceiverRegistered = true;

            // The PendingIntent must stay mutable so the system USB service can add
            // the permission result (like the "grant" boolean) to the Intent.
            int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // setPackage makes the broadcast explicit, so only this app receives the result.
            Intent permissionRequest = new Intent(ACTION_USB_PERMISSION);
            permissionRequest.setPackage(context.getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent for repeated
            // requests.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, permissionRequest, flags);

            // The Android system will show a dialog to the user.
            usbManager.requestPermission(usbDevice, permissionIntent);
            // We must return here and wait for the user's response, which will
            // trigger the BroadcastReceiver above.
        }
        return false;
    }

    /**
     * Closes the USB connection and stops the reading thread.
     */
    public void disconnect() {
        AppLogger.info(TAG, "Disconnecting from scanner...");
        // The receiver is removed first, so a permission answer arriving later cannot start a new
        // connection.
        if (isReceiverRegistered) {
            context.unregisterReceiver(usbPermissionReceiver);
            isReceiverRegistered = false;
        }
        if (readThread != null) {
            // Only sets the flag; the loop checks it between transfers, so the thread may run
            // until the current 1000 ms read returns.
            readThread.interrupt();
            readThread = null;
        }
        if (usbConnection != null) {
            // Release the interface and close the connection.
            usbConnection.releaseInterface(hidInterface);
            usbConnection.close();
        }
        usbConnection = null;
        usbDevice = null;
        // Sent even if no connection was ever made.
        if (listener != null) listener.onPogoQrScannerDisconnected();
    }

    /**
     * Sends the command to start a scan.
     */
    public void startScan() {
        try {
            AppLogger.info(TAG, "Sending start scan command...");
            // Send the ASCII start scan command.
            sendCommand("SR030301");
        } catch (IOException e) {
            AppLogger.error(TAG, "Failed to send start scan command", e);
        }
    }

    /**
     * A background thread that continuously listens for data from the scanner.
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            // Buffer to hold incoming data.
            byte[] buffer = new byte[64];
            // Loop runs as long as the thread is not interrupted.
            while (!isInterrupted()) {
                UsbDeviceConnection connection = usbConnection;
                if (connection == null || endpointIn == null) continue;
                // This is a blocking call. It waits until it receives data from the scanner
                // or a timeout of 1000ms occurs.
                int count = connection.bulkTransfer(endpointIn, buffer, buffer.length, 1000);

                // If we received data...
                if (count > 0) {
                    // Scan data arrives in reports starting with 0x02; byte 1 is the data length,
                    // and the data starts at byte 2.
                    if (buffer[0] == 0x02) {
                        // The second byte (buffer[1]) contains the actual length of the barcode data.
                        byte dataLength = buffer[1];

                        // Some of it might be padding/garbage
                        if (dataLength > 0 && dataLength <= 56) {
                            // Use the length to create a perfectly-sized array,
                            // discarding any trailing padding.
                            byte[] dataBytes = new byte[dataLength];
                            System.arraycopy(buffer, 2, dataBytes, 0, dataLength);

                            String receivedData = new String(dataBytes, StandardCharsets.UTF_8);
                            AppLogger.success(TAG, "Successfully scanned data: " + receivedData);

                            // Forward the clean barcode string to the listener on the main thread.
                            if (listener != null) {
                                // Only scan results are posted to the main thread. The connected,
                                // error and disconnected callbacks run on whichever thread
                                // triggered them.
                                new Handler(Looper.getMainLooper()).post(() -> listener.onPogoQrCodeScanned(receivedData));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An interface for communicating events from the controller back to the calling Activity.
     */
    public interface PogoQrScannerListener {
        void onPogoQrScannerConnected();
        void onPogoQrCodeScanned(String data);
        void onPogoQrScannerDisconnected();
        void onPogoQrScannerError(String message);
    }
}
