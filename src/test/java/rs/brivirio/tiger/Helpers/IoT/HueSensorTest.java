/*
 * Checks that a Hue sensor served by the bridge at devices.httpsAddress() reaches the app's sensor
 * route once the three Hue settings are stored and a sensor check has run. The sensor's data and
 * the settings go in before sensorCheck, so the first poll finds both; sensorRouteUntil then
 * retries the route because polling runs on other threads.
 */
package rs.brivirio.tiger.Helpers.IoT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Hue bridge: polled with the application key once SensorTask (run by the Scheduler) starts it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HueSensorTest extends IotTestBase {
    @Test
    public void hueBridgePolledWithTheApplicationKey() throws Exception {
        start();
        Map<String, Object> hue = new HashMap<>();
        hue.put("name", "Hallway");
        hue.put("mac", "00:17:88:01:02:03");
        hue.put("motion", true);
        hue.put("temperature", 21.5);
        hue.put("light_level", 20001);
        hue.put("battery", 80);
        // The map key is the bridge's own id, but the route reports the sensor by its mac, as the
        // id assertion shows.
        devices.hueSensors.put("hue-device-1", hue);
        setting("enable_iot_hue", "1");
        setting("iot_hue_bridge_ip", devices.httpsAddress());
        setting("iot_hue_app_key", devices.hueKey);
        // Moves the main looper on by one sensor-check interval, after all settings are stored.
        sensorCheck();

        JSONObject sensor = sensorRouteUntil(a -> a.optJSONArray("sensors").length() == 1)
                .getJSONArray("sensors").getJSONObject(0);
        assertEquals("00:17:88:01:02:03", sensor.getString("id"));
        JSONObject values = sensor.getJSONObject("values");
        // The bridge's motion true is reported as occupied.
        assertTrue(values.getBoolean("occupied"));
        assertEquals(100.0, values.getDouble("brightness"), 0.01); // light_level 20001 = 100 lx
        assertEquals(80, values.getInt("battery"));
    }
}
