package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AispeechManager;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Constants;
import rs.brivirio.tiger.Common.LedLight;
import rs.brivirio.tiger.Helpers.DoorController;

/** Brands whose LED or door sits behind a device socket node or a vendor system service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = DevicePaths.class)
public class DeviceSocketBrandTest {
    /** One folder for the class: RockchipHelper and ADWHelper read their socket paths once, at class load. */
    private static Path dir;
    private long logStart;

    /** A new device of the brand whose device nodes (and only those) exist under the stand-ins' folder. */
    private void device(String manufacturer, String model, String... files) throws Exception {
        if (dir == null) dir = Hardware.stubDir();
        System.setProperty("device.stub.dir", dir.toString());
        try (Stream<Path> old = Files.walk(dir)) {
            old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir)).forEach(p -> p.toFile().delete());
        }
        Hardware.deviceFiles(dir, files);
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        new AppHost();
        Hardware.newDevice();
        logStart = AppHost.shellMark();
    }

    /** The root shell commands given since device(...), without the path probes; ~ is the stand-ins' folder. */
    private String commands() throws Exception {
        return AppHost.shellSince(logStart).lines().filter(l -> l.startsWith("echo")).map(l -> l.replace(dir.toString(), "~")).collect(Collectors.joining("\n"));
    }

    /** The vendor ROM's "aispeech" system service: the app's own AispeechManager. */
    private static void aispeechService() {
        ShadowContextImpl context = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        context.setSystemService("aispeech", new AispeechManager(RuntimeEnvironment.getApplication(), null));
        ShadowLog.clear();
    }

    private static String aispeechLog() {
        return ShadowLog.getLogsForTag("AispeechSdkManager").stream().map(l -> l.msg).collect(Collectors.joining("|"));
    }

    @Test
    public void rockchipZigbeeSocketSwitchesOnThenSendsTheColorCode() throws Exception {
        device("rockchip", "rk3399", "/dev/zigbee");
        LedLight.setColor("FF0000", "high", "all");
        assertEquals("echo 'w 0x03' > ~/dev/zigbee\necho 'w 0x04' > ~/dev/zigbee", commands());
    }

    /** The app's AispeechManager is a compile copy of the vendor's: only setSleepStatus (wakeup here) leaves a trace, its log. */
    @Test
    public void aispeechA2s20ReachesTheManagersSleepStatus() throws Exception {
        device("rockchip", "A2S20");
        aispeechService();
        LedLight.setColor("FF0000", "high", "front");
        assertEquals(" goToSleep--", aispeechLog());
    }

    @Test
    public void aispeechLedSocketBoardSetsTheRgbValues() throws Exception {
        device("rockchip", "rk3288", "/dev/aispeech_led");
        aispeechService();
        LedLight.setColor("FF8000", "high", "all");
        assertEquals("writeLedNode red == 255,green == 128,blue == 0", aispeechLog());
    }

    @Test
    public void adwSocketSwitchesEachWireThroughTheRootShell() throws Exception {
        device("rockchip", "YC-SM08P", "/sys/class/adwdev/adwred");
        LedLight.setColor("00FFFF", "high", "all");
        assertEquals("echo c > ~/sys/class/adwdev/adwred\necho o > ~/sys/class/adwdev/adwgreen\n"
                + "echo o > ~/sys/class/adwdev/adwblue", commands());
    }

    /** The ADW door branch reaches ADWHelper.writeGpioValue, which only logs: low at setup, high, then low after the pulse. */
    @Test
    public void adwDoorTellsItsHelperHighThenLow() throws Exception {
        device("rockchip", "YC-SM08P");
        ShadowLog.clear();
        assertTrue(DoorController.triggerDoorPulse(Constants.DOOR_PULSE_DURATION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.DOOR_PULSE_DURATION));
        assertEquals("0|1|0", ShadowLog.getLogsForTag("ADWHelper").stream()
                .map(l -> l.msg.replaceAll("Writing value (\\d) to GPIO pin 4 on ADW device.", "$1")).collect(Collectors.joining("|")));
    }
}
