package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.LedLight;
import rs.brivirio.tiger.Helpers.SerialController;

/** LED brands that take a serial port (TQ2, Zc, BecotT2) or another app's receiver (Newland). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = DevicePaths.class)
public class SerialLedBrandTest {
    private Path dir;

    /** A new device of the brand whose serial port file (if any) exists under the stand-ins' folder. */
    private void device(String manufacturer, String model, String display, String port) throws Exception {
        dir = Hardware.stubDir();
        if (port != null) Hardware.deviceFiles(dir, "/dev/" + port);
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
        new AppHost();
        Hardware.newDevice();
    }

    private String frames(String port) throws Exception {
        return SerialController.bytesToHexString(Files.readAllBytes(dir.resolve("dev/" + port)));
    }

    /** A Newland nQuire's logo LED is set by a broadcast to its backup-recovery receiver: blue maps to "blue". */
    @Test
    public void newlandSendsTheLogoValueToItsReceiver() throws Exception {
        device("Newland", "NQuire", "", null);
        LedLight.setColor("0000FF", "high", "all");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent logo = sent.get(sent.size() - 1);
        assertEquals("com.elmeno.nlsbackuprecovery.receiver.DataReceiver", logo.getComponent().getClassName());
        assertTrue(logo.getStringExtra("set"), logo.getStringExtra("set").contains("LOGO.OPTION.VALUE\\\":\\\"blue\\\""));
    }

    /** A TQ2 board opens its TQ2_SERIAL port and sends the colour frame, then the pure-blue frame. */
    @Test
    public void tq2SendsTheColourFramesOnItsSerialPort() throws Exception {
        device("rockchip", "rk3288", "rk3288-tq2", "ttyS4");
        LedLight.setColor("0000FF", "high", "all");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AA25030000FF55AA13010355", frames("ttyS4"));
        SerialController.disconnect();
    }

    /**
     * A Zc board lowers SELinux through the root shell, opens ZC_SERIAL and sends the colour scaled
     * by the luminance; a BecotT2 (also a YF model) takes the same serial backend, not YF's.
     */
    @Test
    public void zcAndBecotT2SendScaledColourFramesOnTheirSerialPort() throws Exception {
        long start = AppHost.shellMark();
        device("Allwinner", "ZC-W101", "", "ttyS3");
        LedLight.setColor("FF8000", "medium", "all");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AA25039A4D0055", frames("ttyS3"));
        assertTrue(AppHost.shellSince(start).contains("setenforce 0\n"));

        ShadowBuild.setModel("yf_xx_t2");
        Hardware.newDevice();
        LedLight.setColor("0000FF", "high", "all");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AA25039A4D0055AA25030000FF55", frames("ttyS3"));
    }
}
