package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import rs.brivirio.tiger.AppHost;
import standin.LedControllerServer;

/** The `led` route on a ProDVX display: the colour reaches its HTTP LED controller. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LedRouteTest {
    @Test
    public void ledRouteSetsTheProDvxControllerColour() throws Exception {
        ShadowBuild.setManufacturer("ProDVX");
        ShadowBuild.setBrand("prodvx");
        try (LedControllerServer proDvx = new LedControllerServer(18206)) {
            AppHost host = new AppHost().start();
            host.chooseScreen(DialogInterface.BUTTON_POSITIVE);

            String reply = Hardware.post("led", "{\"color\":\"#ff8000\",\"luminance\":\"medium\",\"led_bars\":\"sides\"}");
            assertTrue(reply, reply.startsWith("200"));

            Map<String, String> led = null;
            for (int i = 0; i < 100 && (led == null || !"FF8000".equals(led.get("color"))); i++) {
                Thread.sleep(50);
                led = proDvx.state("/setLed");
            }
            assertEquals("FF8000", led.get("color"));
            assertEquals("80", led.get("brightness"));
            assertEquals("sides", led.get("zone"));
        }
    }
}
