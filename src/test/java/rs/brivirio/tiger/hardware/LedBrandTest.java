package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.stream.Collectors;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import com.yf.apiserver.IYFAPIserver;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.LedLight;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Preference;
import standin.DeviceSocketStandIn;
import standin.LedControllerServer;
import unnamed.DeviceIdHelper;

/** LedLight.setColor picks one backend per device brand, and keeps LEDs dark outside the on-interval. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LedBrandTest {
    /**
     * Set anew by each device() call, so it always names the folder of the most recent device,
     * where the tests read the backend's output files.
     */
    private Path dir;

    /** A new device of the brand: the app's application created, DeviceInfo's cached brand probes cleared. */
    private void device(String manufacturer, String model) throws Exception {
        dir = Hardware.stubDir();
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        new AppHost();
        // The Build fields are set before the cached probes are cleared, so the next brand check
        // reads this manufacturer and model and not one cached by an earlier test or device()
        // call.
        Hardware.newDevice();
    }

    @Test
    public void datalogicLightsItsScannerLed() throws Exception {
        device("Datalogic", "Memor");
        LedLight.setColor("00FF00", "high", "all");
        assertEquals("on ff00ff00", Hardware.read(dir.resolve("datalogic_LED_SCANNER")));
    }

    @Test
    public void lztekSwitchesItsGpioLines() throws Exception {
        device("ifangtang", "Lztek");
        LedLight.setColor("FF00FF", "high", "all");
        // Red and blue at full with green at zero must leave gpio111 at 0 and the other two lines
        // at 1; the lines are read in the order 18, 111, 112.
        assertEquals("1 0 1", Hardware.read(dir.resolve("gpio18")) + " "
                + Hardware.read(dir.resolve("gpio111")) + " " + Hardware.read(dir.resolve("gpio112")));
    }

    @Test
    public void mimoLbiUsesItsHttpController() throws Exception {
        try (LedControllerServer mimo = new LedControllerServer(18204)) {
            device("MIMO", "MCT-10HPQ-LBI");
            LedLight.setColor("0000FF", "high", "bottom");
            String color = null;
            // Polls every 50 ms for up to 100 rounds (about five seconds) without turning the main
            // looper; state() stays null until the first call on /led arrives.
            for (int i = 0; i < 100 && color == null; i++) {
                Thread.sleep(50);
                color = mimo.state("/led") == null ? null : mimo.state("/led").get("color");
            }
            assertEquals("0000FF", color);
        }
    }

    @Test
    public void iadeaAndQbicExchangeATokenBeforeTheLedCall() throws Exception {
        try (LedControllerServer iadea = new LedControllerServer(18203); LedControllerServer qbic = new LedControllerServer(18207)) {
            device("IAdea", "XDS-1078");
            LedLight.setColor("FF0000", "high", "all");
            device("Qbic", "TD-1070");
            LedLight.setColor("00FF00", "high", "sides");
            Map<String, String> light = await(iadea, "/api/light");
            Map<String, String> side = await(qbic, "/v1/led/sides");
            assertTrue(light.get("body"), light.get("body").contains("\"color\":\"#FF0000\""));
            assertEquals("{\"red\":0,\"green\":255,\"blue\":0}", side.get("body"));
            assertTrue(iadea.tokens.contains(light.get("authorization").substring("Bearer ".length())));
            assertTrue(qbic.tokens.contains(side.get("authorization").substring("Bearer ".length())));
        }
    }

    /** Turns the main looper (Volley delivers there) until the controller got a call on the path. */
    private static Map<String, String> await(LedControllerServer server, String path) throws InterruptedException {
        for (int i = 0; i < 100 && server.state(path) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return server.state(path);
    }

    @Test
    public void philipsSendsSicpFramesWithTheActivationFlag() throws Exception {
        try (DeviceSocketStandIn sicp = new DeviceSocketStandIn(18205, true)) {
            device("TPV", "55BDL4051D");
            LedLight.setColor("FF8000", "high", "all");
            LedLight.activate(true);
            // setColor sends the frame whose byte after F3 is 00, and activate(true) sends the one
            // where it is 01; both carry FF8000, and their last bytes differ too.
            assertEquals(Arrays.asList("090100F300FF800084", "090100F301FF800085"), sicp.received);
        }
    }

    @Test
    public void auroraSendsItsLedCommandLine() throws Exception {
        try (DeviceSocketStandIn aurora = new DeviceSocketStandIn(18202, false)) {
            device("renesas", "RXT-3");
            LedLight.setColor("00FF00", "medium", "sides");
            // The expected line shows medium luminance sent as 60 and the sides zone sent as all.
            assertEquals(Arrays.asList("led all 60 00FF00"), aurora.received);
        }
    }

    @Test
    public void outsideTheOnIntervalTheLedsStayDark() throws Exception {
        device("ifangtang", "Lztek");
        // Picks a window in the other half of the day, so now is always outside it: at 09:00 the
        // hour is below 12, giving 23:00-23:30; at 23:10 the hour is 23, giving 00:00-00:30.
        String interval = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? "23:00-23:30" : "00:00-00:30";
        Utils.getDatabaseHelper(RuntimeEnvironment.getApplication()).getDaoObject(Preference.class)
                .create(new Preference(DeviceIdHelper.getDeviceId(), "led_on_interval", interval));
        LedLight.setColor("FFFFFF", "high", "all");
        // "0 0 0" shows the lines were written dark, since a file that was never written would
        // read as null.
        assertEquals("0 0 0", Hardware.read(dir.resolve("gpio18")) + " "
                + Hardware.read(dir.resolve("gpio111")) + " " + Hardware.read(dir.resolve("gpio112")));
    }

    /** A GloryStar tablet sets its light over i2c through the root shell: hue and saturation. */
    @Test
    public void gloryStarSendsHueAndSaturationOverI2c() throws Exception {
        device("Allwinner", "A133_NEB");
        // The mark limits shellSince to commands from this setColor; endsWith checks only the last
        // one, so earlier commands may come before it.
        long start = AppHost.shellMark();
        LedLight.setColor("FF0000", "high", "all");
        String commands = AppHost.shellSince(start);
        assertTrue(commands, commands.endsWith("i2ctransfer -y -f 1 w8@0x20 0xbc 0x04 0x06 0x00 0x00 0x03 0xe8 0x55\n"));
    }

    /** An Allnet board counts as LED-capable when its controller holds the port; red is sent as a colour name. */
    @Test
    public void allnetSendsTheNearestColourName() throws Exception {
        try (LedControllerServer allnet = new LedControllerServer(18201)) {
            device("rockchip", "rk3288");
            ReflectionHelpers.setStaticField(android.os.Build.class, "DISPLAY", "rk3288-allnet");
            LedLight.setColor("FF1010", "high", "all");
            Map<String, String> led = await(allnet, "/led");
            assertEquals("on red", led.get("mode") + " " + led.get("color"));
        }
    }

    /** A Pretech WP106 switches each colour channel by broadcast: red on, green and blue off. */
    @Test
    public void pretechBroadcastsEachChannel() throws Exception {
        device("Pretech", "WP106");
        LedLight.setColor("FF0000", "high", "all");
        String actions = "";
        // Waits up to about five seconds for at least three broadcasts, one per channel; the
        // actions are then sorted, so the order they were sent in does not matter.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() < 3; i++) {
            Thread.sleep(50);
        }
        actions = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).sorted().collect(Collectors.joining(" "));
        assertEquals("pretech.intent.led_blue_off pretech.intent.led_green_off pretech.intent.led_red_on", actions);
    }

    /** A Sunmi device with RGB LEDs gets the index of the nearest of its eight colours. */
    @Test
    public void sunmiGetsTheNearestColourIndex() throws Exception {
        device("SUNMI", "K2");
        LedLight.setColor("10F0E0", "high", "all");
        assertEquals("5", Hardware.read(dir.resolve("sunmi_rgbLed")));
    }

    /** An ELC RGB board scales each channel to 0-15 on its three jnielc LEDs. */
    @Test
    public void elcRgbScalesChannelsOnItsJnielcLeds() throws Exception {
        device("Electron", "ELC");
        ReflectionHelpers.setStaticField(android.os.Build.class, "DISPLAY", "zx-wa109");
        // Each channel scales from 0-255 to 0-15 with the fraction dropped: FF gives 15, 80 (128)
        // gives 128*15/255 = 7.53, kept as 7, and 00 gives 0.
        LedLight.setColor("FF8000", "high", "all");
        assertEquals("161:15\n162:7\n163:0", Hardware.read(dir.resolve("jnielc")));
    }

    /** A YF board sets its meeting LED through the bound YF API service, once the service is connected. */
    @Test
    public void yfSetsTheMeetingLedThroughItsApiService() throws Exception {
        device("YF", "yf_xx_a10");
        List<Integer> colors = new CopyOnWriteArrayList<>();
        Binder binder = new Binder();
        // The proxy records each setMeetLedColor argument and answers asBinder with its own
        // binder, so binding hands back this proxy; other calls return null.
        binder.attachInterface((IYFAPIserver) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IYFAPIserver.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setMeetLedColor")) colors.add((Integer) args[0]);
                    return method.getName().equals("asBinder") ? binder : null;
                }), "com.yf.apiserver.IYFAPIserver");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.fenvarel.YFAPIServer").setPackage("com.android.settings"),
                new ComponentName("com.android.settings", "YFAPIServer"), binder);
        // The first setColor starts the bind, idling the looper delivers the connection, and only
        // the second setColor reaches the service, so exactly one colour is recorded.
        LedLight.setColor("00FF00", "high", "all");
        shadowOf(Looper.getMainLooper()).idle();
        LedLight.setColor("00FF00", "high", "all");
        assertEquals(Arrays.asList(0x00FF00), colors);
    }
}
