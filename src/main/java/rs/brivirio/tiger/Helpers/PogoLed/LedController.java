package rs.brivirio.tiger.Helpers.PogoLed;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import rs.brivirio.tiger.Helpers.SerialController;

import unnamed.ExceptionThrowers;
import unnamed.AppLogger;

/**
 * Wraps one serial LED connection chosen by location. Call open() before setColor(); as an
 * AutoCloseable it can sit in try-with-resources so close() runs on exit.
 */
public class LedController implements AutoCloseable {

    private static final byte CMD_HEADER_1 = 0x55;
    private static final byte CMD_HEADER_2 = (byte) 0xAA;
    private static final String TAG = "LedController(Pogo USB)";
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();
    private final String location;
    private String devicePath;
    private boolean isOpen = false;

    public LedController(String location) {
        // Stored lower-cased, so "Left" and "left" resolve to the same device.
        this.location = location.toLowerCase();
    }

    private static boolean isDeviceAvailable(String location) {
        LedUtils.getTtyUSB();
        AppLogger.info(TAG, "Find deviceName for location: " + location);

        String deviceName = null;

        switch (location.toLowerCase()) {
            case "left":
                deviceName = PledDataUtil.leftUSB;
                break;
            case "right":
                deviceName = PledDataUtil.rightUSB;
                break;
            case "bottom":
                deviceName = PledDataUtil.bottomUSB;
                break;
            default:
        }

        // An unknown location leaves deviceName null and counts as unavailable, as does the value
        // "11".
        return deviceName != null && !deviceName.equals("11");
    }

    /**
     * Closes the serial port and releases resources.
     * This is called automatically by the try-with-resources statement.
     */
    @Override
    public void close() {
        // Only the first close() after a successful open() disconnects; later calls do nothing.
        if (isOpen) {
            AppLogger.info(TAG, "Closing connection to " + devicePath);
            Future<?> done = WRITER.submit(SerialController::disconnect);
            try {
                done.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                AppLogger.error(TAG, "Failed to close " + devicePath, e);
            }
            isOpen = false;
        }
    }

    /**
     * Opens the connection to the serial device.
     * Throws an IOException if no device is available at the location.
     */
    public void open() throws IOException {
        // A second open() on an open instance is a no-op.
        if (isOpen) {
            return;
        }

        if (isDeviceAvailable(location)) {

            devicePath = "/dev/" + PledDataUtil.getDeviceName(location);

            AppLogger.info(TAG, "Opening connection to " + devicePath);
            SerialController.connect(devicePath, 9600);

            isOpen = true;
        } else {
            // isOpen stays false here, so later setColor calls only log a warning.
            ExceptionThrowers.throwIoException(TAG + " device not found at location: " + location);
        }
    }


    /**
     * Sets the LED color using a standard hex string (e.g., "#FF0000" or "FF00AA").
     *
     * @param hexColor The hex string color code.
     */
    public void setColor(String hexColor) {
        if (hexColor.startsWith("#")) {
            hexColor = hexColor.substring(1);
        }
        // "#FF00AA" gives red 255, green 0, blue 170. Fewer than six hex digits throws
        // StringIndexOutOfBoundsException; non-hex text throws NumberFormatException.
        int red = Integer.parseInt(hexColor.substring(0, 2), 16);
        int green = Integer.parseInt(hexColor.substring(2, 4), 16);
        int blue = Integer.parseInt(hexColor.substring(4, 6), 16);
        setColor(red, green, blue);
    }


    public void turnOff() {
        setColor(0, 0, 0);
    }

    /**
     * Sets the LED arrays to a specific RGB color.
     *
     * @param red   Red value.
     * @param green Green value.
     * @param blue  Blue value.
     */
    public void setColor(int red, int green, int blue) {
        if (!isOpen) {
            AppLogger.warn(TAG, "Connection is not open. Call open() before setting color.");
            return;
        }

        // Writes run on one shared background thread, so this returns before the bytes are sent,
        // but calls reach the port in the order they were made, before any later close().
        WRITER.execute(() -> {

            // Only the low 8 bits are kept: 300 becomes 44 and -1 becomes 255.
            byte r = (byte) (red & 0xFF);
            byte g = (byte) (green & 0xFF);
            byte b = (byte) (blue & 0xFF);

            // Prepare the command packet.
            // Format: [0x55, 0xAA, RED, RED, GREEN, GREEN, BLUE, BLUE]
            byte[] packet = new byte[]{
                    CMD_HEADER_1, CMD_HEADER_2,
                    r, r,
                    g, g,
                    b, b
            };

            try {

                SerialController.write(packet);

            } catch (IOException e) {
                // Write failures are only logged; the caller gets no signal.
                AppLogger.error(TAG, "Failed to write to " + location, e);
            }
        });
    }
}
