package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInstrumentation;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.WebMainActivity;
import standin.DeviceSocketStandIn;
import standin.LedControllerServer;

/** The `led` route reaches the brand's LED controller; the main screen switches the LEDs on and off with its life. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LedRouteTest {
    @Test
    public void ledRouteSetsTheProDvxControllerColour() throws Exception {
        ShadowBuild.setManufacturer("ProDVX");
        ShadowBuild.setBrand("prodvx");
        try (LedControllerServer proDvx = new LedControllerServer(18206)) {
            AppHost host = new AppHost();
            Hardware.newDevice();
            host.start();
            host.chooseScreen(DialogInterface.BUTTON_POSITIVE);

            // Medium luminance and the sides bars are expected to reach the controller as
            // brightness 80 and zone sides.
            String reply = Hardware.post("led", "{\"color\":\"#ff8000\",\"luminance\":\"medium\",\"led_bars\":\"sides\"}");
            assertTrue(reply, reply.startsWith("200"));

            Map<String, String> led = null;
            // Polls /setLed every 50 ms for up to about five seconds until the recorded colour is
            // FF8000; an earlier call with another colour does not end the wait.
            for (int i = 0; i < 100 && (led == null || !"FF8000".equals(led.get("color"))); i++) {
                Thread.sleep(50);
                led = proDvx.state("/setLed");
            }
            assertEquals("FF8000", led.get("color"));
            assertEquals("80", led.get("brightness"));
            assertEquals("sides", led.get("zone"));
        }
    }

    /** On a Philips display the SICP frame's activation flag follows the main screen: off at pause, on at resume. */
    @Test
    public void mainScreenSwitchesTheLedsOffOnPauseAndOnOnResume() throws Exception {
        ShadowBuild.setManufacturer("TPV");
        try (DeviceSocketStandIn sicp = new DeviceSocketStandIn(18205, true)) {
            AppHost host = new AppHost();
            Hardware.newDevice();
            host.start();
            host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
            Activity main = host.activities.stream().filter(a -> a instanceof WebMainActivity).findFirst().get();

            // Frames sent while the app started are skipped, because only those after this count
            // are compared.
            int before = sicp.received.size();
            Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
            instrumentation.callActivityOnPause(main);
            instrumentation.callActivityOnResume(main);
            // Pause sends the flag byte after F3 as 00 and resume sends it as 01, both with colour
            // 000000.
            assertEquals(Arrays.asList("090100F300000000FB", "090100F301000000FA"), sicp.received.subList(before, sicp.received.size()));
        }
    }
}
