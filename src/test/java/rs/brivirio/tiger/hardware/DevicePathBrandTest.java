package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.smdt.ISmdtManagerNew;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.yx.IYxDeviceManagementService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Constants;
import rs.brivirio.tiger.Common.LedLight;
import rs.brivirio.tiger.Helpers.DoorController;
import rs.brivirio.tiger.Helpers.SerialController;

/** Brands found by a device path: the resource strings name paths under the stand-ins' folder (DevicePaths). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = DevicePaths.class)
public class DevicePathBrandTest {
    private Path dir;

    /** A new device of the brand whose device files exist under the stand-ins' folder (its door controller built anew). */
    private AppHost device(String manufacturer, String model, String... files) throws Exception {
        dir = Hardware.stubDir();
        Hardware.deviceFiles(dir, files);
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        AppHost host = new AppHost();
        Hardware.newDevice();
        return host;
    }

    @Test
    public void rockchipWithTheJnielcSocketSeeksTheNearestLamp() throws Exception {
        device("rockchip", "rk3288", "/dev/jnielc");
        LedLight.setColor("FF0000", "high", "all");
        assertEquals("177:15", Hardware.read(dir.resolve("jnielc")));
    }

    /**
     * A Shimeta board opens its UART (SHIMETA_SERIAL) through the SMDT service, sends the colour frame, then the door frames
     * on the same UART; a shimeta_serial setting names another UART: the old one is closed, the new one opened.
     */
    @Test
    public void shimetaSendsLedAndDoorFramesThroughTheSmdtUart() throws Exception {
        List<String> uart = Hardware.service("smdtservice", ISmdtManagerNew.class, "dev_openUart", "dev_sendUart", "dev_closeUart");
        device("shimeta", "", "/dev/smtdev");
        String port = dir + "/dev/ttyS3";
        LedLight.setColor("00FF00", "high", "all");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DoorController.triggerDoorPulse(Constants.DOOR_PULSE_DURATION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        assertEquals(Arrays.asList("dev_openUart [" + port + ", 9600, 8, 1, 0, 0]", "dev_sendUart [" + port + ", AA250300FF0055, true]",
                "dev_sendUart [" + port + ", AA13010255, true]", "dev_sendUart [" + port + ", AA04000055, true]",
                "dev_sendUart [" + port + ", AA03000055, true]", "dev_sendUart [" + port + ", AA04000055, true]"), uart);

        Hardware.pref("shimeta_serial", "/dev/ttyS4");
        LedLight.setColor("000000", "high", "all");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("dev_closeUart [" + port + "]", "dev_openUart [/dev/ttyS4, 9600, 8, 1, 0, 0]",
                "dev_sendUart [/dev/ttyS4, AA250300000055, true]"), uart.subList(6, uart.size()));
    }

    /** A YS board keeps each channel on its serial light board (YS_SERIAL) and pulses the door GPIO through MyManager. */
    @Test
    public void ysKeepsChannelsOnItsSerialBoardAndPulsesTheDoorThroughMyManager() throws Exception {
        ShadowBuild.setBrand("rockchip");
        device("yousheng", "", "/dev/ttyS3");
        LedLight.setColor("FF8000", "high", "all");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KEEP:RED:0:255KEEP:GREEN:0:128KEEP:BLUE:0:0", Hardware.read(dir.resolve("dev/ttyS3")));

        assertTrue(DoorController.triggerDoorPulse(Constants.DOOR_PULSE_DURATION));
        assertEquals("0 1", Hardware.read(dir.resolve("gpio4_direction")) + " " + Hardware.read(dir.resolve("gpio4")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        assertEquals("0", Hardware.read(dir.resolve("gpio4")));
    }

    /** An Lztek board whose NFC serial port (LZTEK_SERIAL) the main screen opened sends the relay frames there. */
    @Test
    public void lztekWithItsSerialPortSendsRelayFrames() throws Exception {
        AppHost host = device("ifangtang", "", "/dev/ttyS1");
        host.start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);

        assertEquals("200 {\"response\":\"OK\"}", Hardware.post("open_door", "{}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        String frames = SerialController.bytesToHexString(Files.readAllBytes(dir.resolve("dev/ttyS1"))).toUpperCase();
        assertTrue(frames, frames.matches("(AA04000055)+(AA03000055)+(AA04000055)+"));
        assertEquals(null, Hardware.read(dir.resolve("gpio66")));
        SerialController.disconnect();
    }

    /** A Yuxian with only the yx_led socket gets no LED call; with the yx_oem socket it switches one OEM output per channel. */
    @Test
    public void yuxianSwitchesOemOutputsOnlyWithTheOemSocket() throws Exception {
        List<String> oem = Hardware.service("yx_device_management", IYxDeviceManagementService.class, "setOemFunc");
        device("yuxian", "", "/dev/yx_led");
        LedLight.setColor("FF0000", "high", "all");
        assertEquals(Arrays.asList(), oem);

        Files.createFile(dir.resolve("dev/yx_oem"));
        Hardware.newDevice();
        LedLight.setColor("FF0000", "high", "all");
        assertEquals(Arrays.asList("setOemFunc [io31]", "setOemFunc [io40]", "setOemFunc [io20]"), oem);
    }
}
