/*
 * Stores the Tuya settings with a wrong secret and checks that the token request is recorded as
 * badly signed, no token is handed out and the sensor route stays empty.
 */
package rs.brivirio.tiger.Helpers.IoT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Tuya's request signature as the cloud checks it: signed with another secret, nothing is let in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TuyaSignatureTest extends IotTestBase {
    @Test
    public void tuyaSignatureWithAnotherSecretIsRefused() throws Exception {
        start();
        TuyaSensorTest.tuyaDevice(devices);
        TuyaSensorTest.tuyaSettings(devices, "not-the-secret");
        sensorCheck();

        // Waits up to 50 rounds of 100 ms for the rejected request to be recorded.
        for (int i = 0; i < 50 && devices.tuyaBadSignatures.isEmpty(); i++) Thread.sleep(100);
        assertEquals("/v1.0/token?grant_type=1", devices.tuyaBadSignatures.get(0));
        assertTrue(devices.tuyaTokens.isEmpty());
        // Without a token no device is read, so no sensor is listed.
        assertEquals(0, new org.json.JSONObject(call("GET", "sensor", null)).getJSONArray("sensors").length());
    }
}
