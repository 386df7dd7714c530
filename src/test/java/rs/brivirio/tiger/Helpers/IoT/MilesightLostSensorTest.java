package rs.brivirio.tiger.Helpers.IoT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import unnamed.WatchdogTask;

/** The watchdog marks a Milesight sensor lost once it has been silent longer than the timeout (five minutes). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MilesightLostSensorTest extends IotTestBase {
    @Test
    public void sensorLostWhenSilentLongerThanTheTimeout() throws Exception {
        start();
        setting("enable_iot_milesight", "1");
        call("POST", "milesight/", MilesightRouteTest.REPORT);

        // The app's clock is the real one here: the five minutes are shortened through the
        // helper's own setting so the rule (silent strictly longer than the timeout) runs in seconds.
        IotMilesightHelper.setOfflineTimeoutMs(1500);
        new WatchdogTask((byte) 2).run(); // the watchdog's 30 s tick, as its executor runs it
        assertTrue(sensor().getBoolean("online"));

        Thread.sleep(1600);
        new WatchdogTask((byte) 2).run();
        JSONObject lost = sensor();
        assertFalse(lost.getBoolean("online"));
        assertEquals(3, lost.getJSONObject("values").getInt("peopleCount")); // last values kept
        assertFalse(IotDeviceStore.deviceList.get(0).isActive());
    }

    private JSONObject sensor() throws Exception {
        return new JSONObject(call("GET", "sensor", null)).getJSONArray("sensors").getJSONObject(0);
    }
}
