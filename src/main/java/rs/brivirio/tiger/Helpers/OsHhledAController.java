package rs.brivirio.tiger.Helpers;

import com.ys.serialport.SerialPort;

import java.io.IOException;
import java.util.Locale;

import unnamed.AppLogger;

/**
 * LED board of the Zc and BecotT2 panels on its own serial port. A colour goes out as the
 * "AA2503" + RRGGBB + "55" frame that the TQ2 and Shimeta boards use, each channel scaled by the
 * state: a brightness level where "99" is full ("20", "60", "99"), or "off" for black.
 */
public class OsHhledAController {
    private static final String TAG = "OsHhledAController";
    private static SerialPort serialPort;

    /**
     * Opens the port; an earlier port is closed first.
     */
    public static synchronized void connect(String device, int baudRate) {
        disconnect();
        serialPort = new SerialPort(device, baudRate);
        AppLogger.info(TAG, "Opened " + device + " baud:" + baudRate);
    }

    public static synchronized void disconnect() {
        if (serialPort != null) {
            serialPort.release();
            serialPort = null;
        }
    }

    /**
     * color is "RRGGBB"; an unknown state counts as full brightness ("99").
     */
    public static synchronized void setColor(String color, String state) throws IOException {
        if (serialPort == null) {
            throw new IOException("LED port not connected");
        }
        int percent = 99;
        if ("off".equals(state)) {
            percent = 0;
        } else {
            try {
                percent = Integer.parseInt(state);
            } catch (NumberFormatException e) {
                AppLogger.debug(TAG, "Unknown state " + state + ", using full brightness");
            }
        }
        int red = Integer.parseInt(color.substring(0, 2), 16) * percent / 99;
        int green = Integer.parseInt(color.substring(2, 4), 16) * percent / 99;
        int blue = Integer.parseInt(color.substring(4, 6), 16) * percent / 99;
        red = Math.min(red, 255);
        green = Math.min(green, 255);
        blue = Math.min(blue, 255);
        byte[] frame = new byte[]{(byte) 0xAA, 0x25, 0x03, (byte) red, (byte) green, (byte) blue, 0x55};
        if (!serialPort.write(frame)) {
            throw new IOException("LED write failed: " + String.format(Locale.US, "%02X%02X%02X", red, green, blue));
        }
    }
}
