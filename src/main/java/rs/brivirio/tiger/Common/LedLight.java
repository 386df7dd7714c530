/*
 * Turns one requested LED state into commands for whichever LED hardware the device reports. The
 * state is a six-digit hex color, a luminance word and a bar-selection word. setColor is the entry
 * point: it blacks the color out outside the configured on-interval or when bars are "off", stores
 * the result in static fields read by the getters, and notifies the IoT device store when the
 * color string changes. It then walks a fixed chain of DeviceInfo checks and calls one back end,
 * or two on one branch. Back ends map the inputs to hex strings, RGB integers, JSON bodies, URL
 * templates, serial frames or SDK calls; the serial ones post their work to the main looper and
 * share static open flags and saved device paths, so a port is reopened only after its path
 * changes or, for some back ends, after a failed open. Only the socket back end uses instance
 * state: a lazily built singleton whose last color and activation flag become a 9-byte command
 * written from an AsyncTask.
 */
package rs.brivirio.tiger.Common;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ys.serialport.LightController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Helpers.ADWHelper;
import rs.brivirio.tiger.Helpers.AispeechHelper;
import rs.brivirio.tiger.Helpers.DatalogicHardwareManager;
import rs.brivirio.tiger.Helpers.EloController;
import rs.brivirio.tiger.Helpers.GloryStarController;
import rs.brivirio.tiger.Helpers.IoT.IotDeviceStore;
import rs.brivirio.tiger.Helpers.LztekHelper;
import rs.brivirio.tiger.Helpers.MilesightController;
import rs.brivirio.tiger.Helpers.MimoLedManager;
import rs.brivirio.tiger.Helpers.NewlandHelper;
import rs.brivirio.tiger.Helpers.OsHhledAController;
import rs.brivirio.tiger.Helpers.PogoLed.LedController;
import rs.brivirio.tiger.Helpers.PretechLedController;
import rs.brivirio.tiger.Helpers.RockchipHelper;
import rs.brivirio.tiger.Helpers.SerialController;
import rs.brivirio.tiger.Helpers.ShimetaHelper;
import rs.brivirio.tiger.Helpers.SunmiController;
import rs.brivirio.tiger.Helpers.SysfsLedController;
import rs.brivirio.tiger.Helpers.YfAndroid10Helper;
import rs.brivirio.tiger.Helpers.YxHelper;

import unnamed.TextJoiner;
import unnamed.AppLogger;
import unnamed.ResourceIds;

/**
 * Nearly every member is static; the instance fields (currentColor, setColorCounter,
 * currentlyActivated) belong only to the socket back end and live on the one object created by
 * LedLightHolder, reached through getInstance.
 */
public class LedLight {

    /**
     * Logging tag for every message in this class, also handed out by getTag so other classes can
     * log under the same tag.
     */
    private static final String TAG = LedLight.class.getSimpleName();
    /**
     * One controller per USB pogo LED position. Each stays null until
     * initializeProDVXPogoLedControllers runs, and is set back to null if its open() throws, so
     * every use in setColorProDVXPogoLed null-checks it first.
     */
    private static LedController bottomLed, leftLed, rightLed;
    /**
     * Created at class load. isLedOnInterval replaces it with a fresh instance on every call, and
     * the serial back ends read their device-path overrides ("rockchip_serial", "shimeta_serial")
     * from whichever instance is current.
     */
    private static PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
    /**
     * Fixed four-byte prefix copied first into every command built by createCommand; the leading
     * byte equals the total command length of 9 produced there.
     */
    private static byte[] SET_CMD = new byte[]{0x9 /* length 9 */, 0x1, 0x0, (byte) 0xf3};
    /**
     * currentColor is the last value handed to executeCommand through set, and the value
     * setActivated resends. setColorCounter counts how many times in a row set received that same
     * value, which set uses to cap resends.
     */
    private int currentColor = 0, setColorCounter = 0;
    /**
     * Open flags for the serial back ends. Rockchip_serial_open is shared by
     * setColorRockchip_serial, setColorTQ2_serial and setColorZc_serial, so a path change seen by
     * any of them forces the next one to reopen. Shimeta_serial_open belongs to setColorShimeta
     * alone, and ProDVX_pogoled_open becomes true once the pogo controllers have been tried.
     */
    private static boolean Aispeech_sleepmode_disabled = false, 
            Rockchip_serial_open = false, 
            Shimeta_serial_open = false, 
            ProDVX_pogoled_open = false;
    /**
     * Last device path each serial back end opened, compared against the newly chosen path to
     * decide whether to close and reopen. Rockchip_serial_saved is shared like its flag.
     * Yx_color_saved is the last output-mode string written by setColorYx_led3color and suppresses
     * identical writes.
     */
    private static String Rockchip_serial_saved = "", 
            Shimeta_serial_saved = "", 
            Yx_color_saved = "";
    /**
     * Last color index sent by setColorSunmi_led; it starts at -1, before any index has been sent.
     */
    private static int savedSunmi_rgb = -1;
    /**
     * volatile because setColor writes these and the getters may read them on other threads.
     * savedRGBColor starts as "000000", so a first request that resolves to black does not trigger
     * an IoT notification. savedLuminance holds the luminance exactly as passed in.
     */
    private static volatile String savedRGBColor = "000000", savedLuminance = "high";
    /**
     * Decimal channels of the last effective color, for example "FF8000" gives 255, 128 and 0;
     * they reflect blackouts applied by setColor, not the requested color.
     */
    private static volatile int savedRed = 0, savedGreen = 0, savedBlue = 0;
    /**
     * Written into byte 4 of every command as 1 or 0; changed only by setActivated.
     */
    private boolean currentlyActivated = false;

    /**
     * Becomes true after the first initialization attempt, even when all three controllers failed
     * to open and are null.
     */
    public static boolean isProDVXPogoLedOpen() {
        return ProDVX_pogoled_open;
    }

    /**
     * Only LedLightHolder creates an instance, through the int constructor that delegates here.
     */
    private LedLight() {
    }

    /**
     * Does nothing unless DeviceInfo.hasLEDLight(). Otherwise it stores the flag on the singleton
     * and resends the last color with the new activation byte. Because executeCommand waits on the
     * task, the caller blocks until the socket write has finished or failed.
     */
    public static void activate(boolean activated) {
        if (DeviceInfo.hasLEDLight()) {
            LedLight ledLight = LedLight.getInstance();
            ledLight.setActivated(activated);
        }
    }

    /**
     * Background task that writes command buffers to a TCP port on this machine, read as an
     * integer from the PHILIPS_PORT string resource. Its Boolean result is true when every write
     * went through and false after any IOException; executeCommand waits for it but discards the
     * value.
     */
    private static class LedCommandExecutor extends AsyncTask<ByteBuffer, Void, Boolean> {

        /**
         * Close failures are only logged, so cleanup never turns a finished write into a failure.
         */
        private void closeOutputStream(OutputStream outputStream) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    AppLogger.error(TAG, "Failed to close output stream: %s", e.toString());
                }
            }
        }

        /**
         * Same logging-only cleanup for the socket; a null socket is skipped.
         */
        private void closeSocket(Socket localSocket) {
            if (localSocket != null) {
                try {
                    localSocket.close();
                } catch (IOException e) {
                    AppLogger.error(TAG, "Failed to close socket: %s", e.toString());
                }
            }
        }

        @Override
        public Boolean doInBackground(ByteBuffer... params) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

                    for (ByteBuffer command : params) {
                        // array() returns the whole 9-byte backing array whatever the buffer's
                        // position is, which is why createCommand never needs to flip the buffer.
                        sendRequestToSicpSocket(command.array(), true);
                    }

                } else {

                    Integer port = Integer.valueOf(App.getStringFromValues(ResourceIds.PHILIPS_PORT));
                    Socket localSocket = new Socket("localhost", port.intValue());
                    OutputStream outputStream = localSocket.getOutputStream();

                    for (ByteBuffer command : params) {
                        byte[] request = command.array();
                        // Each buffer is flushed on its own so it leaves as a separate write, in
                        // the order given.
                        outputStream.write(request);
                        outputStream.flush();
                    }

                    closeOutputStream(outputStream);
                    closeSocket(localSocket);

                }
            } catch (IOException e) {
                AppLogger.error(TAG, "LED error: %s", e.toString());
                return false;
            }

            return true;
        }

        /**
         * Opens a fresh socket for one request. The first attempt uses the loopback address; a
         * ConnectException on it triggers exactly one retry against getLocalHost, and the false
         * flag stops any further retry. The reply is a single read into a 32-byte array, trimmed
         * to the bytes read. The method returns null after any other exception, when the read
         * reports end of stream, and after a retry, because the retry's result is not passed back.
         */
        private byte[] sendRequestToSicpSocket(byte[] request, boolean isInitialRequest) {
            try {
                Integer port = Integer.valueOf(App.getStringFromValues(ResourceIds.PHILIPS_PORT));
                Socket sicpSocket = new Socket(isInitialRequest ? InetAddress.getLoopbackAddress() : InetAddress.getLocalHost(), port.intValue());
                InputStream inputStream = sicpSocket.getInputStream();
                OutputStream outputStream = sicpSocket.getOutputStream();
                byte[] response = new byte[32];
                outputStream.write(request, 0, request.length);
                // One read call; it returns as soon as some bytes arrive, so a reply longer than
                // 32 bytes or split across packets is cut at what this call received. A count of
                // -1 means the peer closed without sending.
                int responseLength = inputStream.read(response);
                if (responseLength != -1) {
                    inputStream.close();
                    outputStream.close();
                    sicpSocket.close();
                    // Copies just the received prefix, for example a 6-byte reply becomes a 6-byte
                    // array rather than the full 32.
                    byte[] resultResponse = new byte[responseLength];
                    for (int i = 0; i < responseLength; i++) {
                        resultResponse[i] = response[i];
                    }
                    return resultResponse;
                }
            } catch (ConnectException e) {
                if (isInitialRequest) {
                    sendRequestToSicpSocket(request, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * XORs every byte of the buffer's backing array, whatever the buffer's position. createCommand
     * calls it after writing 8 of 9 bytes, so the unwritten last slot is still 0 and does not
     * change the result. For example, bytes 0x01, 0x03 and 0x00 give 0x02.
     */
    private byte calculateChecksum(ByteBuffer byteBuffer) {
        byte binaryXOR = (byte) 0;
        for (byte data : byteBuffer.array()) {
            binaryXOR = (byte) (binaryXOR ^ data);
        }
        return binaryXOR;
    }

    /**
     * Splits the low 24 bits into three big-endian bytes; the byte casts drop anything above bit
     * 23. For example, 0x12AB34 gives 0x12, 0xAB, 0x34, and 0x01FF0000 gives 0xFF, 0x00, 0x00.
     */
    private byte[] colorBytes(int colorValue) {
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.put((byte) (colorValue >> 16));
        buffer.put((byte) (colorValue >> 8));
        buffer.put((byte) colorValue);
        return buffer.array();
    }

    /**
     * Builds the 9-byte command in a fixed order: 4 prefix bytes, the activation byte, 3 color
     * bytes, then an XOR checksum over those first 8 bytes. Changing any field's order would also
     * change the checksum the receiver sees.
     */
    private ByteBuffer createCommand(int colorValue) {
        ByteBuffer buffer = ByteBuffer.allocate(9);
        buffer.put(SET_CMD);
        buffer.put(currentlyActivated ? (byte) 1 : (byte) 0);
        buffer.put(colorBytes(colorValue));
        // The checksum must be computed last, after the color is written, because it reads the
        // bytes already in the array.
        buffer.put(calculateChecksum(buffer));
        return buffer;
    }

    /**
     * Runs a new task and blocks on get() until doInBackground returns, so calls are serialized
     * and the caller waits out any socket work. Interruption or a failure inside the task is only
     * logged, and the Boolean result is not used.
     */
    private void executeCommand(int colorValue) {
        try {
            new LedCommandExecutor().execute(createCommand(colorValue)).get();
        } catch (InterruptedException e) {
            AppLogger.error(TAG, "Led command execution error: %s", e.getMessage());
            return;
        } catch (ExecutionException e2) {
            AppLogger.error(TAG, "Led command execution error: %s", e2.getMessage());
            return;
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The three pogo LED getters return null when their controller failed to open or was never
     * initialized.
     */
    public static LedController getBottomLed() {
        return bottomLed;
    }

    public static LedController getLeftLed() {
        return leftLed;
    }

    public static LedController getRightLed() {
        return rightLed;
    }

    /**
     * Channel values come from the last setColor call after its interval and "off" blackouts are
     * applied.
     */
    public static int getBlue() {
        return savedBlue;
    }

    public static int getGreen() {
        return savedGreen;
    }

    /**
     * Holder idiom: LedLightHolder is initialized on the first call here, and JVM class
     * initialization guarantees a single instance without locking.
     */
    private static LedLight getInstance() {
        return LedLightHolder.ledLight;
    }

    /**
     * Returns the luminance word exactly as last passed to setColor; no back end's mapping is
     * applied to it.
     */
    public static String getLuminance() {
        return savedLuminance;
    }

    public static int getRed() {
        return savedRed;
    }

    /**
     * Device path last opened by any of the three back ends that share Rockchip_serial_saved; it
     * is an empty string before any of them has run.
     */
    public static String getRockchipSerial() {
        return Rockchip_serial_saved;
    }

    public static String getShimetaSerial() {
        return Shimeta_serial_saved;
    }

    /**
     * Runs only while pogo USB is enabled in DeviceInfo and nothing has been opened yet. Left,
     * right and bottom are opened independently, so one failure nulls only that controller. The
     * open flag is then set regardless of failures, so there is no automatic retry.
     */
    public static void initializeProDVXPogoLedControllers() {
        if (DeviceInfo.isProDVXSerialUSB() && !ProDVX_pogoled_open) {
            AppLogger.debug(TAG, "Initializing ProDVX Pogo USB LED controllers...");
            try {
                leftLed = new LedController("left");
                leftLed.open();
                AppLogger.info(TAG, "Left Pogo USB LED controller opened successfully.");
            } catch (IOException e) {
                AppLogger.warn(TAG, "Failed to open left Pogo USB LED controller: " + e.getMessage());
                leftLed = null;
            }

            try {
                rightLed = new LedController("right");
                rightLed.open();
                AppLogger.info(TAG, "Right Pogo USB LED controller opened successfully.");
            } catch (IOException e) {
                AppLogger.warn(TAG, "Failed to open right Pogo USB LED controller: " + e.getMessage());
                rightLed = null;
            }

            try {
                bottomLed = new LedController("bottom");
                bottomLed.open();
                AppLogger.info(TAG, "Bottom Pogo USB LED controller opened successfully.");
            } catch (IOException e) {
                AppLogger.warn(TAG, "Failed to open bottom Pogo USB LED controller: " + e.getMessage());
                bottomLed = null;
            }

            // Set after all three attempts even if each one failed; callers test
            // isProDVXPogoLedOpen, not the controllers, to skip initialization.
            ProDVX_pogoled_open = true;
        }
        // Runs on both paths and writes the open flag back into DeviceInfo. If pogo USB was not
        // enabled and nothing was opened, this stores false; once opened, it keeps the DeviceInfo
        // flag true.
        DeviceInfo.setProDVXSerialUSB(ProDVX_pogoled_open);
    }

    /**
     * Reads "led_on_interval" as "HH:mm-HH:mm" and falls back to the LED_ON_INTERVAL resource when
     * the preference is null or empty. Both ends are moved onto today's date and compared
     * inclusively with the current time. For example, with "08:00-20:00" the result is true at
     * 12:30 and at 20:00:00 exactly, and false at 20:00:30, because parsed times carry zero
     * seconds. A parse failure returns true, so the LEDs stay on.
     */
    public static boolean isLedOnInterval() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        // Replaces the shared static store with a new instance; the serial back ends read from
        // this same field afterwards.
        preferenceStore = new PreferenceStore(App.getContext());
        String interval = preferenceStore.getValue("led_on_interval");

        if (interval == null || interval.isEmpty()) {
            interval = App.getStringFromValues(ResourceIds.LED_ON_INTERVAL);
        }

        // Expects exactly one "-" between the two times; parts past the second are ignored.
        String[] parsed = interval.split("-");
        String startTime = parsed[0];
        String endTime = parsed[1];

        try {
            Date start = dateFormat.parse(startTime);
            Date end = dateFormat.parse(endTime);

            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();

            Calendar startCal = Calendar.getInstance();
            startCal.setTime(start);
            // Keeps the parsed hour and minute but swaps the 1970-01-01 date that SimpleDateFormat
            // gives a time-only string for today's year, month and day, so the comparison with now
            // is meaningful.
            startCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(end);
            endCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

            return !now.before(startCal.getTime()) && !now.after(endCal.getTime());
        } catch (ParseException e) {
            AppLogger.error(TAG, "interval parsing error: %s", e.getMessage());
        }

        return true;
    }

    /**
     * isRockchipOpen and isRockchipSerialOpen both return the same shared flag, which the three
     * serial back ends also use.
     */
    public static boolean isRockchipOpen() {
        return Rockchip_serial_open;
    }

    public static boolean isShimetaOpen() {
        return Shimeta_serial_open;
    }

    public static boolean isRockchipSerialOpen() {
        return Rockchip_serial_open;
    }

    public static boolean isShimetaSerialOpen() {
        return Shimeta_serial_open;
    }

    /**
     * Called from the posted runnables after an open attempt; the path-change checks clear the
     * flag directly instead.
     */
    public static void setRockchipSerialOpen(boolean open) {
        Rockchip_serial_open = open;
    }

    /**
     * Can only set the flag. setColorShimeta clears it directly when the configured device path
     * changes.
     */
    public static void setShimetaSerialOpen() {
        Shimeta_serial_open = true;
    }

    /**
     * Caps identical resends. A repeated value increments the counter and a new value resets it to
     * 0; the command goes out only while the counter is at most 3. Starting from red, six red
     * calls send on the first four (counters 0 to 3) and skip the last two, and the next different
     * color sends again. currentColor starts at 0, so a first black call already counts as one
     * repeat.
     */
    private void set(int colorValue) {
        if (currentColor == colorValue) {
            setColorCounter++;
        } else {
            setColorCounter = 0;
        }

        if (setColorCounter <= 3) {
            executeCommand(colorValue);
            // Updated only when a command actually went out, so setActivated resends the last
            // color that was sent.
            currentColor = colorValue;
        }
    }

    /**
     * Bypasses the repeat cap in set, so an activation change is always written with the last sent
     * color.
     */
    private void setActivated(boolean activated) {
        currentlyActivated = activated;
        executeCommand(currentColor);
    }

    /**
     * Expects color as at least six hex digits, read as RR, GG, BB; a shorter or non-hex string
     * throws here before any back end runs. Luminance and led_bars are passed through unchanged,
     * and each back end gives its own meaning to words such as "low", "front" or "corners".
     */
    public static void setColor(String color, String luminance, String led_bars) {
        // The interval check runs first and "off" bars apply after it, so both can force black.
        // For example, "00FF00" at 23:00 with interval "08:00-20:00" becomes "000000".
        String effective_color = isLedOnInterval() ? color : "000000";
        effective_color = "off".equals(led_bars) ? "000000" : effective_color;

        savedLuminance = luminance;
        savedRed = Integer.parseInt(effective_color.substring(0, 2), 16);
        savedGreen = Integer.parseInt(effective_color.substring(2, 4), 16);
        savedBlue = Integer.parseInt(effective_color.substring(4, 6), 16);

        // The comparison is on the exact string, so "ff0000" after "FF0000" counts as a change and
        // notifies the IoT store again.
        if (!effective_color.equals(savedRGBColor)) {
            AppLogger.debug(TAG, "setColor: color changed from %s to %s", savedRGBColor, effective_color);
            savedRGBColor = effective_color;
            IotDeviceStore.performAction("setcolor");
        }

        // Order decides the back end: the first matching flag wins. isBecotT2 is tested before
        // isZcDevice even though both reach setColorZc_serial, which picks a different serial path
        // for the first. In the final branch the jnielc call is independent of the chain below it,
        // so a device with both flags gets two back ends. When isYx_led is true, none of the
        // nested calls run.
        if (DeviceInfo.hasLEDLight()) {
            if (DeviceInfo.isBecotT2()) {
                setColorZc_serial(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isPhilips()) {
                setColorPhilips(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isProDVX()) {
                setColorProDVX(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isAurora()) {
                setColorAurora(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isIAdea()) {
                setColorIAdea(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isQbic()) {
                setColorQbic(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isDatalogic()) {
                setColorDatalogic(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isAllnet_led()) {
                setColorAllnet(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isMimo_led_api()) {
                setColorMimoApi(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isMimo_led_sdk()) {
                setColorMimoSdk(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isNewland()) {
                setColorNewland(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isSysfs_led()) {
                setColorSysfs(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isShimeta()) {
                setColorShimeta(effective_color, luminance, led_bars);
            } else if (DeviceInfo.isRockchip_serial()) {
                setColorRockchip_serial(effective_color, luminance, led_bars);
            } else {
                if (DeviceInfo.isRockchip_jnielc() || DeviceInfo.isRockchip_jnielcRGB()) {
                    setColorRockchip_jnielc(effective_color, luminance, led_bars);
                }

                if (DeviceInfo.isRockchip_zigbee_socket()) {
                    setColorRockchip_zigbee_socket(effective_color, luminance, led_bars);
                } else if (DeviceInfo.isAispeech()) {
                    setColorAispeech(effective_color, luminance, led_bars);
                } else if (DeviceInfo.isAispeechRGB()) {
                    setColorAispeechRGB(effective_color, luminance, led_bars);
                } else if (DeviceInfo.isYx_led3color()) {
                    setColorYx_led3color(effective_color, luminance, led_bars);
                } else if (!DeviceInfo.isYx_led()) {
                    if (DeviceInfo.isYfDevice()) {
                        setColorYf_led(effective_color, luminance, led_bars);
                    } else if (DeviceInfo.isZcDevice()) {
                        setColorZc_serial(effective_color, luminance, led_bars);
                    } else if (DeviceInfo.isTQ2()) {
                        setColorTQ2_serial(effective_color, luminance, led_bars);
                    } else if (DeviceInfo.isLztekDevice()) {
                        setColorLztek(effective_color, luminance, led_bars);
                    } else if (DeviceInfo.hasADW_socket()) {
                        setColorADW_socket(effective_color, luminance, led_bars);
                    } else if (DeviceInfo.isGloryStar()) {
                        setColorGloryStar(effective_color, luminance, led_bars);
                    } else if (DeviceInfo.isMilesight()) {
                        setColorMilesight(effective_color, luminance, led_bars);
                    } else if (DeviceInfo.isElo()) {
                        setColorEloMcp(effective_color, luminance, led_bars);
                    } else if (DeviceInfo.isSunmi_led()) {
                        setColorSunmi_led(effective_color, luminance, led_bars);
                    } else if (DeviceInfo.isPretech_led()) {
                        setColorPretech_led(effective_color, luminance, led_bars);
                    }
                }
            }
        }
    }

    /**
     * Only "off" bars turn the output black; every other bar word, and an empty one, passes the
     * color through. Luminance is not used.
     */
    public static void setColorADW_socket(String color, String luminance, String led_bars) {
        if (luminance.isEmpty()) { }

        String effective_color = !led_bars.isEmpty() ? (led_bars.equals("off") ? "000000" : color) : color;

        ADWHelper.adjustColors_ADW_socket(effective_color);
    }

    /**
     * Maps the request to sleep or wake; the color value itself is never sent. Luminance "low"
     * yields "off" unless the bars override it. Bars "off", "top", "bottom" and "corners" force
     * sleep, and "front" forces wake even with low luminance. For example, "low" with empty bars
     * sleeps, and "low" with "front" wakes with LED mode 1.
     */
    public static void setColorAispeech(String color, String luminance, String led_bars) {
        String luminance_mode = "on";
        switch (!luminance.isEmpty() ? luminance : "default") {
            case "low":
                luminance_mode = "off";
                break;
            case "medium":
            case "high":
            default:
                break;
        }

        String sleepmode_effective = switch (!led_bars.isEmpty() ? led_bars : "default") {
            case "off" -> "off";
            case "top" -> "off";
            case "bottom" -> "off";
            case "front" -> "on";
            case "corners" -> "off";
            default -> luminance_mode;
        };

        // Any color other than black, including the two named ones below, wakes the manager with
        // LED mode 1 and clears the sleep flag.
        String effective_color = sleepmode_effective.equals("off") ? "000000" : color;

        if (effective_color.equals("000000")) {
            AispeechHelper.getAispeechManager().sleep();
        } else if (effective_color.equals("00FF00") || effective_color.equals("0000FF")) {
            AispeechHelper.getAispeechManager().setLedMode(1);
            AispeechHelper.getAispeechManager().wakeup();
            Aispeech_sleepmode_disabled = false;
        } else {
            AispeechHelper.getAispeechManager().setLedMode(1);
            AispeechHelper.getAispeechManager().wakeup();
            Aispeech_sleepmode_disabled = false;
        }
    }

    /**
     * Sends the color as three integers; only "off" bars change it, to 0, 0, 0. Luminance has no
     * effect.
     */
    public static void setColorAispeechRGB(String color, String luminance, String led_bars) {
        switch (!luminance.isEmpty() ? luminance : "default") {
            case "low":
                break;
            case "medium":
            case "high":
            default:
                break;
        }

        String effective_color = !led_bars.isEmpty() ? (led_bars.equals("off") ? "000000" : color) : color;

        int red = Integer.valueOf(effective_color.substring(0, 2), 16);
        int green = Integer.valueOf(effective_color.substring(2, 4), 16);
        int blue = Integer.valueOf(effective_color.substring(4, 6), 16);

        AispeechHelper.getAispeechManager().setLightRGB(red, green, blue);
    }

    /**
     * Fills the ALLNET_LED resource template with an on/off mode and a named color. "low"
     * luminance gives "off", and bars "off", "bottom", "top", "front" or "corners" give "off" with
     * black, which matches no name. The color name comes from the first threshold rule that
     * matches.
     */
    public static void setColorAllnet(String color, String luminance, String led_bars) {
        String allnet_led_mode = switch (!luminance.isEmpty() ? luminance : "none") {
            case "high", "medium", "none" -> "on";
            case "low" -> "off";
            default -> "on";
        };

        allnet_led_mode = switch (!led_bars.isEmpty() ? led_bars : "none") {
            case "off" -> "off";
            case "bottom" -> "off";
            case "top" -> "off";
            case "front" -> "off";
            case "corners" -> "off";
            default -> allnet_led_mode;
        };

        String effective_color = switch (!led_bars.isEmpty() ? led_bars : "none") {
            case "off", "bottom", "top", "front", "corners" -> "000000";
            default -> color;
        };

        int red = Integer.valueOf(effective_color.substring(0, 2), 16);
        int green = Integer.valueOf(effective_color.substring(2, 4), 16);
        int blue = Integer.valueOf(effective_color.substring(4, 6), 16);

        // First matching band wins. For example, "FF8000" (255, 128, 0) gives "orange", "00FF00"
        // gives "green", while "FFFFFF" or "808080" match nothing and give an empty name.
        String allnet_led_color = red > 200 && green < 100 && blue < 100 ? "red"
                : red < 100 && green > 200 && blue < 100 ? "green"
                : red < 100 && green < 100 && blue > 200 ? "blue"
                : red > 200 && green > 100 && green < 200 && blue < 100 ? "orange"
                : red < 100 && green > 200 && blue > 200 ? "cyan"
                : red > 200 && green > 200 && blue < 100 ? "yellow"
                : red < 100 && green > 100 && green < 200 && blue > 200 ? "lightblue"
                : red > 100 && red < 200 && green < 100 && blue > 200 ? "purple"
                : "";

        // The placeholders are replaced in order: "AND" becomes "&", then "YY" the mode, then
        // "XXXXXX" the color name. replaceAll treats each placeholder as a regex, which these
        // plain letters satisfy.
        String allnet_led_command = App.getStringFromValues(ResourceIds.ALLNET_LED)
                .replaceAll("AND", "&")
                .replaceAll("YY", allnet_led_mode)
                .replaceAll("XXXXXX", allnet_led_color);

        Utils.Allnet_command(allnet_led_command);
    }

    /**
     * Maps luminance to "20", "60" or "99", with any other word treated as the highest. Bars
     * "front" or "off" send the AURORA_LED_OFF template; every other word, empty included, sends
     * the all-LEDs template with YY and XXXXXX filled in, since no bar word selects a smaller
     * region here.
     */
    public static void setColorAurora(String color, String luminance, String led_bars) {
        String aurora_luminance = switch (!luminance.isEmpty() ? luminance : "default") {
            case "low" -> "20";
            case "medium" -> "60";
            default -> "99";
        };

        String auroraCommand = switch (!led_bars.isEmpty() ? led_bars : "all") {
            case "all", "top", "sides", "bottom", "corners", "frame" ->
                    App.getStringFromValues(ResourceIds.AURORA_LED_ALL)
                            .replaceAll("YY", aurora_luminance)
                            .replaceAll("XXXXXX", color);
            case "front", "off" -> App.getStringFromValues(ResourceIds.AURORA_LED_OFF);
            default -> App.getStringFromValues(ResourceIds.AURORA_LED_ALL)
                    .replaceAll("YY", aurora_luminance)
                    .replaceAll("XXXXXX", color);
        };

        Utils.Aurora_command(auroraCommand);
    }

    /**
     * Blacks out on "low" luminance or on bars "off" or "corners"; all other bar words keep the
     * color. The scanner LED always receives the result. The notification LED receives it only
     * when the lowercased device model contains "joya", and black otherwise.
     */
    public static void setColorDatalogic(String color, String luminance, String led_bars) {
        String effective_color = color;

        switch (!luminance.isEmpty() ? luminance : "default") {
            case "low":
                effective_color = "000000";
                break;
            case "medium":
            case "high":
            default:
                break;
        }

        switch (!led_bars.isEmpty() ? led_bars : "default") {
            case "off":
                effective_color = "000000";
                break;
            case "corners":
                effective_color = "000000";
                break;
            case "bottom":
            case "top":
            case "front":
            case "sides":
            case "all":
            default:
                break;
        }

        DatalogicHardwareManager.getInstance().setLedColor(DatalogicHardwareManager.PanelLed.SCANNER, true, effective_color);
        
        String notificationColor = DeviceInfo.getDeviceModel().toLowerCase().contains("joya") ? effective_color : "000000";
        DatalogicHardwareManager.getInstance().setLedColor(DatalogicHardwareManager.PanelLed.NOTIFICATION, true, notificationColor);
    }

    /**
     * Lights four numbered LED parts. The bar word chooses the set, for example "sides" gives 8
     * and 32 and "front" gives 16 and 64. Empty bars leave the list empty, so every part is
     * written black. The color is parsed only when luminance is not "low" and bars are not "off";
     * a parse error leaves 0, 0, 0.
     */
    public static void setColorElo(String color, String luminance, String led_bars) {
        String lightEffect = "low".equals(luminance) ? "off" : "on";

        final int BUZZ = 8;
        final int STAR = 16;
        final int L_WALL = 32;
        final int R_WALL = 64;
        List<Integer> partsToLight = new ArrayList<>();

        if (!led_bars.isEmpty()) {
            switch (led_bars) {
                case "all":
                    partsToLight = Arrays.asList(BUZZ, STAR, L_WALL, R_WALL);
                    break;
                case "bottom":
                    partsToLight = Arrays.asList(R_WALL);
                    break;
                case "top":
                    partsToLight = Arrays.asList(STAR);
                    break;
                case "sides":
                    partsToLight = Arrays.asList(BUZZ, L_WALL);
                    break;
                case "corners":
                    partsToLight = new ArrayList<>();
                    break;
                case "front":
                    partsToLight = Arrays.asList(STAR, R_WALL);
                    break;
                case "off":
                    partsToLight = new ArrayList<>();
                    break;
                default:
                    partsToLight = Arrays.asList(BUZZ, STAR, L_WALL, R_WALL);
                    break;
            }
        }

        int red = 0, green = 0, blue = 0;
        if (!"off".equals(lightEffect) && !led_bars.equals("off")) {
            try {
                red = Integer.valueOf(color.substring(0, 2), 16);
                green = Integer.valueOf(color.substring(2, 4), 16);
                blue = Integer.valueOf(color.substring(4, 6), 16);
            } catch (Exception e) {
                AppLogger.error(TAG, "Error parsing color: " + color);
            }
        }

        try {
            AppLogger.debug(TAG, "Setting Elo LED bars: " + led_bars + " to color: " + color);
            int[] ledTypes = {BUZZ, STAR, L_WALL, R_WALL};

            // All four parts are written in fixed order, each either with the color or with black,
            // 30 ms apart. An interrupt stops the remaining writes and restores the thread's
            // interrupt flag.
            for (int ledType : ledTypes) {
                if (partsToLight.contains(ledType)) {
                    EloController.setLedColor(App.getContext(), red, green, blue, ledType);
                } else {
                    EloController.setLedColor(App.getContext(), 0, 0, 0, ledType);
                }
                Thread.sleep(30);
            }

        } catch (InterruptedException e) {
            AppLogger.debug(TAG, "setColorElo interrupted: %s", e.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Writes the same color to every connected LED device reported by the controller; bar words
     * other than "off" do not pick devices. An empty or null map triggers one refresh, and a map
     * still empty records 0 LEDs in DeviceInfo and returns. For example, three devices with
     * "FF0000" and "high" each get (255, 0, 0), taking about 90 ms of sleep in total.
     */
    public static void setColorEloMcp(String color, String luminance, String led_bars) {
        String lightEffect = "low".equals(luminance) ? "off" : "on";
        int red = 0, green = 0, blue = 0;

        if (!"off".equals(lightEffect) && !led_bars.equals("off")) {
            try {
                red = Integer.valueOf(color.substring(0, 2), 16);
                green = Integer.valueOf(color.substring(2, 4), 16);
                blue = Integer.valueOf(color.substring(4, 6), 16);
            } catch (Exception e) {
                AppLogger.error(TAG, "setColorEloMcp Error parsing color: " + color);
            }
        }

        EloController controller = EloController.getInstance(App.getContext());
        Map<String, ?> connected = controller.getMcpDevices();

        if (connected == null || connected.isEmpty()) {
            AppLogger.info(TAG, "setColorEloMcp: Device map empty. Forcing USB bus refresh...");
            controller.refreshMcpDevices();
            connected = controller.getMcpDevices();
        }

        if (connected == null || connected.isEmpty()) {
            AppLogger.info(TAG, "setColorEloMcp No MCP2210 LED devices found connected.");
            DeviceInfo.setElo_led(0);
            return;
        }

        // Copies the keys first, so the loop works on a fixed list even if the controller's map
        // changes during the writes.
        List<String> deviceIds = new ArrayList<>(connected.keySet());
        AppLogger.debug(TAG, "setColorEloMcp Applying color " + color + " to " + deviceIds.size() + " connected LEDs.");
        DeviceInfo.setElo_led(deviceIds.size());

        try {
            for (String deviceId : deviceIds) {
                if (!"off".equals(led_bars) && !"off".equals(lightEffect)) {
                    controller.setMcpLedColor(deviceId, red, green, blue);
                } else {
                    controller.setMcpLedColor(deviceId, 0, 0, 0);
                }
                Thread.sleep(30);
            }
        } catch (InterruptedException e) {
            AppLogger.debug(TAG, "setColorEloMcp interrupted: %s", e.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Black goes to turnOff() instead of setColor. Bars "off", "bottom", "front" and "corners"
     * give black; "top" and everything else keep the color.
     */
    public static void setColorGloryStar(String color, String luminance, String led_bars) {
        String effective_color = switch (!led_bars.isEmpty() ? led_bars : "default") {
            case "off", "bottom", "front", "corners" -> "000000";
            case "all", "top", "frame", "sides" -> color;
            default -> color;
        };
        if (effective_color.equals("000000")) {
            GloryStarController.getInstance().turnOff();
        } else {
            GloryStarController.getInstance().setColor(effective_color);
        }
    }

    /**
     * Always sends three POSTs to the IADEA_LED URL, in the order front, side, frame, each naming
     * its part and carrying the color with a "#" prefix. A lit part gets the brightness string
     * "1", or "0" when luminance is "low"; an unlit part gets the integer 0. Only "off" bars
     * replace the color with black. For example, "front" lights only the front, while "sides" and
     * "frame" light side and frame.
     */
    public static void setColorIAdea(String color, String luminance, String led_bars) {
        String color_effective = color;
        String iadea_IO_url = App.getStringFromValues(ResourceIds.IADEA_LED);
        JSONObject body_front = new JSONObject();
        JSONObject body_side = new JSONObject();
        JSONObject body_frame = new JSONObject();
        String lightLevel_string = "1";
        int light_front = 1, light_sides = 1, light_frame = 1;

        switch (!luminance.isEmpty() ? luminance : "default") {
            case "low":
                lightLevel_string = "0";
                break;
            case "medium":
            case "high":
            default:
                lightLevel_string = "1";
                break;
        }

        switch (!led_bars.isEmpty() ? led_bars : "default") {
            case "bottom":
            case "top":
            case "corners":
                light_front = 0;
                light_sides = 0;
                light_frame = 0;
                break;
            case "front":
                light_front = 1;
                light_sides = 0;
                light_frame = 0;
                break;
            case "off":
                color_effective = "000000";
                light_front = 0;
                light_sides = 0;
                light_frame = 0;
                break;
            case "frame":
            case "sides":
                light_front = 0;
                break;
            default:
                break;
        }

        if (light_front == 1) {
            try {
                body_front.put("name", "front");
                body_front.put("brightness", lightLevel_string);
                body_front.put("color", "#" + color_effective);
            } catch (JSONException e) {
                AppLogger.debug(TAG, "IAdea build body_front got JSONException %s", e);
            }
            Utils.IAdea_command(iadea_IO_url, body_front, "POST");
        } else {
            try {
                body_front.put("name", "front");
                body_front.put("brightness", 0);
                body_front.put("color", "#" + color_effective);
            } catch (JSONException e) {
                AppLogger.debug(TAG, "IAdea build body_front got JSONException %s", e);
            }
            Utils.IAdea_command(iadea_IO_url, body_front, "POST");
        }

        if (light_sides == 1) {
            try {
                body_side.put("name", "side");
                body_side.put("brightness", lightLevel_string);
                body_side.put("color", "#" + color_effective);
            } catch (JSONException e) {
                AppLogger.debug(TAG, "IAdea build body_sides got JSONException %s", e);
            }
            Utils.IAdea_command(iadea_IO_url, body_side, "POST");
        } else {
            try {
                body_side.put("name", "side");
                body_side.put("brightness", 0);
                body_side.put("color", "#" + color_effective);
            } catch (JSONException e) {
                AppLogger.debug(TAG, "IAdea build body_sides got JSONException %s", e);
            }
            Utils.IAdea_command(iadea_IO_url, body_side, "POST");
        }

        if (light_frame == 1) {
            try {
                body_frame.put("name", "frame");
                body_frame.put("brightness", lightLevel_string);
                body_frame.put("color", "#" + color_effective);
            } catch (JSONException e) {
                AppLogger.debug(TAG, "IAdea build body_frame got JSONException %s", e);
            }
            Utils.IAdea_command(iadea_IO_url, body_frame, "POST");
        } else {
            try {
                body_frame.put("name", "frame");
                body_frame.put("brightness", 0);
                body_frame.put("color", "#" + color_effective);
            } catch (JSONException e) {
                AppLogger.debug(TAG, "IAdea build body_frame got JSONException %s", e);
            }
            Utils.IAdea_command(iadea_IO_url, body_frame, "POST");
        }
    }

    /**
     * Passes a color and an on/off mode to the GPIO helper. "low" luminance only switches the mode
     * off and keeps the color. Bars "off", "top", "bottom", "front" and "corners" set both black
     * and "off", while "sides", "all", empty and unknown words leave them as computed.
     */
    public static void setColorLztek(String color, String luminance, String led_bars) {
        String lztek_led_mode = "on";
        String lztek_effective_color = color;

        switch (!luminance.isEmpty() ? luminance : "default") {
            case "low":
                lztek_led_mode = "off";
                break;
            case "medium":
            case "high":
            default:
                lztek_led_mode = "on";
                break;
        }

        switch (!led_bars.isEmpty() ? led_bars : "default") {
            case "off":
                lztek_led_mode = "off";
                lztek_effective_color = "000000";
                break;
            case "top":
                lztek_led_mode = "off";
                lztek_effective_color = "000000";
                break;
            case "bottom":
                lztek_led_mode = "off";
                lztek_effective_color = "000000";
                break;
            case "front":
                lztek_led_mode = "off";
                lztek_effective_color = "000000";
                break;
            case "corners":
                lztek_led_mode = "off";
                lztek_effective_color = "000000";
                break;
            case "sides":
            case "all":
            default:
                break;
        }

        LztekHelper.GPIO_led(lztek_effective_color, lztek_led_mode);
    }

    /**
     * Black goes to turnOff() instead of setLed; bars "off", "top", "bottom", "front" and
     * "corners" give black, and any other word keeps the color.
     */
    public static void setColorMilesight(String color, String luminance, String led_bars) {
        String effective_color = switch (!led_bars.isEmpty() ? led_bars : "default") {
            case "off", "top", "bottom", "front", "corners" -> "000000";
            case "all", "frame", "sides" -> color;
            default -> color;
        };
        
        if (effective_color.equals("000000")) {
            MilesightController.getInstance(App.getContext()).turnOff();
        } else {
            MilesightController.getInstance(App.getContext()).setLed(effective_color);
        }
    }

    /**
     * Puts the resulting hex string into the XXXXXX slot of the MIMO_LED template. Bars "bottom",
     * "sides", "all", empty and unknown keep the color, while "off", "top", "front" and "corners"
     * give black.
     */
    public static void setColorMimoApi(String color, String luminance, String led_bars) {
        if (luminance.isEmpty()) { }

        String effective_color = switch (!led_bars.isEmpty() ? led_bars : "default") {
            case "off", "top", "front", "corners" -> "000000";
            case "all", "bottom", "sides" -> color;
            default -> color;
        };

        String mimo_led_url = App.getStringFromValues(ResourceIds.MIMO_LED).replaceAll("XXXXXX", effective_color);
        Utils.Mimo_command(mimo_led_url);
    }

    /**
     * Empty bars make no call at all, leaving the LEDs as they were. "bottom" addresses only the
     * bottom position and "sides" the left and right positions. "all" and unknown words use the
     * call without positions, and the blackout words send black through that same call.
     */
    public static void setColorMimoSdk(String color, String luminance, String led_bars) {
        if (luminance.isEmpty()) { }

        if (led_bars.isEmpty()) { }
        else {
            switch (led_bars) {
                case "off":
                    MimoLedManager.setColor("000000");
                    break;
                case "top":
                    MimoLedManager.setColor("000000");
                    break;
                case "bottom":
                    MimoLedManager.setColor(color, MimoLedManager.LedPosition.BOTTOM);
                    break;
                case "front":
                    MimoLedManager.setColor("000000");
                    break;
                case "corners":
                    MimoLedManager.setColor("000000");
                    break;
                case "sides":
                    MimoLedManager.setColor(color, MimoLedManager.LedPosition.LEFT, MimoLedManager.LedPosition.RIGHT);
                    break;
                case "all":
                    MimoLedManager.setColor(color);
                    break;
                default:
                    MimoLedManager.setColor(color);
                    break;
            }
        }
    }

    /**
     * Sends one color to the logo helper. "low" luminance replaces the incoming color with black
     * first, so even "front" or "all" then send black. Only "front", "all", unknown words and
     * empty bars carry the color; "off", "top", "bottom", "corners" and "sides" send black.
     */
    public static void setColorNewland(String color, String luminance, String led_bars) {
        String effective_color = "000000";
        switch (!luminance.isEmpty() ? luminance : "default") {
            case "low":
                color = "000000";
                break;
            case "medium":
            case "high":
            default:
                break;
        }

        if (!led_bars.isEmpty()) {
            switch (led_bars) {
                case "off":
                    effective_color = "000000";
                    break;
                case "top":
                    effective_color = "000000";
                    break;
                case "bottom":
                    effective_color = "000000";
                    break;
                case "front":
                    effective_color = color;
                    break;
                case "corners":
                    effective_color = "000000";
                    break;
                case "sides":
                    effective_color = "000000";
                    break;
                case "all":
                    effective_color = color;
                    break;
                default:
                    effective_color = color;
                    break;
            }
        } else {
            effective_color = color;
        }

        NewlandHelper.nqLOGO(effective_color);
    }

    /**
     * Blacks out on bars "off", "bottom", "front" and "corners" and then hands the parsed value to
     * the singleton's set, so the repeat cap applies. For example, "FF8000" becomes 16744448
     * (0xFF8000). Luminance is not used.
     */
    public static void setColorPhilips(String color, String luminance, String led_bars) {
        String bars_effective_colorhex = switch (!led_bars.isEmpty() ? led_bars : "default") {
            case "off", "bottom", "front", "corners" -> "000000";
            case "all", "top", "frame", "sides" -> color;
            default -> color;
        };

        LedLight ledlight = getInstance();
        int colorValue = Integer.parseInt(bars_effective_colorhex, 16);
        ledlight.set(colorValue);
    }

    /**
     * The controller picks the nearest color it supports. "low" luminance gives black, and so do
     * bars "off", "top", "bottom", "front" and "corners".
     */
    public static void setColorPretech_led(String color, String luminance, String led_bars) {
        String effective_color = color;
        if ("low".equals(luminance)) {
            effective_color = "000000";
        }

        if (!led_bars.isEmpty()) {
            switch (led_bars) {
                case "off":
                case "top":
                case "bottom":
                case "front":
                case "corners":
                    effective_color = "000000";
                    break;
                case "all":
                case "sides":
                default:
                    break;
            }
        }

        PretechLedController.setClosestLedColor(App.getContext(), effective_color);
    }

    /**
     * When pogo USB is enabled, the pogo LEDs are updated through a posted runnable, and the HTTP
     * command below is still sent afterwards on this thread. Luminance becomes the hex level "20",
     * "80" or "FF". For example, "medium", "00FF00" and "all" fill YY with "80" and XXXXXX with
     * "00FF00".
     */
    public static void setColorProDVX(String color, String luminance, String led_bars) {
        if (DeviceInfo.isProDVXSerialUSB()) {
            setColorProDVXPogoLed(color, luminance, led_bars);
        }

        String proDVX_led_luminance = "FF";
        switch (!luminance.isEmpty() ? luminance : "default") {
            case "low":
                proDVX_led_luminance = "20";
                break;
            case "medium":
                proDVX_led_luminance = "80";
                break;
            case "high":
            default:
                proDVX_led_luminance = "FF";
                break;
        }

        String proDVX_led_url = "";
        String proDVX_led_effective_color = color;

        if (!led_bars.isEmpty()) {
            // Chooses the TYPEC template variants for top, bottom, sides and corners when the
            // lowercased type equals "typec".
            String proDVX_led_type = new DeviceInfo().getProDVXLedType().toLowerCase();

            switch (led_bars) {
                case "off":
                    // "off" and "front" both send the OFF template with "?" as the second argument
                    // to TextJoiner.join; every lit selection passes "&".
                    proDVX_led_url = App.getStringFromValues(ResourceIds.PRODVX_LED_OFF);
                    proDVX_led_url = TextJoiner.join(proDVX_led_url, "?");
                    break;
                case "frame":
                case "all":
                    proDVX_led_url = App.getStringFromValues(ResourceIds.PRODVX_LED_ALL)
                            .replaceAll("YY", proDVX_led_luminance)
                            .replaceAll("XXXXXX", proDVX_led_effective_color);
                    proDVX_led_url = TextJoiner.join(proDVX_led_url, "&");
                    break;
                case "top":
                    proDVX_led_url = proDVX_led_type.equals("typec")
                            ? App.getStringFromValues(ResourceIds.PRODVX_LED_TOP_TYPEC).replaceAll("YY", proDVX_led_luminance).replaceAll("XXXXXX", proDVX_led_effective_color)
                            : App.getStringFromValues(ResourceIds.PRODVX_LED_TOP).replaceAll("YY", proDVX_led_luminance).replaceAll("XXXXXX", proDVX_led_effective_color);
                    proDVX_led_url = TextJoiner.join(proDVX_led_url, "&");
                    break;
                case "bottom":
                    proDVX_led_url = proDVX_led_type.equals("typec")
                            ? App.getStringFromValues(ResourceIds.PRODVX_LED_BOTTOM_TYPEC).replaceAll("YY", proDVX_led_luminance).replaceAll("XXXXXX", proDVX_led_effective_color)
                            : App.getStringFromValues(ResourceIds.PRODVX_LED_BOTTOM).replaceAll("YY", proDVX_led_luminance).replaceAll("XXXXXX", proDVX_led_effective_color);
                    proDVX_led_url = TextJoiner.join(proDVX_led_url, "&");
                    break;
                case "sides":
                    proDVX_led_url = proDVX_led_type.equals("typec")
                            ? App.getStringFromValues(ResourceIds.PRODVX_LED_SIDES_TYPEC).replaceAll("YY", proDVX_led_luminance).replaceAll("XXXXXX", proDVX_led_effective_color)
                            : App.getStringFromValues(ResourceIds.PRODVX_LED_SIDES).replaceAll("YY", proDVX_led_luminance).replaceAll("XXXXXX", proDVX_led_effective_color);
                    proDVX_led_url = TextJoiner.join(proDVX_led_url, "&");
                    break;
                case "corners":
                    proDVX_led_url = proDVX_led_type.equals("typec")
                            ? App.getStringFromValues(ResourceIds.PRODVX_LED_CORNERS_TYPEC).replaceAll("YY", proDVX_led_luminance).replaceAll("XXXXXX", proDVX_led_effective_color)
                            : App.getStringFromValues(ResourceIds.PRODVX_LED_CORNERS).replaceAll("YY", proDVX_led_luminance).replaceAll("XXXXXX", proDVX_led_effective_color);
                    proDVX_led_url = TextJoiner.join(proDVX_led_url, "&");
                    break;
                case "front":
                    proDVX_led_url = App.getStringFromValues(ResourceIds.PRODVX_LED_OFF);
                    proDVX_led_url = TextJoiner.join(proDVX_led_url, "?");
                    break;
                default:
                    proDVX_led_url = App.getStringFromValues(ResourceIds.PRODVX_LED_ALL)
                            .replaceAll("YY", proDVX_led_luminance)
                            .replaceAll("XXXXXX", proDVX_led_effective_color);
                    proDVX_led_url = TextJoiner.join(proDVX_led_url, "&");
                    break;
            }
        } else {
            proDVX_led_url = App.getStringFromValues(ResourceIds.PRODVX_LED_ALL)
                    .replaceAll("YY", proDVX_led_luminance)
                    .replaceAll("XXXXXX", proDVX_led_effective_color);
            proDVX_led_url = TextJoiner.join(proDVX_led_url, "&");
        }

        Utils.ProDVX_command(proDVX_led_url);
    }

    /**
     * Posts all work to the main looper, so it runs after this call returns, and the controllers
     * are opened on first use there. The color is sent with a "#" prefix. "bottom" lights only the
     * bottom bar and "sides" the left and right bars; "frame", "all", unknown words and empty bars
     * light all three. "off", "top", "corners" and "front" set all three black. Any controller
     * that failed to open is skipped.
     */
    public static void setColorProDVXPogoLed(String color, String luminance, String led_bars) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isProDVXPogoLedOpen()) {
                    AppLogger.debug(TAG, "setColorProDVXPogoLed: Pogo USB LED serial controller initialization");
                    initializeProDVXPogoLedControllers();
                }
                if (!led_bars.isEmpty()) {
                    switch (led_bars) {
                        case "off":
                            if (getRightLed() != null) {
                                getRightLed().setColor("#000000");
                            }
                            if (getLeftLed() != null) {
                                getLeftLed().setColor("#000000");
                            }
                            if (getBottomLed() != null) {
                                getBottomLed().setColor("#000000");
                                return;
                            }
                            return;
                        case "top":
                            if (getRightLed() != null) {
                                getRightLed().setColor("#000000");
                            }
                            if (getLeftLed() != null) {
                                getLeftLed().setColor("#000000");
                            }
                            if (getBottomLed() != null) {
                                getBottomLed().setColor("#000000");
                                return;
                            }
                            return;
                        case "bottom":
                            if (getRightLed() != null) {
                                getRightLed().setColor("#000000");
                            }
                            if (getLeftLed() != null) {
                                getLeftLed().setColor("#000000");
                            }
                            if (getBottomLed() != null) {
                                getBottomLed().setColor("#" + color);
                                return;
                            }
                            return;
                        case "sides":
                            if (getRightLed() != null) {
                                getRightLed().setColor("#" + color);
                            }
                            if (getLeftLed() != null) {
                                getLeftLed().setColor("#" + color);
                            }
                            if (getBottomLed() != null) {
                                getBottomLed().setColor("#000000");
                                return;
                            }
                            return;
                        case "corners":
                            if (getRightLed() != null) {
                                getRightLed().setColor("#000000");
                            }
                            if (getLeftLed() != null) {
                                getLeftLed().setColor("#000000");
                            }
                            if (getBottomLed() != null) {
                                getBottomLed().setColor("#000000");
                                return;
                            }
                            return;
                        case "front":
                            if (getRightLed() != null) {
                                getRightLed().setColor("#000000");
                            }
                            if (getLeftLed() != null) {
                                getLeftLed().setColor("#000000");
                            }
                            if (getBottomLed() != null) {
                                getBottomLed().setColor("#000000");
                                return;
                            }
                            return;
                        case "frame":
                        case "all":
                        default:
                            if (getRightLed() != null) {
                                getRightLed().setColor("#" + color);
                            }
                            if (getLeftLed() != null) {
                                getLeftLed().setColor("#" + color);
                            }
                            if (getBottomLed() != null) {
                                getBottomLed().setColor("#" + color);
                                return;
                            }
                            return;
                    }
                } else {
                    if (getRightLed() != null) {
                        getRightLed().setColor("#" + color);
                    }
                    if (getLeftLed() != null) {
                        getLeftLed().setColor("#" + color);
                    }
                    if (getBottomLed() != null) {
                        getBottomLed().setColor("#" + color);
                    }
                }
            }
        });
    }

    /**
     * Builds one body holding the color's RGB values and one holding zeros, then POSTs to three
     * fixed endpoints, sides, front and frame, giving each endpoint either the colored or the zero
     * body. "top" and "front" light only the front; "sides" and "frame" light sides and frame.
     * "all", unknown words and empty bars light all three. Luminance is not used.
     */
    public static void setColorQbic(String color, String luminance, String led_bars) {
        JSONObject body_sides = new JSONObject();
        JSONObject body_frame = new JSONObject();
        String color_effective = color;
        int light_side = 1, light_front = 1, light_frame = 1;

        if (!led_bars.isEmpty()) {
            switch (led_bars) {
                case "off":
                    color_effective = "000000";
                    light_side = 0;
                    light_front = 0;
                    light_frame = 0;
                    break;
                case "top":
                case "front":
                    light_side = 0;
                    light_front = 1;
                    light_frame = 0;
                    break;
                case "bottom":
                    light_side = 0;
                    light_front = 0;
                    light_frame = 0;
                    break;
                case "corners":
                    light_side = 0;
                    light_front = 0;
                    light_frame = 0;
                    break;
                case "sides":
                    light_side = 1;
                    light_front = 0;
                    light_frame = 1;
                    break;
                case "frame":
                    light_side = 1;
                    light_front = 0;
                    light_frame = 1;
                    break;
                case "all":
                    light_side = 1;
                    light_front = 1;
                    light_frame = 1;
                    break;
                default:
                    break;
            }
        }

        // Parsed after the bar switch, so "off" yields 0, 0, 0 in the colored body too.
        int red_front_int = Integer.valueOf(color_effective.substring(0, 2), 16);
        int green_front_int = Integer.valueOf(color_effective.substring(2, 4), 16);
        int blue_front_int = Integer.valueOf(color_effective.substring(4, 6), 16);

        try {
            body_sides.put("red", red_front_int);
            body_sides.put("green", green_front_int);
            body_sides.put("blue", blue_front_int);
        } catch (JSONException e) {
            AppLogger.debug(TAG, "Qbic build body got JSONException %s", e);
        }

        try {
            body_frame.put("red", 0);
            body_frame.put("green", 0);
            body_frame.put("blue", 0);
        } catch (JSONException e2) {
            AppLogger.debug(TAG, "Qbic build body got JSONException %s", e2);
        }

        String qbic_led_sides_url = App.getStringFromValues(ResourceIds.QBIC_LED_SIDES);
        if (light_side == 1) {
            Utils.Qbic_command(qbic_led_sides_url, body_sides, "POST");
        } else {
            Utils.Qbic_command(qbic_led_sides_url, body_frame, "POST");
        }

        String qbic_led_front_url = App.getStringFromValues(ResourceIds.QBIC_LED_FRONT);
        if (light_front == 1) {
            Utils.Qbic_command(qbic_led_front_url, body_sides, "POST");
        } else {
            Utils.Qbic_command(qbic_led_front_url, body_frame, "POST");
        }

        String qbic_led_frame_url = App.getStringFromValues(ResourceIds.QBIC_LED_FRAME);
        if (light_frame == 1) {
            Utils.Qbic_command(qbic_led_frame_url, body_sides, "POST");
        } else {
            Utils.Qbic_command(qbic_led_frame_url, body_frame, "POST");
        }
    }

    /**
     * Only "off" bars turn the output black; the result goes to the socket helper, and luminance
     * is not used.
     */
    public static void setColorRockchip_adwdev_socket(String color, String luminance, String led_bars) {
        if (luminance.isEmpty()) { }

        String effective_color = !led_bars.isEmpty() ? (led_bars.equals("off") ? "000000" : color) : color;
        RockchipHelper.adjustColors_adwdev_socket(effective_color);
    }

    /**
     * Luminance sets the level to 5, 10 or 15, with unknown or empty words treated as the highest.
     * Bars "top", "bottom", "front", "corners" and "off" set level 0 and black. The RGB variant
     * takes one call; otherwise the same color and level are sent to "right" and then "left".
     */
    public static void setColorRockchip_jnielc(String color, String luminance, String led_bars) {
        int lightLevel;
        switch (!luminance.isEmpty() ? luminance : "default") {
            case "low":
                lightLevel = 5;
                break;
            case "medium":
                lightLevel = 10;
                break;
            case "high":
            default:
                lightLevel = 15;
                break;
        }

        String effective_color = color;

        if (!led_bars.isEmpty()) {
            switch (led_bars) {
                case "top":
                    lightLevel = 0;
                    effective_color = "000000";
                    break;
                case "bottom":
                    lightLevel = 0;
                    effective_color = "000000";
                    break;
                case "front":
                    lightLevel = 0;
                    effective_color = "000000";
                    break;
                case "corners":
                    lightLevel = 0;
                    effective_color = "000000";
                    break;
                case "off":
                    lightLevel = 0;
                    effective_color = "000000";
                    break;
                case "sides":
                case "all":
                default:
                    break;
            }
        }

        if (DeviceInfo.isRockchip_jnielcRGB()) {
            RockchipHelper.adjustColors_jnielcRGB(effective_color, lightLevel);
        } else {
            RockchipHelper.adjustColors_jnielc(effective_color, lightLevel, "right");
            RockchipHelper.adjustColors_jnielc(effective_color, lightLevel, "left");
        }
    }

    /**
     * Picks a serial path in stages, with later checks overriding earlier ones: the SWEDX
     * resource, then YS (or PORTWORLD_YC103RT within it), then PORTWORLD_YCLE101. If nothing
     * matched, or any non-empty "rockchip_serial" preference exists, the ROCKCHIP_SERIAL resource
     * wins; the preference's value only acts as that switch. A path that does not exist falls back
     * to the TOUCHWO_SERIAL resource, and if that is missing too the call returns without doing
     * anything.
     */
    public static void setColorRockchip_serial(final String color, final String luminance, final String led_bars) {
        String device = null;
        int rate = 0;

        if (DeviceInfo.isSwedx()) {
            device = App.getStringFromValues(ResourceIds.SWEDX_SERIAL);
            rate = Integer.parseInt(App.getStringFromValues(ResourceIds.SWEDX_SERIAL_BAUD_RATE));
        }
        if (DeviceInfo.isYsDevice()) {
            device = App.getStringFromValues(ResourceIds.YS_SERIAL);
            rate = Integer.parseInt(App.getStringFromValues(ResourceIds.YS_SERIAL_BAUD_RATE));
            if (DeviceInfo.isPortworldYc103rtDevice()) {
                device = App.getStringFromValues(ResourceIds.PORTWORLD_YC103RT_SERIAL);
                rate = Integer.parseInt(App.getStringFromValues(ResourceIds.PORTWORLD_YC103RT_SERIAL_BAUD_RATE));
            }
        }
        if (DeviceInfo.isPortworldYcle101Device()) {
            device = App.getStringFromValues(ResourceIds.PORTWORLD_YCLE101_SERIAL);
            rate = Integer.parseInt(App.getStringFromValues(ResourceIds.PORTWORLD_YCLE101_SERIAL_BAUD_RATE));
        }

        String rockchip_device_check = preferenceStore.getValue("rockchip_serial");

        if (device == null || (rockchip_device_check != null && !rockchip_device_check.isEmpty())) {
            device = App.getStringFromValues(ResourceIds.ROCKCHIP_SERIAL);
            rate = Integer.parseInt(App.getStringFromValues(ResourceIds.ROCKCHIP_SERIAL_BAUD_RATE));
        }
        if (!Utils.pathExists(device)) {
            device = App.getStringFromValues(ResourceIds.TOUCHWO_SERIAL);
            rate = Integer.parseInt(App.getStringFromValues(ResourceIds.TOUCHWO_SERIAL_BAUD_RATE));
            if (!Utils.pathExists(device)) {
                return;
            }
        }

        // Final copies for use in the posted runnable
        final String device_effective = device;
        final int rate_final = rate;

        // A different path closes the LightController and clears the shared flag, so the runnable
        // below opens the new port before writing.
        if (!device_effective.equals(Rockchip_serial_saved)) {
            LightController.getInstance().close();
            Rockchip_serial_open = false;
            Rockchip_serial_saved = device_effective;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String effective_color = color;

                // Opens only when the shared flag is clear. The shell command first removes the
                // package it names if it is installed, and then the device is opened with a 100 ms
                // settle delay. Any exception leaves the flag false, so the next call tries again.
                if (!isRockchipOpen()) {
                    String disable_test_app = "pm list packages | grep -q 'com.example.lightflashdemo' && pm uninstall com.example.lightflashdemo";
                    RockchipHelper.runShellCommand(disable_test_app, true, false);
                    AppLogger.debug(TAG, "setColorRockchip_serial initiate " + device_effective + " baud:" + rate_final);
                    try {
                        LightController.getInstance().openDevice(App.getContext(), device_effective, rate_final);
                        Thread.sleep(100);
                        setRockchipSerialOpen(true);
                    } catch (Exception e) {
                        setRockchipSerialOpen(false);
                        AppLogger.debug(TAG, "setColorRockchip_serial failed: exception %s", e.getMessage());
                    }
                }

                switch (!luminance.isEmpty() ? luminance : "default") {
                    case "low":
                        break;
                    case "medium":
                    case "high":
                    default:
                        break;
                }

                // Only "off" changes the color, to black; every other bar word keeps it, because
                // this hardware has a single output.
                if (!led_bars.isEmpty()) {
                    switch (led_bars) {
                        case "off":
                            effective_color = "000000";
                            break;
                        case "top":
                            effective_color = color;
                            break;
                        case "bottom":
                            effective_color = color;
                            break;
                        case "front":
                            effective_color = color;
                            break;
                        case "corners":
                            effective_color = color;
                            break;
                        case "sides":
                            effective_color = color;
                            break;
                        default:
                            effective_color = color;
                            break;
                    }
                }

                int red_int = Integer.valueOf(effective_color.substring(0, 2), 16);
                int green_int = Integer.valueOf(effective_color.substring(2, 4), 16);
                int blue_int = Integer.valueOf(effective_color.substring(4, 6), 16);

                try {
                    AppLogger.debug(TAG, "setColorRockchip_serial LightController set color: " + color);
                    // Channels are written red, green, then blue, with 30 ms between writes; an
                    // interrupt stops the remaining writes and is only logged.
                    LightController.getInstance().keepMode(LightController.Led.RED, 0, red_int);
                    Thread.sleep(30);
                    LightController.getInstance().keepMode(LightController.Led.GREEN, 0, green_int);
                    Thread.sleep(30);
                    LightController.getInstance().keepMode(LightController.Led.BLUE, 0, blue_int);
                } catch (InterruptedException e) {
                    AppLogger.debug(TAG, "setColorRockchip_serial LightController got InterruptedException %s", e.getMessage());
                }
            }
        });
    }

    /**
     * Hands the hex string to the socket helper. Bars "off", "top", "bottom", "front" and
     * "corners" give black; "sides", "all", unknown and empty keep the color. Luminance has no
     * effect.
     */
    public static void setColorRockchip_zigbee_socket(String color, String luminance, String led_bars) {
        switch (!luminance.isEmpty() ? luminance : "default") {
            case "low":
                break;
            case "medium":
            case "high":
            default:
                break;
        }

        String effective_color = color;

        if (!led_bars.isEmpty()) {
            switch (led_bars) {
                case "off":
                    effective_color = "000000";
                    break;
                case "top":
                    effective_color = "000000";
                    break;
                case "bottom":
                    effective_color = "000000";
                    break;
                case "front":
                    effective_color = "000000";
                    break;
                case "corners":
                    effective_color = "000000";
                    break;
                case "sides":
                case "all":
                default:
                    effective_color = color;
                    break;
            }
        } else {
            effective_color = color;
        }

        RockchipHelper.adjustColors_zigbee_socket(effective_color);
    }

    /**
     * The UART path comes from the "shimeta_serial" preference, or the SHIMETA_SERIAL resource
     * when that is null or empty. A changed path closes the old UART if it was flagged open,
     * logging a nonzero result, and clears the flag so the runnable reopens the new one. All UART
     * work runs later on the main looper.
     */
    public static void setColorShimeta(final String color, String luminance, final String led_bars) {
        int rate = 0;
        String value = preferenceStore.getValue("shimeta_serial");
        final String device = value == null || value.isEmpty() ? App.getStringFromValues(ResourceIds.SHIMETA_SERIAL) : value;

        if (!device.equals(Shimeta_serial_saved)) {
            if (Shimeta_serial_open) {
                int res = ShimetaHelper.getSmdt().dev_closeUart(Shimeta_serial_saved);
                if (res != 0) {
                    AppLogger.error(TAG, "setColorShimeta dev_closeUart failed: " + Shimeta_serial_saved + " error:" + res);
                }
            }
            Shimeta_serial_open = false;
            Shimeta_serial_saved = device;
        }

        rate = Integer.parseInt(App.getStringFromValues(ResourceIds.SHIMETA_SERIAL_BAUD_RATE));
        final int rate_final = rate;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String effective_color = color;

                // Both the open call and the control call set the flag when they return 0, so
                // either success alone marks the device open; the 100 ms pause follows either way.
                if (!isShimetaOpen()) {
                    int res = ShimetaHelper.getSmdt().dev_openUart(device, rate_final, 8, 1, 0, 0);
                    if (res == 0) {
                        AppLogger.debug(TAG, "setColorShimeta initiate " + device + " baud:" + rate_final);
                        setShimetaSerialOpen();
                    } else {
                        AppLogger.error(TAG, "setColorShimeta initiate failed " + device + " baud:" + rate_final + " error:" + res);
                    }

                    res = ShimetaHelper.getSmdt().sys_setControl(5, true);
                    if (res == 0) {
                        AppLogger.debug(TAG, "setColorShimeta sys_setControl LED success");
                        setShimetaSerialOpen();
                    } else {
                        AppLogger.error(TAG, "setColorShimeta sys_setControl LED failed error:" + res);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        AppLogger.debug(TAG, "setColorShimeta got InterruptedException %s", e.getMessage());
                    }
                }

                switch (!luminance.isEmpty() ? luminance : "default") {
                    case "low":
                        break;
                    case "medium":
                    case "high":
                    default:
                        break;
                }

                // Bars "off", "top", "bottom", "front" and "corners" give black; "sides", "all",
                // unknown and empty keep the color.
                if (!led_bars.isEmpty()) {
                    switch (led_bars) {
                        case "off":
                            effective_color = "000000";
                            break;
                        case "top":
                            effective_color = "000000";
                            break;
                        case "bottom":
                            effective_color = "000000";
                            break;
                        case "front":
                            effective_color = "000000";
                            break;
                        case "corners":
                            effective_color = "000000";
                            break;
                        case "sides":
                        case "all":
                        default:
                            effective_color = color;
                            break;
                    }
                } else {
                    effective_color = color;
                }

                int res = 0;
                // The color goes out as a hex-text frame built from fixed leading and trailing
                // characters around the six color digits. For example, "FF0000" becomes
                // "AA2503FF000055".
                String uartdata = "AA2503" + effective_color + "55";
                res = ShimetaHelper.getSmdt().dev_sendUart(device, uartdata, true);

                if (res == 0) {
                    AppLogger.debug(TAG, "setColorShimeta send color " + uartdata + " to device" + device);
                    setShimetaSerialOpen();
                } else {
                    AppLogger.error(TAG, "setColorShimeta send color " + uartdata + " failed to device " + device + " error:" + res);
                }

                // The exact strings "FF0000", "00FF00" and "0000FF" each add a second fixed frame
                // after the color frame. The match is case-sensitive, so "ff0000" sends only the
                // first frame.
                if (effective_color.equals("FF0000")) {
                    uartdata = "AA13010155";
                    res = ShimetaHelper.getSmdt().dev_sendUart(device, uartdata, true);
                    if (res == 0) {
                        AppLogger.debug(TAG, "setColorShimeta send color " + uartdata + " - red to device" + device);
                        setShimetaSerialOpen();
                    } else {
                        AppLogger.error(TAG, "setColorShimeta send color " + uartdata + " - red failed to device " + device + " error:" + res);
                    }
                }
                if (effective_color.equals("00FF00")) {
                    uartdata = "AA13010255";
                    res = ShimetaHelper.getSmdt().dev_sendUart(device, uartdata, true);
                    if (res == 0) {
                        AppLogger.debug(TAG, "setColorShimeta send color " + uartdata + " - green to device" + device);
                        setShimetaSerialOpen();
                    } else {
                        AppLogger.error(TAG, "setColorShimeta send color " + uartdata + " - green failed to device " + device + " error:" + res);
                    }
                }
                if (effective_color.equals("0000FF")) {
                    uartdata = "AA13010355";
                    res = ShimetaHelper.getSmdt().dev_sendUart(device, uartdata, true);
                    if (res == 0) {
                        AppLogger.debug(TAG, "setColorShimeta send color AA13010255 - blue to device" + device);
                        setShimetaSerialOpen();
                    } else {
                        AppLogger.error(TAG, "setColorShimeta send color AA13010255 - blue failed to device " + device + " error:" + res);
                    }
                }
            }
        });
    }

    /**
     * Reduces the color to an index with SunmiController.getClosestColorIndex. "low" luminance,
     * "off" bars or a parse error give 0, 0, 0 before the lookup. An index equal to the last one
     * sent returns early. Index 0 closes the LED, and any other index opens it with that index and
     * zero extra arguments.
     */
    public static void setColorSunmi_led(String color, String luminance, String led_bars) {
        String lightEffect = "low".equals(luminance) ? "off" : "on";

        int red = 0, green = 0, blue = 0;
        if (!"off".equals(lightEffect) && !led_bars.equals("off")) {
            try {
                red = Integer.valueOf(color.substring(0, 2), 16);
                green = Integer.valueOf(color.substring(2, 4), 16);
                blue = Integer.valueOf(color.substring(4, 6), 16);
            } catch (Exception e) {
                AppLogger.error(TAG, "setColorSunmi_led Error parsing color: " + color);
            }
        }

        // Convert RGB to the index understood by Sunmi
        int colorIndex = SunmiController.getClosestColorIndex(red, green, blue);

        if (colorIndex == savedSunmi_rgb) {
            AppLogger.debug(TAG, "setColorSunmi_led: Color unchanged, skipping update.");
            return;
        }

        // The index is saved before the device call, so a call that throws still counts as sent
        // for the next comparison.
        savedSunmi_rgb = colorIndex;

        try {
            if (colorIndex == 0) {
                SunmiController.getInstance().getApi().getDeviceManager().closeRgbLed();
            } else {
                SunmiController.getInstance().getApi().getDeviceManager().openRgbLed(colorIndex, 0, 0, 0, 0L);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "setColorSunmi_led Error setting LED color: " + e.getMessage());
        }
    }

    /**
     * Only "off" bars give black; the three channels are passed as integers, and luminance is not
     * used.
     */
    public static void setColorSysfs(String color, String luminance, String led_bars) {
        if (luminance.isEmpty()) { }

        String effective_color = !led_bars.isEmpty() ? (led_bars.equals("off") ? "000000" : color) : color;

        int red_int = Integer.valueOf(effective_color.substring(0, 2), 16);
        int green_int = Integer.valueOf(effective_color.substring(2, 4), 16);
        int blue_int = Integer.valueOf(effective_color.substring(4, 6), 16);

        SysfsLedController.setColor(red_int, green_int, blue_int);
    }

    /**
     * The path is the "rockchip_serial" preference, or the TQ2_SERIAL resource when that is empty.
     * This method shares the open flag and saved path with setColorRockchip_serial and
     * setColorZc_serial, so switching paths disconnects the SerialController if it was open. The
     * runnable connects when the flag is clear and then sets the flag, since connect reports no
     * result here.
     */
    public static void setColorTQ2_serial(String color, String luminance, String led_bars) {
        String value = preferenceStore.getValue("rockchip_serial");
        final String device = value == null || value.isEmpty() ? App.getStringFromValues(ResourceIds.TQ2_SERIAL) : value;

        int rate = 0;
        if (!device.equals(Rockchip_serial_saved)) {
            if (Rockchip_serial_open) {
                SerialController.disconnect();
            }
            Rockchip_serial_open = false;
            Rockchip_serial_saved = device;
        }

        rate = Integer.parseInt(App.getStringFromValues(ResourceIds.TQ2_SERIAL_BAUD_RATE));
        final int rate_final = rate;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String effective_color = color;

                if (!isRockchipOpen()) {
                    SerialController.connect(device, rate_final);
                    AppLogger.debug(TAG, "setColorTQ2_serial initiate " + device + " baud:" + rate_final);
                    setRockchipSerialOpen(true);
                }

                switch (!luminance.isEmpty() ? luminance : "default") {
                    case "low":
                        break;
                    case "medium":
                    case "high":
                    default:
                        break;
                }

                // Bars "off", "top", "bottom" and "corners" give black. "front" is not listed, so
                // it keeps the color like "all", "sides" and unknown words.
                if (!led_bars.isEmpty()) {
                    switch (led_bars) {
                        case "off":
                            effective_color = "000000";
                            break;
                        case "top":
                            effective_color = "000000";
                            break;
                        case "bottom":
                            effective_color = "000000";
                            break;
                        case "corners":
                            effective_color = "000000";
                            break;
                        case "all":
                        case "sides":
                        default:
                            effective_color = color;
                            break;
                    }
                } else {
                    effective_color = color;
                }

                try {
                    // Sends the same hex-text color frame as setColorShimeta, plus one fixed extra
                    // frame for exactly "FF0000", "00FF00" or "0000FF". Each write failure is
                    // logged on its own, so a failed color frame does not stop the extra frame.
                    String uartdata = "AA2503" + effective_color + "55";
                    SerialController.write(uartdata);
                    AppLogger.debug(TAG, "setColorTQ2_serial send color " + uartdata + " to device" + device);
                } catch (IOException e) {
                    AppLogger.error(TAG, "setColorTQ2_serial failed - send color AA2503" + effective_color + "55 to device" + device + " error: " + e.getMessage());
                }

                if (effective_color.equals("FF0000")) {
                    try {
                        String uartdata = "AA13010155";
                        SerialController.write(uartdata);
                        AppLogger.debug(TAG, "setColorTQ2_serial send color " + uartdata + " - red to device" + device);
                    } catch (IOException e) {
                        AppLogger.error(TAG, "setColorTQ2_serial failed - send color AA13010155 - red to device" + device + " error: " + e.getMessage());
                    }
                }
                if (effective_color.equals("00FF00")) {
                    try {
                        String uartdata = "AA13010255";
                        SerialController.write(uartdata);
                        AppLogger.debug(TAG, "setColorTQ2_serial send color " + uartdata + " - green to device" + device);
                    } catch (IOException e) {
                        AppLogger.error(TAG, "setColorTQ2_serial failed - send color AA13010255 - green to device" + device + " error: " + e.getMessage());
                    }
                }
                if (effective_color.equals("0000FF")) {
                    try {
                        String uartdata = "AA13010355";
                        SerialController.write(uartdata);
                        AppLogger.debug(TAG, "setColorTQ2_serial send color AA13010255 - blue to device" + device);
                    } catch (IOException e) {
                        AppLogger.error(TAG, "setColorTQ2_serial failed - send color AA13010255 - blue to device" + device + " error: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * "low" luminance gives black, and so do bars "off", "top", "bottom", "front" and "corners".
     * The hex string is parsed as one integer, for example "00FF00" becomes 65280.
     */
    public static void setColorYf_led(String color, String luminance, String led_bars) {
        String effective_color = color;
        if (!luminance.isEmpty() && luminance.equals("low")) {
            effective_color = "000000";
        }

        if (!led_bars.isEmpty()) {
            switch (led_bars) {
                case "off":
                case "top":
                case "bottom":
                case "front":
                case "corners":
                    effective_color = "000000";
                    break;
                case "sides":
                case "all":
                default:
                    break;
            }
        }

        int colorValue = Integer.parseInt(effective_color, 16);
        YfAndroid10Helper.getInstance().setMeetLedColor(colorValue);
    }

    /**
     * Drives three on/off outputs, so only "off" bars change the color (to black) and luminance is
     * not used. Each channel's output starts in its off form and is switched to its on form when
     * the first matching threshold rule applies. io_mode_effective lists the outputs that end up
     * on and is used only to skip repeated writes.
     */
    public static void setColorYx_led3color(String color, String luminance, String led_bars) {
        if (luminance.isEmpty()) { }

        String effective_color = !led_bars.isEmpty() ? (led_bars.equals("off") ? "000000" : color) : color;

        // One output per channel: io3x red, io4x green, io2x blue
        String io_mode = "io30";
        String io_mode_green = "io40";
        String io_mode_blue = "io20";
        String io_mode_effective;

        int red_int = Integer.valueOf(effective_color.substring(0, 2), 16);
        int green_int = Integer.valueOf(effective_color.substring(2, 4), 16);
        int blue_int = Integer.valueOf(effective_color.substring(4, 6), 16);

        // First match wins. For example, "FFFF00" (255, 255, 0) hits the red-and-green rule: io31
        // and io41 are on, blue stays io20, and the key is "io31,io41". "808080" matches no rule,
        // keeps all three outputs off and uses the key "io20,io30,io40".
        if (red_int > 200 && green_int < 100 && blue_int < 100) {
            io_mode = "io31";
            io_mode_effective = "io31";
        } else if (red_int < 100 && green_int > 200 && blue_int < 100) {
            io_mode_green = "io41";
            io_mode_effective = "io41";
        } else if (red_int < 100 && green_int < 100 && blue_int > 200) {
            io_mode_blue = "io21";
            io_mode_effective = "io21";
        } else if (red_int > 200 && green_int > 200 && blue_int < 100) {
            io_mode = "io31";
            io_mode_green = "io41";
            io_mode_effective = "io31,io41";
        } else if (red_int > 200 && green_int < 100 && blue_int > 200) {
            io_mode = "io31";
            io_mode_blue = "io21";
            io_mode_effective = "io21,io31";
        } else if (red_int < 100 && green_int > 200 && blue_int > 200) {
            io_mode_green = "io41";
            io_mode_blue = "io21";
            io_mode_effective = "io21,io41";
        } else if (red_int > 100 && red_int < 200 && green_int < 100 && blue_int > 200) {
            io_mode = "io31";
            io_mode_blue = "io21";
            io_mode_effective = "io21,io31";
        } else if (red_int > 200 && green_int > 100 && green_int < 200 && blue_int < 100) {
            io_mode = "io31";
            io_mode_green = "io41";
            io_mode_effective = "io31,io41";
        } else if (red_int > 200 && green_int > 200 && blue_int > 200) {
            io_mode = "io31";
            io_mode_green = "io41";
            io_mode_blue = "io21";
            io_mode_effective = "io21,io31,io41";
        } else if (red_int > 100 && red_int < 200 && green_int > 200 && blue_int > 200) {
            io_mode_green = "io41";
            io_mode_blue = "io21";
            io_mode_effective = "io21,io41";
        } else {
            io_mode_effective = "io20,io30,io40";
        }

        // Skips the hardware writes when the key equals the last one. Otherwise it writes red,
        // green, then blue with 100 ms pauses; an interrupt during a pause is only logged and the
        // next write still happens.
        if (!Yx_color_saved.equals(io_mode_effective)) {
            Yx_color_saved = io_mode_effective;

            YxHelper.getYxManager().setOemFunc(io_mode);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                AppLogger.debug(TAG, "setColorYx_led3color got InterruptedException %s", e.getMessage());
            }
            YxHelper.getYxManager().setOemFunc(io_mode_green);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                AppLogger.debug(TAG, "setColorYx_led3color got InterruptedException %s", e.getMessage());
            }
            YxHelper.getYxManager().setOemFunc(io_mode_blue);
            AppLogger.info(TAG, "setColorYx_led3color: " + io_mode_effective);
        }
    }

    /**
     * Uses the BECOTT2 serial resource when DeviceInfo.isBecotT2(), and the ZC serial resource
     * otherwise, and returns without doing anything if that path does not exist. It shares the
     * open flag and saved path with the other two serial back ends, so a path change disconnects
     * the controller before the posted runnable reconnects it.
     */
    public static void setColorZc_serial(final String color, final String luminance, final String led_bars) {
        String device = preferenceStore.getValue("rockchip_serial");
        int rate = 0;

        if (DeviceInfo.isBecotT2()) {
            device = App.getStringFromValues(ResourceIds.BECOTT2_SERIAL);
            rate = Integer.parseInt(App.getStringFromValues(ResourceIds.BECOTT2_SERIAL_BAUD_RATE));
        } else {
            device = App.getStringFromValues(ResourceIds.ZC_SERIAL);
            rate = Integer.parseInt(App.getStringFromValues(ResourceIds.ZC_SERIAL_BAUD_RATE));
        }
        if (!Utils.pathExists(device)) {
            return;
        }

        final String device_effective = device;
        final int rate_final = rate;

        if (!device_effective.equals(Rockchip_serial_saved)) {
            OsHhledAController.disconnect();
            Rockchip_serial_open = false;
            Rockchip_serial_saved = device_effective;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String effective_color = color;

                // When the flag is clear, runs the shell command stored under the ADB_SETENFORCE_0
                // resource, then connects with a 100 ms settle delay. Any exception leaves the
                // flag false, so the next call retries.
                if (!isRockchipOpen()) {
                    String adb_setenforce = App.getStringFromValues(ResourceIds.ADB_SETENFORCE_0);
                    RockchipHelper.runShellCommand(adb_setenforce, true, false);
                    AppLogger.debug(TAG, "setColorZc_serial initiate " + device_effective + " baud:" + rate_final);
                    try {
                        OsHhledAController.connect(device_effective, rate_final);
                        Thread.sleep(100);
                        setRockchipSerialOpen(true);
                    } catch (Exception e) {
                        setRockchipSerialOpen(false);
                        AppLogger.debug(TAG, "setColorZc_serial failed: exception %s", e.getMessage());
                    }
                }

                // The state string is the luminance level "20", "60" or "99" (the last also for
                // "high", unknown and empty), unless the bar switch replaces it with "off".
                String zc_luminance = "99";
                if (!luminance.isEmpty()) {
                    switch (luminance) {
                        case "low":
                            zc_luminance = "20";
                            break;
                        case "medium":
                            zc_luminance = "60";
                            break;
                        case "high":
                        default:
                            break;
                    }
                }

                String zc_state = zc_luminance;

                // Only "off" also replaces the color with black; "top", "bottom", "front" and
                // "corners" send "off" but keep the color. For example, "medium" with "sides"
                // sends the color with state "60".
                if (!led_bars.isEmpty()) {
                    switch (led_bars) {
                        case "off":
                            effective_color = "000000";
                            zc_state = "off";
                            break;
                        case "top":
                            zc_state = "off";
                            break;
                        case "bottom":
                            zc_state = "off";
                            break;
                        case "front":
                            zc_state = "off";
                            break;
                        case "corners":
                            zc_state = "off";
                            break;
                        case "all":
                        case "sides":
                        default:
                            break;
                    }
                }
                try {
                    OsHhledAController.setColor(effective_color, zc_state);
                } catch (IOException e) {
                    AppLogger.debug(TAG, "setColorZc_serial got IOException %s", e.getMessage());
                }
            }
        });
    }

    /**
     * Delegates to the private constructor and does not store the argument; LedLightHolder calls
     * it with 0.
     */
    public LedLight(int i) {
        this();
    }

    /**
     * Creates the single instance on the first getInstance call, since a nested class is
     * initialized only when it is first used.
     */
    private static class LedLightHolder {
        static final LedLight ledLight = new LedLight(0);
    }
}
