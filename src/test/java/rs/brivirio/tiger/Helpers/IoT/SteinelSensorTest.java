/*
 * Puts one Steinel sensor's fields in devices.steinel, stores the four Steinel settings with the
 * address, user and password devices expects, runs one sensor check and then reads the sensor
 * route until the sensor appears. Beyond the sensor itself it checks the answer's schemaVersion
 * and the room summary built from this single sensor.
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

/** Steinel sensor: polled over HTTPS with basic auth once SensorTask (run by the Scheduler) starts it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SteinelSensorTest extends IotTestBase {
    @Test
    public void steinelPolledWithBasicAuth() throws Exception {
        start();
        // Lower-case MAC; the route reports it upper-cased.
        devices.steinel.put("MacAddress", "aa:bb:cc:00:00:01");
        devices.steinel.put("SensorName", "True Presence");
        devices.steinel.put("Presence1", true);
        devices.steinel.put("Temperature", 22.5);
        // NumberOfPeopleTotal is read back as values.peopleCount.
        devices.steinel.put("NumberOfPeopleTotal", 2);
        setting("enable_iot_steinel", "1");
        setting("iot_steinel_ip", devices.httpsAddress());
        setting("iot_steinel_username", devices.steinelUser);
        setting("iot_steinel_password", devices.steinelPassword);
        sensorCheck();

        JSONObject answer = sensorRouteUntil(a -> a.optJSONArray("sensors").length() == 1);
        // The route's answer carries a schemaVersion, here 1.
        assertEquals(1, answer.getInt("schemaVersion"));
        JSONObject steinel = answer.getJSONArray("sensors").getJSONObject(0);
        assertEquals("AA:BB:CC:00:00:01", steinel.getString("id"));
        assertTrue(steinel.getBoolean("online"));
        assertEquals(2, steinel.getJSONObject("values").getInt("peopleCount"));
        // With one sensor, room occupancy follows Presence1 and the room temperature equals its
        // 22.5.
        JSONObject room = answer.getJSONObject("room");
        assertTrue(room.getBoolean("occupied"));
        assertEquals(22.5, room.getDouble("temperature"), 0.01);
    }
}
