/*
 * Each test sets the Build fields for one brand, builds a new AppHost and door controller, starts
 * the booking screen and posts open_door, or triggers the pulse directly. It then checks the
 * output that brand uses: a file under the device folder, a socket server's lines, root shell
 * commands, serial frames or a system service's calls. The output is checked after the main looper
 * idles through DOOR_PULSE_DURATION of virtual time, and in several tests also right after the
 * reply.
 */
package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Build;
import android.os.yx.IYxDeviceManagementService;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBuild;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Constants;
import rs.brivirio.tiger.Helpers.DoorController;
import rs.brivirio.tiger.Helpers.SerialController;
import standin.DeviceSocketStandIn;

/** The `open_door` route: the brand's relay output opens, then closes after the pulse. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DoorRouteTest {
    /** A Newland display started as a booking screen; the directory of its device files. */
    private static Path newland() throws Exception {
        Path dir = Hardware.stubDir();
        ShadowBuild.setManufacturer("Newland");
        AppHost host = new AppHost();
        // newDevice comes after the manufacturer is set, so the controller's setup picks Newland's
        // output; start and chooseScreen then bring up the booking screen that serves open_door.
        Hardware.newDevice();
        host.start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
        return dir;
    }

    @Test
    public void openDoorPulsesTheRelay() throws Exception {
        Path dir = newland();

        // Hardware.post gives status and body in one string; nq_outputA already reads 1 when the
        // reply arrives.
        assertEquals("200 {\"response\":\"OK\"}", Hardware.post("open_door", "{}"));
        assertEquals("1", Hardware.read(dir.resolve("nq_outputA")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        assertEquals("0", Hardware.read(dir.resolve("nq_outputA")));
    }

    @Test
    public void aSecondOpeningKeepsTheDoorOpenItsWholePulse() throws Exception {
        Path dir = newland();

        // No body: the server leaves an unread one on the kept-alive connection.
        Hardware.post("open_door", "");
        // Worked case with a pulse of D: the first opening would close at D, the second comes at D
        // - 1000 and is checked at D + 500, where the door is still open; after another D it is
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION - 1000));
        assertEquals("200 {\"response\":\"OK\"}", Hardware.post("open_door", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("1", Hardware.read(dir.resolve("nq_outputA")));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        assertEquals("0", Hardware.read(dir.resolve("nq_outputA")));
    }

    @Test
    public void auroraOpensAndClosesIo1OverItsCommandSocket() throws Exception {
        ShadowBuild.setManufacturer("renesas");
        // A command socket on port 18202 records each line the app sends; the last line is read
        // once after the reply and once after the pulse.
        try (DeviceSocketStandIn aurora = new DeviceSocketStandIn(18202, false)) {
            AppHost host = new AppHost();
            Hardware.newDevice();
            host.start();
            host.chooseScreen(DialogInterface.BUTTON_POSITIVE);

            assertEquals("200 {\"response\":\"OK\"}", Hardware.post("open_door", "{}"));
            List<String> lines = aurora.received;
            assertEquals("set_io 1 open", lines.get(lines.size() - 1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
            assertEquals("set_io 1 close", lines.get(lines.size() - 1));
        }
    }

    /** A Zc board drives its sysfs gpio through the root shell: value 1, then 0 after the pulse. */
    @Test
    public void zcWritesTheGpioValueThroughTheRootShell() throws Exception {
        ShadowBuild.setManufacturer("Allwinner");
        ShadowBuild.setModel("ZC-W101");
        AppHost host = new AppHost();
        Hardware.newDevice();
        host.start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);

        // The mark limits the commands to those sent after the post; the pattern lets at most one
        // line fall between the echo 1 and echo 0 writes.
        long start = AppHost.shellMark();
        assertEquals("200 {\"response\":\"OK\"}", Hardware.post("open_door", "{}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        String commands = AppHost.shellSince(start);
        assertTrue(commands, commands.matches("(?s).*echo 1 > /sys/class/gpio/gpio4/value\n(.*\n)?echo 0 > /sys/class/gpio/gpio4/value\n.*"));
    }

    /** A new device of the brand: the door controller is built anew (its setup picks the brand's output). */
    private static AppHost device(String manufacturer, String display) throws Exception {
        ShadowBuild.setManufacturer(manufacturer);
        // Build.DISPLAY is a static final field, so it is set through ReflectionHelpers.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        AppHost host = new AppHost();
        Hardware.newDevice();
        return host;
    }

    /** An ELC RGB board pulses its door line through gpioJni: line 0 high, then low. */
    @Test
    public void rockchipElcPulsesGpioLineZero() throws Exception {
        // gpio0 under the device folder reads 1 after the reply and 0 after the pulse.
        Path dir = Hardware.stubDir();
        AppHost host = device("Electron", "zx-wa109");
        host.start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);

        assertEquals("200 {\"response\":\"OK\"}", Hardware.post("open_door", "{}"));
        assertEquals("1", Hardware.read(dir.resolve("gpio0")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        assertEquals("0", Hardware.read(dir.resolve("gpio0")));
    }

    /** A TQ2 board sends its relay frames to the serial port that `rockchip_serial` names: closed at start, open, closed. */
    @Test
    public void tq2SendsRelayFramesOnItsSerialPort() throws Exception {
        // A temporary file serves as the serial port; the rockchip_serial setting is written
        // before start so the screen uses that file.
        Path port = Files.createTempFile("ttyS", "");
        AppHost host = device("rockchip", "rk3288-tq2");
        Hardware.pref("rockchip_serial", port.toString());
        host.start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);

        assertEquals("200 {\"response\":\"OK\"}", Hardware.post("open_door", "{}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        String frames = SerialController.bytesToHexString(Files.readAllBytes(port)).toUpperCase();
        assertTrue(frames, frames.matches("(AA04000055)+(AA03000055)+(AA04000055)+"));
        // Disconnecting ends the serial link the screen opened, before a later test builds a new
        // device.
        SerialController.disconnect();
    }

    /** Without a connected serial port an Lztek board drives GPIO 66 through its toolkit. */
    @Test
    public void lztekWithoutSerialPulsesGpio66() throws Exception {
        Path dir = Hardware.stubDir();
        device("ifangtang", "");
        // Disconnecting first leaves no connected serial port, which sends the Lztek door to GPIO
        // 66; triggerDoorPulse is called directly, without the route.
        SerialController.disconnect();

        assertTrue(DoorController.triggerDoorPulse(Constants.DOOR_PULSE_DURATION));
        assertEquals("1", Hardware.read(dir.resolve("gpio66")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        assertEquals("0", Hardware.read(dir.resolve("gpio66")));
    }

    /** A Yuxian board sets its door GPIO through the yx_device_management system service: high, then low. */
    @Test
    public void yuxianSetsTheGpioThroughItsSystemService() throws Exception {
        // The returned list records each setGpioValue call with its arguments; the last entry
        // shows the current state, [4, 1] after the reply and [4, 0] after the pulse.
        List<String> gpio = Hardware.service("yx_device_management", IYxDeviceManagementService.class, "setGpioValue");
        AppHost host = device("yuxian", "");
        host.start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);

        assertEquals("200 {\"response\":\"OK\"}", Hardware.post("open_door", "{}"));
        assertEquals("setGpioValue [4, 1]", gpio.get(gpio.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        assertEquals("setGpioValue [4, 0]", gpio.get(gpio.size() - 1));
    }
}
