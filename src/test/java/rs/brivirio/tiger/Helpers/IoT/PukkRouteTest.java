/*
 * Plays a PuKK polling the pukk/ route, then sets a colour through the led route and checks that
 * it is both pushed to the device and returned on the next poll.
 */
package rs.brivirio.tiger.Helpers.IoT;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A PuKK polls the pukk/ route for its LEDs; a colour change is posted to it with its bearer token. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PukkRouteTest extends IotTestBase {
    /**
     * Query prefix for one PuKK; each call appends the action name.
     */
    static final String MAC = "pukk/?mac=D8:3A:DD:00:00:01&action=";

    @Test
    public void pollAnswersTheLedStateAndTheColourIsPostedToThePukk() throws Exception {
        start();
        devices.takePortlessHttp();
        setting("enable_iot_pukk", "1");
        assertEquals("set_leds", new JSONObject(call("GET", MAC + "poll", null)).getString("command"));

        // FF8000 is red 255, green 128 (0x80), the values both the device and the next poll must
        // report.
        call("POST", "led", "{\"color\":\"FF8000\"}");
        // The push is asynchronous; waits up to 50 rounds of 100 ms for a colour to arrive.
        for (int i = 0; i < 50 && devices.pukkColor() == null; i++) Thread.sleep(100);
        assertEquals("/api/setLeds", devices.pukkCommands.get(0).getString("path"));
        assertEquals(255, devices.pukkColor().getInt("red"));
        assertEquals(128, devices.pukkColor().getInt("green"));

        JSONObject color = new JSONObject(call("GET", MAC + "poll", null))
                .getJSONObject("led_values").getJSONObject("color");
        assertEquals(255, color.getInt("red"));
        assertEquals(128, color.getInt("green"));
    }
}
