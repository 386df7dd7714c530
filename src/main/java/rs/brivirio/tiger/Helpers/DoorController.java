/*
 * Opens and closes a door relay on Android devices from several hardware families, choosing each
 * code path from DeviceInfo checks. A singleton is built from the application context. It reads
 * the pin number from the "open_door_gpio" preference or a resource default, prepares that pin for
 * the detected device, and then drives it to the closed state. triggerDoorPulse calls openDoor
 * and, only when that reports success, posts closeDoor on the main looper after the given delay.
 * openDoor and closeDoor first send serial relay commands for Shimeta, TQ2 and NFC_serial devices,
 * then fall into a chain of per-device GPIO branches that read the shared static pin.
 */
package rs.brivirio.tiger.Helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sys.gpio.gpioJni;

import java.io.IOException;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.LedLight;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;

import unnamed.AppLogger;
import unnamed.ResourceIds;
import unnamed.ZcGpioApi;

/**
 * Drives the door output on whichever device family DeviceInfo reports. It sends a serial command
 * when the matching serial port is open, and otherwise makes a per-device GPIO call. The pin
 * number is static, so all callers share one configured pin.
 */
public class DoorController {
    /**
     * Static, so every constructor call replaces it, and with the constructor being public a
     * direct new call also resets GPIO_PIN for all callers.
     */
    private static PreferenceStore preferenceStore;

    private static final String TAG = "DoorController";
    
    // GPIO pin configuration - will be loaded from preferences or resources
    private static int GPIO_PIN = 4; // Default pin
    
    // Yf device helper for GPIO operations (singleton)
    private static YfGpioHelper yfGpioHelper = YfGpioHelper.getInstance();
    
    // Rockchip helper for GPIO operations
    private static RockchipHelper rockchipHelper = new RockchipHelper();
    
    // Singleton instance
    private static volatile DoorController instance;

    // Main-thread handler that holds the pending door close
    private static final Handler closeHandler = new Handler(Looper.getMainLooper());

    /**
     * Initializes the GPIO pin configuration and sets up the GPIO.
     */
    public DoorController(Context context) {
        // getInstance passes the application context here, not the caller's context.
        preferenceStore = new PreferenceStore(context);
        String pinStr = preferenceStore.getValue("open_door_gpio");

        // A missing or empty preference falls back to the resource value, and a non-numeric value
        // from either source ends up as pin 4.
        if (pinStr == null || pinStr.isEmpty()) {
            // Use default value from resources if preference is not set
            pinStr = App.getStringFromValues(ResourceIds.OPEN_DOOR_GPIO);
        }

        try {
            // Integer.parseInt does not trim and throws NumberFormatException on null too: "2"
            // gives pin 2, while " 2" or a null resource value gives the default 4.
            GPIO_PIN = Integer.parseInt(pinStr);
        } catch (NumberFormatException e) {
            AppLogger.error(TAG, "Invalid GPIO pin number: " + pinStr + ". Using default GPIO 4.");
            GPIO_PIN = 4;
        }

        // Must run after GPIO_PIN is settled, because every setup branch and the closing closeDoor
        // call read it.
        initializeGpio();
    }

    /**
     * Gets the singleton instance of DoorController.
     * Thread-safe initialization using double-checked locking.
     *
     * @return The singleton instance
     */
    public static DoorController getInstance(Context context) {
        // The unlocked check skips the lock once the instance exists, and the volatile field makes
        // a fully built instance visible to other threads. The context argument matters only on
        // the first call; later calls ignore it.
        if (instance == null) {
            synchronized (DoorController.class) {
                if (instance == null) {
                    // Constructing here runs initializeGpio, so the first getInstance call may
                    // touch hardware and send a close command.
                    instance = new DoorController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Initializes the GPIO pin and sets its direction to output.
     * Skips the setup if LedLight serial or Rockchip GPIO is available, else uses device-specific methods.
     */
    private void initializeGpio() {
        AppLogger.debug(TAG, "Initializing GPIO pin " + GPIO_PIN);
        // The first matching branch wins, so a device that passes several checks is set up only by
        // the earliest one. This order differs from the GPIO order in openDoor and closeDoor,
        // where Rockchip is checked near the end.
        boolean success = true; // Stays true unless a device-specific setup fails

        // 1. A serial relay needs no GPIO setup (Shimeta through its UART, TQ2 and NFC_serial
        // through the open SerialController port)
        if (DeviceInfo.isShimeta() && LedLight.isShimetaSerialOpen() && !LedLight.getShimetaSerial().isEmpty()) {
            // Shimeta counts only when its serial port is open and has a non-empty name, the same
            // test openDoor and closeDoor use.
            success = true;
        } else if (DeviceInfo.isTQ2() && SerialController.isConnected()) {
            success = true;
        } else if (DeviceInfo.isNFC_serial() && SerialController.isConnected()) {
            success = true;
        }
        // 2. Fallback to device-specific GPIO setup if serial is not available
        else if (DeviceInfo.isRockchip_jnielcRGB() || RockchipHelper.isGpioAvailable()) {
            // No direction setting for Rockchip GPIO
            success = true;
        } else if (DeviceInfo.isYuxian()) {
            // The boolean from setGpioDirection becomes the setup result directly.
            success = YxHelper.getYxManager().setGpioDirection(GPIO_PIN, 0);
        } else if (DeviceInfo.isYsDevice()) {
            // The Ys manager's boolean result becomes the setup result, as in the Yuxian branch.
            success = YsHelper.getYsManager().setGpioDirection(GPIO_PIN, 0);
        } else if (DeviceInfo.isNewland()) {
            // No direction setting for Newland devices
            success = true;
        } else if (DeviceInfo.isADWDevice()) {
            // No direction setting for ADW devices
            success = true;
        } else if (DeviceInfo.isAurora()) {
            // Assume success if the pin is valid.
            if (GPIO_PIN == 4 || GPIO_PIN == 1) {
                // Pins 4 and 1 both map to Aurora IO 1, so the default pin 4 configures IO 1.
                Utils.Aurora_command("config_io 1 input high-z");
                success = true;
            } else if (GPIO_PIN == 2) {
                Utils.Aurora_command("config_io 2 input high-z");
                success = true;
            } else if (GPIO_PIN == 3) {
                Utils.Aurora_command("config_io 3 input high-z");
                success = true;
            } else {
                AppLogger.error(TAG, "Unsupported GPIO_PIN for Aurora: " + GPIO_PIN);
                // Any Aurora pin outside 1 to 4 fails setup, and the startup close is then
                // skipped.
                success = false;
            }
        } else if (DeviceInfo.isZcDevice()) {
            // The getZcApi return value is unused, and this branch never changes success, so ZC
            // setup reports success whatever initGpio does.
            ZcHelper.getZcApi();
            ZcGpioApi.initGpio(GPIO_PIN);
        } else if (yfGpioHelper.isAvailable()) {
            // No direction setting for YfGpio
            success = true;
        } else if (DeviceInfo.isLztekDevice() && LztekHelper.getLztek() != null) {
            if (!LztekHelper.gpioDoorEnabled) {
                LztekHelper.getLztek().gpioEnable(66);
                LztekHelper.getLztek().setGpioOutputMode(66);
                LztekHelper.gpioDoorEnabled = true;
                success = true; // Success if enabled
            }
        }

        // On success, closeDoor puts the relay in the closed state before any pulse. On failure,
        // only an error is logged, and the constructor still finishes, so getInstance still stores
        // the instance.
        if (success) {
            AppLogger.info(TAG, "Successfully set GPIO " + GPIO_PIN + " to OUTPUT.");
            // Ensure the door is in a known closed state at startup
            closeDoor();
        } else {
            AppLogger.error(TAG, "Failed to set GPIO " + GPIO_PIN + " direction. Check permissions or hardware.");
        }
    }

    /**
     * Opens the door, then closes it after the specified duration.
     *
     * @param durationMillis The number of milliseconds to keep the door open.
     * @return true if the command to open the door was successful, false otherwise.
     */
    public static boolean triggerDoorPulse(int durationMillis) {
        // Zero and negative durations are rejected before any hardware call, so nothing is opened
        // or scheduled.
        if (durationMillis <= 0) {
            AppLogger.error(TAG, "Invalid duration: " + durationMillis + ". Must be greater than 0.");
            return false;
        }

        AppLogger.info(TAG, "Triggering door pulse for " + durationMillis + "ms.");

        // Get the singleton instance for door operations
        DoorController controller = getInstance(App.getContext());
        // On the first pulse in the process, getInstance builds the controller, so the startup
        // close from initializeGpio runs just before this open.
        boolean initialResult = controller.openDoor();

        // The close is posted only after a successful open, and it runs on the main thread
        // whatever thread called this. A new pulse replaces any close still pending from an
        // earlier one.
        if (initialResult) {
            // With a null token this clears every callback and message on closeHandler. Only this
            // method posts to it, so only earlier pending closes are dropped. Example: a 3000 ms
            // pulse at t=0 and another at t=1000 give a single close at t=4000. If this open
            // fails, an earlier pending close is left in place.
            closeHandler.removeCallbacksAndMessages(null);
            // Schedule the 'close' command to run after durationMillis
            closeHandler.postDelayed(
                () -> controller.closeDoor(),
                durationMillis
            );
        }

        // Only the open result is returned; the outcome of the later closeDoor is not reported to
        // the caller.
        return initialResult;
    }

    /**
     * Sets the GPIO pin LOW to close the door.
     *
     * @return true if the GPIO value was written successfully, false otherwise.
     */
    public boolean closeDoor() {
        AppLogger.info(TAG, "Sending command to CLOSE door (GPIO " + GPIO_PIN + " -> LOW)");
        // Because this starts true, a device that matches no branch below reports a successful
        // close, unlike openDoor, which starts false.
        boolean success = true; // Cleared by any failing step

        // 1. LedLight serial if available
        if (DeviceInfo.isShimeta() && LedLight.isShimetaSerialOpen() && !LedLight.getShimetaSerial().isEmpty()) {
            String deviceName = LedLight.getShimetaSerial();
            String deviceLocal = "AA04";
            // Example: pin 4 or 1 sends "AA04000055" and pin 2 sends "AA11000055". Any other pin
            // returns false at once, skipping every later step.
            if (GPIO_PIN == 4 || GPIO_PIN == 1) {
                deviceLocal = "AA04";
            } else if (GPIO_PIN == 2) {
                deviceLocal = "AA11";
            } else {
                AppLogger.error(TAG, "Unsupported GPIO_PIN for Shimeta: " + GPIO_PIN);
                return false;
            }
            int result = ShimetaHelper.getSmdt().dev_sendUart(deviceName, deviceLocal + "000055", true);
            // Any nonzero return from dev_sendUart counts as a failed send.
            if (result != 0) {
                AppLogger.error(TAG, "closeDoor Shimeta send " + deviceLocal + "000055 failed to device " + deviceName + " error:" + result);
                success = false;
            } else {
                AppLogger.verbose(TAG, "closeDoor Shimeta send " + deviceLocal + "000055" + " to device" + deviceName);
                success = true;
            }
        }
        // deviceName is used only in log text; the bytes go to SerialController's open port. A
        // successful write does not set success, so the earlier value carries on.
        if (DeviceInfo.isTQ2() && SerialController.isConnected()) {
            String deviceLocal = "AA04";
            String deviceName = LedLight.getRockchipSerial();
            if (GPIO_PIN == 4 || GPIO_PIN == 1) {
                deviceLocal = "AA04";
            } else if (GPIO_PIN == 2) {
                deviceLocal = "AA11";
            } else {
                AppLogger.error(TAG, "Unsupported GPIO_PIN for TQ2: " + GPIO_PIN);
                return false;
            }
            try {
                SerialController.write(deviceLocal + "000055");
                AppLogger.verbose(TAG, "closeDoor TQ2 send " + deviceLocal + "000055" + " to device" + deviceName);
            } catch (IOException e) {
                AppLogger.error(TAG, "closeDoor TQ2 send " + deviceLocal + "000055 failed to device " + deviceName + " error:" + e.getMessage());
                success = false;
            }
        }
        // Same mapping and write as the TQ2 block, with the same early false for pins other than
        // 1, 2 and 4.
        if (DeviceInfo.isNFC_serial() && SerialController.isConnected()) {
            String deviceLocal = "AA04";
            String deviceName = LedLight.getRockchipSerial();
            if (GPIO_PIN == 4 || GPIO_PIN == 1) {
                deviceLocal = "AA04";
            } else if (GPIO_PIN == 2) {
                deviceLocal = "AA11";
            } else {
                AppLogger.error(TAG, "Unsupported GPIO_PIN for NFC_serial: " + GPIO_PIN);
                return false;
            }
            try {
                SerialController.write(deviceLocal + "000055");
                AppLogger.verbose(TAG, "closeDoor NFC_serial send " + deviceLocal + "000055" + " to device" + deviceName);
            } catch (IOException e) {
                AppLogger.error(TAG, "closeDoor NFC_serial send " + deviceLocal + "000055 failed to device " + deviceName + " error:" + e.getMessage());
                success = false;
            }
        }

        // 2. Device-specific GPIO control; branches that do not set success keep the previous result
        if (DeviceInfo.isYuxian()) {
            int result = YxHelper.getYxManager().setGpioValue(GPIO_PIN, 0);
            AppLogger.verbose(TAG, "Yuxian: GPIO_PIN : " + GPIO_PIN + " set to LOW");
            // -1 indicates failure for Yuxian
            if (result == -1) {
                AppLogger.error(TAG, "Failed to set GPIO " + GPIO_PIN + " LOW on Yuxian device.");
                success = false;
            }
        } else if (DeviceInfo.isYsDevice()) {
            // This replaces any result left by the serial blocks.
            success = YsHelper.getYsManager().writeGpioValue(GPIO_PIN, "0");
        } else if (DeviceInfo.isNewland()) {
            // Newland GPIO control
            switch (GPIO_PIN) {
                case 4:
                case 1:
                    NewlandHelper.getNqManager().setOutputA(false);
                    AppLogger.verbose(TAG, "Newland: GPIO_PIN : " + GPIO_PIN + " set OutputA to LOW");
                    break;
                case 5:
                    NewlandHelper.getNqManager().setOutputB(false);
                    AppLogger.verbose(TAG, "Newland: GPIO_PIN : " + GPIO_PIN + " set OutputB to LOW");
                    break;
                case 6:
                    NewlandHelper.getNqManager().setInputA(false);
                    AppLogger.verbose(TAG, "Newland: GPIO_PIN : " + GPIO_PIN + " set InputA to LOW");
                    break;
                case 7:
                    NewlandHelper.getNqManager().setInputB(false);
                    AppLogger.verbose(TAG, "Newland: GPIO_PIN : " + GPIO_PIN + " set InputB to LOW");
                    break;
                default:
                    AppLogger.error(TAG, "Newland: Unsupported GPIO_PIN : " + GPIO_PIN + " for closing door (LOW).");
                    success = false;
                    break;
            }
        } else if (DeviceInfo.isADWDevice()) {
            // ADW specific logic for closing the door (LOW)
            success = ADWHelper.writeGpioValue(GPIO_PIN, 0);
            if (!success) {
                AppLogger.error(TAG, "Failed to set GPIO " + GPIO_PIN + " LOW on ADW device.");
            } else {
                AppLogger.info(TAG, "Successfully set GPIO " + GPIO_PIN + " LOW on ADW device.");
            }
        } else if (DeviceInfo.isAurora()) {
            // Assume success if the pin is valid.
            if (GPIO_PIN == 1 || GPIO_PIN == 4) {
                // As in setup, pins 1 and 4 share Aurora IO 1; the command's outcome is not
                // checked.
                Utils.Aurora_command("set_io 1 close");
                AppLogger.verbose(TAG, "Aurora: GPIO_PIN : " + GPIO_PIN + " set to LOW");
                success = true;
            } else if (GPIO_PIN == 2) {
                Utils.Aurora_command("set_io 2 close");
                AppLogger.verbose(TAG, "Aurora: GPIO_PIN : " + GPIO_PIN + " set to LOW");
                success = true;
            } else if (GPIO_PIN == 3) {
                Utils.Aurora_command("set_io 3 close");
                AppLogger.verbose(TAG, "Aurora: GPIO_PIN : " + GPIO_PIN + " set to LOW");
                success = true;
            } else {
                AppLogger.error(TAG, "Aurora: Unsupported GPIO_PIN for closing door (LOW): " + GPIO_PIN);
                success = false;
            }
        } else if (DeviceInfo.isZcDevice()) {
            ZcHelper.getZcApi();
            // No result is read from setGpio, and success keeps its earlier value.
            ZcGpioApi.setGpio(GPIO_PIN, 0);
        } else if (yfGpioHelper.isAvailable()) {
            // YfGpio accepts pins 1 to 4, and the return of setOutput, if any, is not checked.
            if (GPIO_PIN == 1 || GPIO_PIN == 2 || GPIO_PIN == 3 || GPIO_PIN == 4) {
                yfGpioHelper.setOutput(GPIO_PIN, false);
            } else {
                AppLogger.error(TAG, "YfGpio: Unsupported GPIO_PIN for closing door (LOW): " + GPIO_PIN);
                success = false;
            }
        } else if (DeviceInfo.isRockchip_jnielcRGB() || RockchipHelper.isGpioAvailable()) {
            try {
                // Pins 0 and 4 both use the first ioctl argument 0, pins 1 and 3 use 1, and pin 2
                // or any other value reaches default.
                switch (GPIO_PIN) {
                    case 0:
                        gpioJni.ioctl_gpio(0, RockchipHelper.IO_SET, RockchipHelper.IO_OUT_LOW);
                        success = true;
                        break;
                    case 1:
                    case 3:
                        gpioJni.ioctl_gpio(1, RockchipHelper.IO_SET, RockchipHelper.IO_OUT_LOW);
                        success = true;
                        break;
                    case 4:
                        gpioJni.ioctl_gpio(0, RockchipHelper.IO_SET, RockchipHelper.IO_OUT_LOW);
                        success = true;
                        break;
                    default:
                        AppLogger.error(TAG, "Rockchip: Unsupported GPIO_PIN for closing door (LOW): " + GPIO_PIN);
                        success = false;
                        break;
                }
                AppLogger.info(TAG, "Successfully set GPIO " + GPIO_PIN + " LOW on Rockchip device.");
            } catch (Exception e) {
                // Any exception thrown by the native ioctl call is caught here and turns the
                // result false.
                AppLogger.error(TAG, "Failed to set GPIO " + GPIO_PIN + " LOW on Rockchip device: " + e.getMessage());
                success = false;
            }
        } else if (DeviceInfo.isLztekDevice() && LztekHelper.gpioDoorEnabled) {
            LztekHelper.getLztek().setGpioValue(66, 0);
            AppLogger.info(TAG, "Successfully set GPIO DOOR LOW on Lztek device.");
            success = true; // Assuming success if the method doesn't throw
        }

        // The returned value is whatever the last step that wrote success left there.
        if (!success) {
            AppLogger.error(TAG, "Failed to write LOW to GPIO " + GPIO_PIN);
        }
        return success;
    }

    /**
     * Sets the GPIO pin HIGH to open the door.
     *
     * @return true if the GPIO value was written successfully, false otherwise.
     */
    public boolean openDoor() {
        AppLogger.info(TAG, "Sending command to OPEN door (GPIO " + GPIO_PIN + " -> HIGH)");
        // Starts false, so a device that matches no branch reports failure, and triggerDoorPulse
        // then schedules no close.
        boolean success = false; // Default to false until success is confirmed

        // 1. LedLight serial if available
        if (DeviceInfo.isShimeta() && LedLight.isShimetaSerialOpen() && !LedLight.getShimetaSerial().isEmpty()) {
            String deviceName = LedLight.getShimetaSerial();
            String deviceLocal = "AA03";
            if (GPIO_PIN == 4 || GPIO_PIN == 1) {
                deviceLocal = "AA03";
            } else if (GPIO_PIN == 2) {
                deviceLocal = "AA10";
            } else {
                AppLogger.error(TAG, "Unsupported GPIO_PIN for Shimeta: " + GPIO_PIN);
                return false;
            }
            int result = ShimetaHelper.getSmdt().dev_sendUart(deviceName, deviceLocal + "000055", true);
            // A nonzero dev_sendUart result marks the open as failed; zero marks it as succeeded.
            if (result != 0) {
                AppLogger.error(TAG, "openDoor Shimeta send " + deviceLocal + "000055 failed to device " + deviceName + " error:" + result);
                success = false;
            } else {
                AppLogger.verbose(TAG, "openDoor Shimeta send " + deviceLocal + "000055" + " to device" + deviceName);
                success = true;
            }
        }
        // Unlike closeDoor, a TQ2 write that returns without an exception sets success to true.
        if (DeviceInfo.isTQ2() && SerialController.isConnected()) {
            String deviceLocal = "AA03";
            String deviceName = LedLight.getRockchipSerial();
            if (GPIO_PIN == 4 || GPIO_PIN == 1) {
                deviceLocal = "AA03";
            } else if (GPIO_PIN == 2) {
                deviceLocal = "AA10";
            } else {
                AppLogger.error(TAG, "Unsupported GPIO_PIN for TQ2: " + GPIO_PIN);
                return false;
            }
            try {
                SerialController.write(deviceLocal + "000055");
                AppLogger.verbose(TAG, "openDoor TQ2 send " + deviceLocal + "000055" + " to device" + deviceName);
                success = true;
            } catch (IOException e) {
                AppLogger.error(TAG, "openDoor TQ2 send " + deviceLocal + "000055 failed to device " + deviceName + " error:" + e.getMessage());
                success = false;
            }
        }
        // The NFC_serial block matches TQ2, including setting success true when the write
        // completes.
        if (DeviceInfo.isNFC_serial() && SerialController.isConnected()) {
            String deviceLocal = "AA03";
            String deviceName = LedLight.getRockchipSerial();
            if (GPIO_PIN == 4 || GPIO_PIN == 1) {
                deviceLocal = "AA03";
            } else if (GPIO_PIN == 2) {
                deviceLocal = "AA10";
            } else {
                AppLogger.error(TAG, "Unsupported GPIO_PIN for NFC_serial: " + GPIO_PIN);
                return false;
            }
            try {
                SerialController.write(deviceLocal + "000055");
                AppLogger.verbose(TAG, "openDoor NFC_serial send " + deviceLocal + "000055" + " to device" + deviceName);
                success = true;
            } catch (IOException e) {
                AppLogger.error(TAG, "openDoor NFC_serial send " + deviceLocal + "000055 failed to device " + deviceName + " error:" + e.getMessage());
                success = false;
            }
        }

        // 2. Device-specific GPIO control; branches that do not set success keep the serial result
        if (DeviceInfo.isYuxian()) {
            int result = YxHelper.getYxManager().setGpioValue(GPIO_PIN, 1);
            // -1 indicates failure for Yuxian
            success = (result != -1);
            if (!success) {
                AppLogger.error(TAG, "Failed to set GPIO " + GPIO_PIN + " HIGH on Yuxian device.");
            } else {
                AppLogger.info(TAG, "Successfully set GPIO " + GPIO_PIN + " HIGH on Yuxian device.");
            }
        } else if (DeviceInfo.isYsDevice()) {
            // The Ys manager's boolean replaces any earlier result.
            success = YsHelper.getYsManager().writeGpioValue(GPIO_PIN, "1");

            if (!success) {
                AppLogger.error(TAG, "Failed to set GPIO " + GPIO_PIN + " HIGH on Ys device.");
            } else {
                AppLogger.info(TAG, "Successfully set GPIO " + GPIO_PIN + " HIGH on Ys device.");
            }
        } else if (DeviceInfo.isADWDevice()) {
            // The ADW helper's boolean replaces any earlier result.
            success = ADWHelper.writeGpioValue(GPIO_PIN, 1);

            if (!success) {
                AppLogger.error(TAG, "Failed to set GPIO " + GPIO_PIN + " HIGH on ADW device.");
            } else {
                AppLogger.info(TAG, "Successfully set GPIO " + GPIO_PIN + " HIGH on ADW device.");
            }
        } else if (DeviceInfo.isNewland()) {
            // Newland GPIO control
            switch (GPIO_PIN) {
                // Same pin mapping as closeDoor. Each supported case reports success once the
                // manager call returns, and pins outside 1 and 4 to 7 give false.
                case 4:
                case 1:
                    NewlandHelper.getNqManager().setOutputA(true);
                    AppLogger.verbose(TAG, "Newland: GPIO_PIN : " + GPIO_PIN + " set OutputA to HIGH");
                    success = true;
                    break;
                case 5:
                    NewlandHelper.getNqManager().setOutputB(true);
                    AppLogger.verbose(TAG, "Newland: GPIO_PIN : " + GPIO_PIN + " set OutputB to HIGH");
                    success = true;
                    break;
                case 6:
                    NewlandHelper.getNqManager().setInputA(true);
                    AppLogger.verbose(TAG, "Newland: GPIO_PIN : " + GPIO_PIN + " set InputA to HIGH");
                    success = true;
                    break;
                case 7:
                    NewlandHelper.getNqManager().setInputB(true);
                    AppLogger.verbose(TAG, "Newland: GPIO_PIN : " + GPIO_PIN + " set InputB to HIGH");
                    success = true;
                    break;
                default:
                    AppLogger.error(TAG, "Newland: Unsupported GPIO_PIN : " + GPIO_PIN + " for opening door (HIGH).");
                    success = false;
                    break;
            }
        } else if (DeviceInfo.isAurora()) {
            // Assume success if the pin is valid.
            if (GPIO_PIN == 1 || GPIO_PIN == 4) {
                // Pins 1 and 4 share IO 1. Success is assumed once the command call returns, and a
                // pin outside 1 to 4 gives false.
                Utils.Aurora_command("set_io 1 open");
                AppLogger.verbose(TAG, "Aurora: GPIO_PIN : " + GPIO_PIN + " set to HIGH");
                success = true;
            } else if (GPIO_PIN == 2) {
                Utils.Aurora_command("set_io 2 open");
                AppLogger.verbose(TAG, "Aurora: GPIO_PIN : " + GPIO_PIN + " set to HIGH");
                success = true;
            } else if (GPIO_PIN == 3) {
                Utils.Aurora_command("set_io 3 open");
                AppLogger.verbose(TAG, "Aurora: GPIO_PIN : " + GPIO_PIN + " set to HIGH");
                success = true;
            } else {
                AppLogger.verbose(TAG, "Aurora: GPIO_PIN : " + GPIO_PIN + " set to HIGH");
                success = false;
            }
        } else if (DeviceInfo.isZcDevice()) {
            ZcHelper.getZcApi();
            // Success is reported unconditionally after this call returns.
            ZcGpioApi.setGpio(GPIO_PIN, 1);
            AppLogger.info(TAG, "Set GPIO " + GPIO_PIN + " HIGH on ZC device.");
            success = true;
        } else if (yfGpioHelper.isAvailable()) {
            if (GPIO_PIN == 1 || GPIO_PIN == 2 || GPIO_PIN == 3 || GPIO_PIN == 4) {
                // Pins 1 to 4 report success after setOutput returns; its result, if any, is not
                // checked.
                yfGpioHelper.setOutput(GPIO_PIN, true);
                AppLogger.info(TAG, "Set GPIO " + GPIO_PIN + " HIGH on YfGpio device.");
                success = true;
            } else {
                AppLogger.error(TAG, "Unsupported GPIO_PIN for YfGpio: " + GPIO_PIN);
                success = false;
            }
        } else if (DeviceInfo.isRockchip_jnielcRGB() || RockchipHelper.isGpioAvailable()) {
            try {
                // Same channel mapping as closeDoor, with IO_OUT_HIGH: pins 0 and 4 map to 0, pins
                // 1 and 3 map to 1.
                switch (GPIO_PIN) {
                    case 0:
                        gpioJni.ioctl_gpio(0, RockchipHelper.IO_SET, RockchipHelper.IO_OUT_HIGH);
                        success = true;
                        break;
                    case 1:
                    case 3:
                        gpioJni.ioctl_gpio(1, RockchipHelper.IO_SET, RockchipHelper.IO_OUT_HIGH);
                        success = true;
                        break;
                    case 4:
                        gpioJni.ioctl_gpio(0, RockchipHelper.IO_SET, RockchipHelper.IO_OUT_HIGH);
                        success = true;
                        break;
                    default:
                        AppLogger.error(TAG, "Unsupported GPIO_PIN for YfGpio: " + GPIO_PIN);
                        success = false;
                        break;
                }
                AppLogger.info(TAG, "Successfully set GPIO " + GPIO_PIN + " HIGH on Rockchip device.");
            } catch (Exception e) {
                AppLogger.error(TAG, "Failed to set GPIO " + GPIO_PIN + " HIGH on Rockchip device: " + e.getMessage());
                success = false;
            }
        } else if (DeviceInfo.isLztekDevice() && LztekHelper.gpioDoorEnabled) {
            LztekHelper.getLztek().setGpioValue(66, 1);
            AppLogger.info(TAG, "Successfully set GPIO DOOR HIGH on Lztek device.");
            success = true; // Assuming success if the method doesn't throw
        }

        // A false result here stops triggerDoorPulse from scheduling any close.
        if (!success) {
            AppLogger.error(TAG, "Failed to write HIGH to GPIO " + GPIO_PIN);
        }
        return success;
    }
}
