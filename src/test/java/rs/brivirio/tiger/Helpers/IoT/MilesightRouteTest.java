/*
 * Posts one Milesight people-counting report to the milesight/ route twice, first with Milesight
 * disabled and then enabled, and checks how the sensor route presents the accepted report.
 * MilesightLostSensorTest reuses the same report.
 */
package rs.brivirio.tiger.Helpers.IoT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Milesight sensors push their reports to the milesight/ route; the sensor route shows them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MilesightRouteTest extends IotTestBase {
    /**
     * Two regions, Desk and Door; current_total 3 is the count expected both on the sensor and in
     * the room total.
     */
    static final String REPORT = "{\"event\":\"Region People Counting\",\"report_type\":\"trigger\","
            + "\"device_info\":{\"device_mac\":\"24:e1:24:00:00:01\",\"device\":\"VS133\"},"
            + "\"current_total\":3,\"occupancy\":[1,0],\"current_counted\":[3,0],\"regions_name\":[\"Desk\",\"Door\"]}";

    @Test
    public void reportRefusedWhileDisabledThenShownInTheSensorRoute() throws Exception {
        start();
        // call puts the status code in front of the body for codes of 300 and up, so a refused
        // post begins with 403.
        assertTrue(call("POST", "milesight/", REPORT).startsWith("403"));

        setting("enable_iot_milesight", "1");
        assertEquals("OK", new JSONObject(call("POST", "milesight/", REPORT)).getString("response"));

        JSONObject answer = sensorRouteUntil(a -> a.optJSONArray("sensors").length() == 1);
        JSONObject sensor = answer.getJSONArray("sensors").getJSONObject(0);
        // The lower-case MAC in the report comes back upper-cased, 24:e1 as 24:E1.
        assertEquals("24:E1:24:00:00:01", sensor.getString("id"));
        assertTrue(sensor.getBoolean("online"));
        assertEquals(3, sensor.getJSONObject("values").getInt("peopleCount"));
        assertEquals("Desk", sensor.getJSONArray("zones").getJSONObject(0).getString("name"));
        // With this single sensor, the room's people count equals the sensor's 3.
        assertEquals(3, answer.getJSONObject("room").getInt("peopleCount"));
    }
}
