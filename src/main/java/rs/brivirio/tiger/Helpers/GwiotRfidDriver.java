/*
 * Drives a USB RFID reader whose manufacturer string is "GWIOT". register installs a receiver for
 * permission replies and detach events, then picks the first matching device; the device is stored
 * in currentDevice once permission is confirmed. readSector and beep build payloads for
 * sendRawCommand, which runs a blocking framed exchange on one background thread and posts the
 * outcome to the listener on the main thread. Separately, key events from input devices are
 * buffered and turned into a card string when Enter arrives or after 50 ms without a key.
 * currentDevice is shared by the receiver, the permission path and the command path, so commands
 * only work after register has found and connected a device.
 */
package rs.brivirio.tiger.Helpers;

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
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;
import unnamed.TextJoiner;

public class GwiotRfidDriver implements IRfidDriver {
    private static final String TAG = "USB GwiotRfidDriver";
    /**
     * Evaluated when the class loads, so App.getContext() must already return a context by then;
     * the action string below is built from this package name.
     */
    private static final String packageName = App.getContext().getPackageName();
    private static final String ACTION_USB_PERMISSION = TextJoiner.join(packageName, ".USB_PERMISSION");
    private final UsbManager usbManager;
    private final Context context;
    private final Listener listener;
    private UsbDevice currentDevice;
    /**
     * One worker thread means commands run strictly one after another; each command opens, claims,
     * uses and closes the device itself, so two exchanges never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Key codes of one scan burst; this list and the buffer below are emptied after each burst in
     * performScanSuccess.
     */
    private final List<Integer> keyCodeList = new ArrayList<>();
    private final StringBuffer mStringBufferResult = new StringBuffer();
    private static final String TARGET_MANUFACTURER = "GWIOT";
    public GwiotRfidDriver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    @Override
    public void register() {
        AppLogger.debug(TAG, "Registering GWIOT USB Receiver");
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // Android 13 and later require receivers to state whether they are exported; older
        // versions take the two-argument overload without flags.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Context.RECEIVER_NOT_EXPORTED : 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(usbReceiver, filter, flags);
        } else {
            context.registerReceiver(usbReceiver, filter);
        }

        // Scanning only after the receiver is registered means a permission reply for the found
        // device has a receiver waiting for it.
        scanAndConnect();
    }

    @Override
    public void unregister() {
        AppLogger.debug(TAG, "Unregistering USB Receiver");
        try {
            // Unregistering a receiver that is not registered throws, so a second call only logs
            // the error.
            context.unregisterReceiver(usbReceiver);
        } catch (Exception e) {
            AppLogger.error(TAG, StringBuilderUtils.appendMessage(e, new StringBuilder("Error unregistering receiver: ")));
        }
    }

    @Override
    public void readSector(int sector, int absoluteBlock, byte[] key) {
        // The key is copied into six fixed payload bytes, so any other length is rejected before
        // anything is sent.
        if (key == null || key.length != 6) {
            listener.onRfidError("Invalid Key length");
            return;
        }
        // Address is sector * 4 plus the given block, e.g. sector 2, block 1 gives 9; only the low
        // 8 bits are sent in payload byte 1.
        int fullDeviceAddr = (sector << 2) + absoluteBlock;
        byte[] payload = new byte[9];
        // Payload layout: byte 0 fixed 0x60, byte 1 the address, byte 2 fixed 0x01, bytes 3 to 8
        // the key.
        payload[0] = 0x60;
        payload[1] = (byte) fullDeviceAddr;
        payload[2] = (byte) 0x01;
        System.arraycopy(key, 0, payload, 3, 6);
        sendRawCommand((byte) 0x00, (byte) 0x54, payload);
    }

    @Override
    public void beep() {
        // Sends command id 0x80 with the single data byte 0x05; the response arrives through
        // onRfidCommandResult like any other command.
        sendRawCommand((byte) 0x00, (byte) 0x80, new byte[]{0x05});
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Every event with a positive device id is consumed and buffered, not just events from the
        // reader; events with id 0 or below go back to the caller.
        if (event.getDeviceId() > 0) {
            solveKeyEvent(event);
            return true;
        }
        return false;
    }

    // --- Internal Logic ---

    private void requestPermission(UsbDevice device) {
        // With permission already held the device is connected at once and no broadcast follows;
        // otherwise the outcome arrives later in usbReceiver.
        if (usbManager.hasPermission(device)) {
            AppLogger.debug(TAG, "Permission already granted.");
            currentDevice = device;
            listener.onRfidDeviceConnected(device);
        } else {
            AppLogger.debug(TAG, "Requesting USB Permission...");
            // From Android 12 a mutability flag is required, and the intent must be mutable
            // because the system adds the device and grant extras to it.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            // Limiting the broadcast to this package lets it reach the receiver registered as not
            // exported.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), flags);
            usbManager.requestPermission(device, permissionIntent);
        }
    }

    private void scanAndConnect() {
        AppLogger.debug(TAG, "Scanning for USB devices...");
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        for (UsbDevice device : deviceList.values()) {
            // Check for Manufacturer name match
            String manufacturer = device.getManufacturerName();
            // The match is exact and case-sensitive.
            if (manufacturer != null && TARGET_MANUFACTURER.equals(manufacturer)) {
                AppLogger.debug(TAG, "Found GWIOT Device. Requesting permission...");
                requestPermission(device);
                // Records the name and hex product id, e.g. product id 6699 gives "GWIOT 0x1A2B";
                // this happens even while permission is still pending.
                DeviceInfo.setUsbCardExists(new StringBuilder(manufacturer)
                        .append(" ")
                        .append(String.format("0x%04X", device.getProductId()))
                        .toString());
                // HashMap iteration order is unspecified, so with several matching devices which
                // one is chosen is not fixed.
                return; // Connect to the first device found
            }
        }
        AppLogger.debug(TAG, "No matching GWIOT device found.");
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver object itself.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            AppLogger.info(TAG, "Device connected: " + device.getDeviceName());
                            currentDevice = device;
                            listener.onRfidDeviceConnected(device);
                        }
                    } else {
                        // The device extra may be null here, in which case the log shows null.
                        AppLogger.warn(TAG, "Permission denied for device " + device);
                        listener.onRfidError("Permission denied");
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Detach events for other USB devices are ignored; only the connected device
                // clears the state and notifies the listener.
                if (device != null && device.equals(currentDevice)) {
                    AppLogger.info(TAG, "Device detached");
                    currentDevice = null;
                    listener.onRfidDeviceDisconnected();
                }
            }
        }
    };

    /**
     * Sends one framed command and waits for the framed response.
     * Returns the response data length, or a negative error code.
     */
    private int usbSendSocketSync(UsbDevice device, byte cmdType, byte cmdId, short dataLen, byte[] sendData, byte[] receiveBuffer, int timeoutMs) {
        // A new connection is opened for every command; every return path below releases and
        // closes it.
        UsbDeviceConnection conn = usbManager.openDevice(device);
        if (conn == null) return -1;

        // Only interface 0 is used.
        UsbInterface iface = device.getInterface(0);
        if (!conn.claimInterface(iface, true)) {
            conn.close();
            return -1;
        }

        UsbEndpoint epIn = null, epOut = null;
        for (int i = 0; i < iface.getEndpointCount(); i++) {
            UsbEndpoint ep = iface.getEndpoint(i);
            // If several endpoints exist, the last IN endpoint found is used, and any endpoint
            // that is not IN is taken as OUT.
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) epIn = ep;
            else epOut = ep;
        }

        if (epOut == null || epIn == null) {
            conn.releaseInterface(iface);
            conn.close();
            return -1;
        }

        // Build Packet
        // Head(1) + 0x00(1) + CMD(1) + LEN(2) + ID(1) + DATA(N) + CHECK(1) + TAIL(1)
        byte[] txBuf = new byte[dataLen + 10];
        txBuf[0] = (byte) 0xAB; // Head
        txBuf[1] = 0x00;
        txBuf[2] = cmdType;     // CMD
        // The length field counts the ID byte plus the data, e.g. a 9-byte readSector payload
        // gives 10, sent as 0x00 0x0A.
        int len = dataLen + 1;
        txBuf[3] = (byte)(len >> 8);          // LEN Hi
        txBuf[4] = (byte)(len);               // LEN Low
        txBuf[5] = cmdId;

        int idx = 6;
        if (sendData != null && dataLen > 0) {
            System.arraycopy(sendData, 0, txBuf, idx, dataLen);
            idx += dataLen;
        }

        // The XOR covers every byte from index 1 through the last data byte, skipping only the
        // head; for 9 data bytes that is indices 1 to 14, with the checksum at 15 and tail at 16,
        // 17 bytes in all, so the buffer's last two bytes stay unused.
        txBuf[idx++] = bccCalc(txBuf, 1, idx - 1); // Checksum
        txBuf[idx++] = (byte) 0xBA; // Tail

        // Only the idx bytes actually framed are logged and sent.
        AppLogger.debug(TAG, "Sending Hex: " + ByteArrToHex(txBuf, 0, idx));

        // Send
        int maxPacket = epOut.getMaxPacketSize();
        int sent = 0;
        int errCount = 0;
        while (sent < idx) {
            int sendLen = Math.min(idx - sent, maxPacket);
            byte[] chunk = new byte[sendLen];
            System.arraycopy(txBuf, sent, chunk, 0, sendLen);
            // Each chunk is at most one max-size packet with a 100 ms timeout; a partial write
            // advances sent by what was accepted.
            int res = conn.bulkTransfer(epOut, chunk, sendLen, 100);
            if (res <= 0) {
                // Give up after more than three failed transfers in a row
                errCount++;
                if (errCount > 3) {
                    conn.releaseInterface(iface);
                    conn.close();
                    // Four failed transfers in a row abort the send; any successful transfer
                    // resets the count.
                    return -2; // Communication Error
                }
            } else {
                sent += res;
                errCount = 0;
            }
        }

        // Receive
        byte[] rxBuf = new byte[1100];
        byte[] readTmp = new byte[epIn.getMaxPacketSize()];
        int rxCount = 0;
        long start = System.currentTimeMillis();

        // The deadline is measured from the last data arrival, and each read can itself block for
        // up to timeoutMs.
        while (System.currentTimeMillis() < start + timeoutMs) {
            int r = conn.bulkTransfer(epIn, readTmp, readTmp.length, timeoutMs);
            if (r > 0) {
                // Data that would overflow the 1100-byte buffer stops reading; the bytes already
                // held are still parsed below.
                if (r > rxBuf.length - rxCount) {
                    AppLogger.error(TAG, "Response exceeds receive buffer");
                    break;
                }
                System.arraycopy(readTmp, 0, rxBuf, rxCount, r);
                rxCount += r;
                start = System.currentTimeMillis(); // Reset timeout on data arrival

                // Stop once the whole packet announced by the length field has arrived
                if (rxBuf[0] == (byte) 0xAB && rxCount >= 5) {
                    // Total frame size is the length field plus 7 framing bytes (head, 0x00,
                    // command, two length bytes, checksum, tail), e.g. length 10 gives 17; if byte
                    // 0 is not 0xAB, reading only ends by timeout or failures.
                    int plen = (((rxBuf[3] & 0xFF) << 8) | (rxBuf[4] & 0xFF)) + 7;
                    if (rxCount >= plen) break;
                }
                errCount = 0;
            } else {
                // 0 bytes or error
                errCount++;
                // Four empty or failed reads in a row end the loop.
                if (errCount > 3) break;
            }
        }
        conn.releaseInterface(iface);
        conn.close();

        // Simple Packet Parsing
        if (rxCount < 7) return -4; // Fmt Error
        // The last byte received must be the tail; extra bytes after a frame make this fail.
        if (rxBuf[rxCount - 1] != (byte) 0xBA) return -4; // Invalid Tail

        int pktDataLen = ((rxBuf[3] & 0xFF) << 8) | (rxBuf[4] & 0xFF);
        // The declared length must fit both what arrived and the caller's buffer.
        if (pktDataLen + 7 > rxCount || pktDataLen > receiveBuffer.length) return -4; // Length Error
        // Validate checksum
        byte calcCheck = bccCalc(rxBuf, 1, pktDataLen + 4);
        if (rxBuf[pktDataLen + 5] != calcCheck) {
            AppLogger.error(TAG, "BCC Checksum failed");
            return -4;
        }

        if (pktDataLen > 0) {
            // Copying starts at index 5, so the caller's buffer begins with the ID byte followed
            // by the data, and the returned count includes that ID byte.
            System.arraycopy(rxBuf, 5, receiveBuffer, 0, pktDataLen);
        }

        return pktDataLen;
    }

    private void sendRawCommand(byte cmdType, byte cmdId, byte[] data) {
        // The device is captured now, so a detach that clears currentDevice later does not change
        // which device this command uses.
        UsbDevice device = currentDevice;
        if (device == null) {
            listener.onRfidError("Device not connected");
            return;
        }

        executor.execute(() -> {
            byte[] responseBuffer = new byte[1100];
            int dataLen = (data != null) ? data.length : 0;

            // 500 ms is the receive timeout; negative results are -1 for open, claim or endpoint
            // problems, -2 for a failed send and -4 for a bad frame.
            int result = usbSendSocketSync(device, cmdType, cmdId, (short) dataLen, data, responseBuffer, 500);

            // Results go back to the main thread so listener callbacks run on the same thread as
            // the receiver callbacks.
            mainHandler.post(() -> deliverCommandResult(result, responseBuffer));
        });
    }

    // Helpers
    private byte[] HexToByteArr(String hex) {
        int intLen = hex.length();
        String str = hex;
        byte[] bytes;
        // An odd-length string is left-padded with "0", e.g. "ABC" becomes "0ABC" and yields
        // {0x0A, 0xBC}; non-hex characters make parseInt throw.
        if (isOdd(intLen) == 1) {
            intLen += 1;
            bytes = new byte[intLen / 2];
            str = "0".concat(hex);
        } else {
            bytes = new byte[intLen / 2];
        }

        int index = 0;

        for(int i = 0; i < intLen; ++index) {
            int next = i + 1;
            // substring(i, i + 2) takes exactly two hex digits per output byte.
            int height = Integer.parseInt(str.substring(i, next + 1), 16);
            bytes[index] = (byte)height;
            i = next + 1;
        }

        return bytes;
    }

    private String ByteArrToHex(byte[] bArray, int nBegin, int nLen) {
        StringBuilder strBuilder = new StringBuilder();

        for(int i = nBegin; i < nBegin + nLen; ++i) {
            // Produces uppercase pairs separated by spaces, e.g. "AB 00 0A", with the trailing
            // space trimmed.
            strBuilder.append(String.format("%02X ", bArray[i]));
        }

        return strBuilder.toString().trim();
    }

    public static byte bccCalc(byte[] bArray, int nBase, int nLen) {
        byte b = 0;

        for(int i = nBase; i < nBase + nLen; ++i) {
            // XOR of nLen bytes starting at nBase; an empty range gives 0.
            b ^= bArray[i];
        }

        return b;
    }
    
    private int isOdd(int value) {
        // Returns 1 for odd values and 0 for even ones, also for negative values.
        return value & 1;
    }

    private void deliverCommandResult(int result, byte[] data) {
        if (result >= 0) {
            // The listener receives the whole 1100-byte buffer; only the first length bytes are
            // valid, and length 0 still counts as success.
            listener.onRfidCommandResult(data, result);
        } else {
            AppLogger.error(TAG, TextJoiner.joinInt(result, "USB Error Code: "));
            listener.onRfidError("Comm Error: " + result);
        }
    }

    // --- Key Event Handling (HID Parsing) ---
    private final Handler scanHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance lets removeCallbacks cancel the pending flush before a new one is
     * scheduled.
     */
    private final Runnable scanFinishedRunnable = this::performScanSuccess;

    private void solveKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only key releases are recorded, so each key press counts once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            keyCodeList.add(keyCode);
            // Every key restarts the 50 ms wait; Enter flushes immediately instead.
            scanHandler.removeCallbacks(scanFinishedRunnable);

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                scanHandler.post(scanFinishedRunnable);
            } else {
                scanHandler.postDelayed(scanFinishedRunnable, 50); // Timeout for scan completion
            }
        }
    }

    private void performScanSuccess() {
        try {
            // One Shift anywhere in the burst makes every letter uppercase.
            boolean isUpperCase = keyCodeList.contains(KeyEvent.KEYCODE_SHIFT_LEFT) ||
                    keyCodeList.contains(KeyEvent.KEYCODE_SHIFT_RIGHT);

            for (Integer code : keyCodeList) {
                char character = getInputCode(code, isUpperCase);
                // Enter, Shift and any key that is not a letter or digit map to 0 and are dropped.
                if (character != 0) {
                    mStringBufferResult.append(character);
                }
            }

            String scannedData = mStringBufferResult.toString();
            AppLogger.info(TAG, "Scanned Card (HID): " + scannedData);
            if (!scannedData.isEmpty()) {
                listener.onRfidCardScanned(scannedData);
            }

        } catch (Exception e) {
            AppLogger.error(TAG, "Error parsing scan", e);
        } finally {
            // Clearing in finally resets the buffers even after an exception or an empty result.
            mStringBufferResult.setLength(0);
            keyCodeList.clear();
        }
    }

    private char getInputCode(int keyCode, boolean isUpper) {
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            // Relies on the letter key codes being consecutive, e.g. KEYCODE_C gives 'c' or 'C'.
            return (char) ((isUpper ? 'A' : 'a') + (keyCode - KeyEvent.KEYCODE_A));
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return (char) ('0' + (keyCode - KeyEvent.KEYCODE_0));
        }
        return 0;
    }
}
