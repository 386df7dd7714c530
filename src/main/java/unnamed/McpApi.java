/*
 * Registers the given receiver for permission and attach or detach broadcasts, then keeps one
 * connection per USB device name for each bridge that is permitted and present. scanAndOpen brings
 * the open set in line with the attached devices and sets each new bridge's pins as outputs.
 * setLed changes one bit of the cached pin state and sends the whole set of pins. Both go through
 * sendReport, which writes one report and expects an echoed command with status 0. All access to
 * connections happens inside synchronized methods.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drives the GPIO pins of MCP2210 USB bridges (Microchip, vendor 0x04D8, product 0x00DE) through
 * their 64-byte HID reports. Devices are keyed by their USB device name.
 */
public class McpApi {
    private static final String TAG = "McpApi";
    public static final String ACTION_USB_PERMISSION = "com.microchip.android.USB_PERMISSION";
    private static final int VENDOR_ID = 0x04D8;
    private static final int PRODUCT_ID = 0x00DE;
    private static final int REPORT_SIZE = 64;
    private static final int TIMEOUT_MS = 500;
    private static final byte CMD_SET_GPIO_VALUE = 0x30;
    private static final byte CMD_SET_GPIO_DIRECTION = 0x32;

    /**
     * Mirrors the keys of connections; it is a concurrent map so it can be read without taking
     * this object's lock.
     */
    public final Map<String, UsbDevice> devices = new ConcurrentHashMap<>();
    /**
     * A plain HashMap, guarded only by the synchronized methods that touch it.
     */
    private final Map<String, Connection> connections = new HashMap<>();
    private final UsbManager usbManager;

    private static class Connection {
        UsbDeviceConnection connection;
        UsbInterface usbInterface;
        UsbEndpoint in;
        UsbEndpoint out;
        /**
         * The last pin bits the device accepted; starts at 0 when a connection is opened.
         */
        int pinValues;
    }

    /**
     * Registers the receiver for the permission answer and for USB attach and detach.
     */
    public McpApi(Activity activity, BroadcastReceiver receiver) {
        usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From API 33 the export flag can be passed; not exported limits delivery to the system
        // and this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * Opens every permitted MCP2210 not opened yet, makes all its pins outputs, and forgets the
     * ones that are gone. Returns how many devices are open.
     */
    public synchronized int scanAndOpen() {
        Map<String, UsbDevice> present = usbManager.getDeviceList();
        // Iterates over a copy, because close removes entries and would break a live key set
        // iterator.
        for (String name : new HashMap<>(connections).keySet()) {
            if (!present.containsKey(name)) {
                close(name);
            }
        }
        for (UsbDevice device : present.values()) {
            // Skips foreign devices, ones already open, and ones still without permission; the
            // last are picked up by a later scan after the grant.
            if (device.getVendorId() != VENDOR_ID || device.getProductId() != PRODUCT_ID
                    || connections.containsKey(device.getDeviceName()) || !usbManager.hasPermission(device)) {
                continue;
            }
            Connection c = open(device);
            if (c == null) {
                continue;
            }
            connections.put(device.getDeviceName(), c);
            devices.put(device.getDeviceName(), device);
            try {
                // Direction bits of 0 make all nine pins outputs. A failure is only logged, and
                // the device stays open and counted.
                sendReport(c, CMD_SET_GPIO_DIRECTION, 0);
            } catch (IOException e) {
                AppLogger.error(TAG, "Setting pin directions failed on " + device.getDeviceName() + ": " + e.getMessage());
            }
        }
        // Counts every open device, including those opened by earlier scans.
        return connections.size();
    }

    /**
     * Switches one GPIO pin (0 to 8) of the device on or off; the other pins keep their state.
     */
    public synchronized void setLed(String deviceId, int pin, boolean on) throws IOException {
        Connection c = connections.get(deviceId);
        if (c == null) {
            throw new IOException("MCP2210 device not open: " + deviceId);
        }
        // With pinValues 0b101, switching pin 1 on gives 0b111 and switching pin 0 off gives
        // 0b100.
        int values = on ? c.pinValues | (1 << pin) : c.pinValues & ~(1 << pin);
        sendReport(c, CMD_SET_GPIO_VALUE, values);
        // Updated only after sendReport succeeds, so a refused command leaves the cache at the
        // last state the device accepted.
        c.pinValues = values;
    }

    private Connection open(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            // Uses the first HID interface that has both an in and an out endpoint.
            if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_HID) {
                continue;
            }
            Connection c = new Connection();
            c.usbInterface = usbInterface;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                // If an interface has several endpoints in one direction, the last one wins.
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    c.in = endpoint;
                } else {
                    c.out = endpoint;
                }
            }
            if (c.in == null || c.out == null) {
                continue;
            }
            c.connection = usbManager.openDevice(device);
            // Passing true lets Android detach a kernel driver that holds the interface.
            if (c.connection == null || !c.connection.claimInterface(usbInterface, true)) {
                AppLogger.error(TAG, "Cannot open " + device.getDeviceName());
                if (c.connection != null) {
                    c.connection.close();
                }
                // A failed open or claim gives up on the device without trying its remaining
                // interfaces.
                return null;
            }
            return c;
        }
        return null;
    }

    private void close(String name) {
        Connection c = connections.remove(name);
        devices.remove(name);
        if (c != null && c.connection != null) {
            c.connection.releaseInterface(c.usbInterface);
            c.connection.close();
        }
    }

    /**
     * Sends a command whose bytes 4 and 5 carry the nine pin bits (GP0 to GP7, then GP8) and
     * checks the reply's status byte.
     */
    private void sendReport(Connection c, byte command, int pinBits) throws IOException {
        byte[] report = new byte[REPORT_SIZE];
        report[0] = command;
        // Pin bits 0x105 give byte 4 = 0x05 and byte 5 = 0x01, the GP8 bit.
        report[4] = (byte) (pinBits & 0xFF);
        report[5] = (byte) ((pinBits >> 8) & 0x01);
        if (c.connection.bulkTransfer(c.out, report, REPORT_SIZE, TIMEOUT_MS) != REPORT_SIZE) {
            throw new IOException("MCP2210 write failed");
        }
        byte[] reply = new byte[REPORT_SIZE];
        // The reply must be at least 2 bytes long, echo the command in byte 0 and carry status 0
        // in byte 1.
        if (c.connection.bulkTransfer(c.in, reply, REPORT_SIZE, TIMEOUT_MS) < 2 || reply[0] != command || reply[1] != 0) {
            throw new IOException("MCP2210 command 0x" + Integer.toHexString(command) + " refused");
        }
    }
}
