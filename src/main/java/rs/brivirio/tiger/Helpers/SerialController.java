/*
 * Keeps one shared serial connection: connect() creates the singleton and opens the port, and a
 * background ReadThread polls the port and posts each non-empty chunk to the main thread, where
 * every registered listener receives it. The open port lives in a static field, so the static
 * write() and isConnected() use whichever port connect() opened last. disconnect() stops the
 * reader before it releases that port. Errors from opening, from the reader loop and from the
 * library's onErr callback all pass through notifyError, which logs them and posts them to
 * listeners. write() throws IOException until connect() has opened a port.
 */
package rs.brivirio.tiger.Helpers;

import android.os.Handler;
import android.os.Looper;

import com.ys.serialport.SerialPort;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppLogger;
import unnamed.ExceptionThrowers;

public class SerialController implements SerialPort.SerialCallback {

    private static final String TAG = "SerialController";
    /**
     * Created once by connect() and kept after disconnect(), so listeners registered earlier are
     * still there after a reconnect.
     */
    private static volatile SerialController sInstance;
    /**
     * Dispatch iterates a snapshot of this copy-on-write list, so a listener may add or remove
     * listeners inside a callback without changing the delivery in progress.
     */
    private final CopyOnWriteArrayList<SerialDataListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static and shared across threads: openPort sets it, the reader loop, write() and
     * isConnected() read it, and closePort clears it.
     */
    private static SerialPort serialPort;
    private ReadThread mReadThread;

    public interface SerialDataListener {
        void onSerialDataReceived(byte[] data);
        void onSerialError(String error);
    }

    /**
     * Gives two uppercase hex digits per byte with no separators, and negative bytes print
     * unsigned, so {0x0A, (byte) 0xFF} gives "0AFF". Null input gives the text "null".
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) return "null";
        StringBuilder stringBuilder = new StringBuilder(src.length * 2);
        for (byte b : src) {
            stringBuilder.append(String.format("%02X", b));
        }
        return stringBuilder.toString();
    }

    /**
     * The reader is interrupted and waited for before the port is released, so it is no longer
     * inside read() when release() runs.
     */
    private void closePort() {
        if (mReadThread != null) {
            ReadThread thread = mReadThread;
            thread.interrupt();
            mReadThread = null;
            try {
                thread.join();
            } catch (InterruptedException e) {
                // If this thread is interrupted while waiting, its flag is restored and the port
                // is still released below.
                Thread.currentThread().interrupt();
            }
        }
        if (serialPort != null) {
            serialPort.release();
            serialPort = null;
        }
        AppLogger.info(TAG, "Serial port disconnected and released.");
    }

    /**
     * Synchronized so that two first callers cannot create two instances. If a port is already
     * open, openPort only logs a warning, so calling connect again with another path or baud rate
     * keeps the old port.
     */
    public static synchronized SerialController connect(String portPath, int baudRate) {
        if (sInstance == null) {
            sInstance = new SerialController();
        }

        sInstance.openPort(portPath, baudRate);
        return sInstance;
    }

    public static void disconnect() {
        if (sInstance != null) {
            sInstance.closePort();
        }
    }

    /**
     * True while a port is open, that is after connect() and before disconnect().
     */
    public static boolean isConnected() {
        return serialPort != null;
    }

    /**
     * Returns null, after logging an error, until connect() has run at least once.
     */
    public static SerialController getInstance() {
        if (sInstance == null) {
            AppLogger.error(TAG, "SerialController not initialized. Call connect() first.");
        }
        return sInstance;
    }

    /**
     * Returns the tag bytes as hex, or null when the packet has fewer than 5 bytes, starts with a
     * byte other than 0xFE, is shorter than its length byte claims, fails the checksum, or has
     * fewer than 12 bytes.
     */
    public static String getRfidPacketTagId(byte[] data) {
        if (data == null || data.length < 5) return null;
        try {
            if((data[0] & 0xFF) != 0xFE) return null; // Invalid start byte
            int len = data[1] & 0xFF;
            if(data.length < len + 2) return null; // Incomplete packet

            // The checksum is the XOR of bytes 1 through len and sits right after them. Since the
            // length check ensures data.length >= len + 2, endIndex always equals len + 1.
            // Example: len 10 in a 12-byte packet XORs bytes 1 to 10 and compares the result with
            // byte 11.
            int checksumByteIndex = len + 1;
            int calculatedSum = 0;
            int endIndex = Math.min(data.length - 1, checksumByteIndex);

            for(int i = 1; i < endIndex; i++){
                calculatedSum = calculatedSum ^ (data[i] & 0xFF);
            }

            if(calculatedSum != (data[checksumByteIndex] & 0xFF)){
                AppLogger.error(TAG, "RFID/NFC checksum failed! Data corrupted.");
                return null;
            }
            if (data.length < 12) {
                AppLogger.warn(TAG, "Packet valid checksum but too short for UID extraction.");
                return null;
            }
            StringBuilder hexBuilder = new StringBuilder();
            // Bytes 5 to 11 inclusive, seven bytes in all, give a 14-character uppercase hex id.
            for (int i = 5; i < 12; i++) {
                hexBuilder.append(String.format("%02X", data[i]));
            }
            return hexBuilder.toString();

        } catch (Exception e) {
            AppLogger.error(TAG, "Exception parsing RFID packet", e);
            return null;
        }
    }

    /**
     * Reads two characters per byte, high nibble first, so "1A" gives 1*16 + 10 = 26. Empty,
     * odd-length or non-hex input gives an empty array, which write(String) logs and does not
     * send.
     */
    private static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.length() == 0) {
            return new byte[0];
        }
        if (hexString.length() % 2 != 0) {
            AppLogger.error(TAG, "Invalid hex string: must have an even number of characters. String: " + hexString);
            return new byte[0];
        }
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        try {
            for (int i = 0; i < len; i += 2) {
                int high = Character.digit(hexString.charAt(i), 16);
                int low = Character.digit(hexString.charAt(i + 1), 16);
                if (high < 0 || low < 0) {
                    throw new IllegalArgumentException("Non-hex character at index " + i);
                }
                data[i / 2] = (byte) ((high << 4) + low);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Error parsing hex string: " + hexString, e);
            return new byte[0];
        }
        return data;
    }

    // --- Listener Dispatch Methods (Called on Main Thread) ---
    private void dispatchDataReceived(byte[] data) {
        for (SerialDataListener listener : listeners) {
            listener.onSerialDataReceived(data);
        }
    }

    private void dispatchError(String error) {
        for (SerialDataListener listener : listeners) {
            listener.onSerialError(error);
        }
    }

    // --- Core Notification Logic ---
    /**
     * Notifies all registered listeners about received data, ensuring execution on the main thread.
     */
    private void notifyDataReceived(byte[] data) {
        mainHandler.post(() -> dispatchDataReceived(data));
    }

    /**
     * Notifies all registered listeners about an error, ensuring execution on the main thread.
     */
    private void notifyError(final String error) {
        AppLogger.error(TAG, "Serial Port Error: " + error);
        mainHandler.post(() -> dispatchError(error));
    }

    // --- Serial Port Logic ---
    private void openPort(String devName, int baudRate) {
        if (serialPort != null) {
            AppLogger.warn(TAG, "Port already open. Disconnect first to change settings.");
            return;
        }
        try {
            serialPort = new SerialPort(devName, baudRate, this);
            AppLogger.info(TAG, "Successfully opened serial port " + devName);
            mReadThread = new ReadThread();
            mReadThread.start();
            AppLogger.info(TAG, "Custom ReadThread started.");

        } catch (Exception e) {
            AppLogger.error(TAG, "Exception while creating SerialPort instance.", e);
            onErr("Failed to instantiate SerialPort: " + e.getMessage());
        }
    }

    /**
     * A missing port or a failed write throws IOException (through ExceptionThrowers). Null or
     * empty data is only logged.
     */
    public static void write(byte[] data) throws IOException {
        // The field is read once into a local, so the null check and the write use the same port
        // even if disconnect() clears the field in between.
        SerialPort port = serialPort;
        if (port == null) {
            ExceptionThrowers.throwIoException("SerialController not connected. Call connect() first.");
            return;
        }
        if (data == null || data.length == 0) {
            AppLogger.warn(TAG, "Attempted to write a null or empty byte array.");
            return;
        }

        boolean result = port.write(data);

        if (result) {
            AppLogger.debug(TAG, "Writing data: " + bytesToHexString(data));
        } else {
            ExceptionThrowers.throwIoException("Failed to write to serial port. Check logs for details.");
        }
    }

    public static void write(String hexData) throws IOException {
        byte[] data = hexStringToBytes(hexData);
        if (data.length > 0) {
            write(data);
        } else {
            AppLogger.error(TAG, "Hex string could not be converted to bytes: " + hexData);
        }
    }

    public void removeListener(SerialDataListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void addListener(SerialDataListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void onErr(String error) {
        notifyError(error);
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Polls rather than waiting on the port: after each read it sleeps 50 ms, and with no
            // port it checks again every 100 ms. An interrupt during a sleep ends the loop, and
            // one that arrives elsewhere is seen at the next loop check.
            while (!isInterrupted()) {
                try {
                    SerialPort port = serialPort;
                    if (port != null) {
                        byte[] buffer = port.read();
                        if (buffer != null && buffer.length > 0) {
                            AppLogger.debug(TAG, "Custom ReadThread received data: " + bytesToHexString(buffer));
                            notifyDataReceived(buffer);
                        }
                        Thread.sleep(50);
                    } else {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    AppLogger.info(TAG, "ReadThread interrupted.");
                    break;
                } catch (Exception e) {
                    // Other failures are reported and followed by a one-second pause, so a port
                    // that keeps failing does not flood listeners; an interrupt during that pause
                    // still ends the thread.
                    AppLogger.error(TAG, "Error in ReadThread loop.", e);
                    notifyError("ReadThread error: " + e.getMessage());
                    try { Thread.sleep(1000); } catch (InterruptedException ie) { break; }
                }
            }
            AppLogger.info(TAG, "Custom ReadThread finished.");
        }
    }

    @Override
    public void onResult(String data) {
        AppLogger.debug(TAG, "Ignoring onResult from library: " + data);
    }
}
