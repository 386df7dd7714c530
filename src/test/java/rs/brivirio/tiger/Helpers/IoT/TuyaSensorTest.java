/*
 * Gives devices one Tuya device, stores the Tuya settings with the client secret devices expects,
 * runs a sensor check and waits for the device on the sensor route. tuyaDevice and tuyaSettings
 * are static so TuyaSignatureTest can build the same device with a different secret. An empty
 * tuyaBadSignatures list at the end shows every request the app sent was signed with the right
 * secret.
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

import standin.IotStandIn;

/** Tuya cloud: token, then device, status and specifications, each signed, once SensorTask starts it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TuyaSensorTest extends IotTestBase {
    @Test
    public void tuyaTokenDeviceStatusAndSpecificationsSigned() throws Exception {
        start();
        tuyaDevice(devices);
        tuyaSettings(devices, devices.tuyaSecret);
        sensorCheck();

        JSONObject sensor = sensorRouteUntil(a -> a.optJSONArray("sensors").length() == 1)
                .getJSONArray("sensors").getJSONObject(0);
        // Tuya devices are reported by the device id given in the settings.
        assertEquals("tuya-dev-1", sensor.getString("id"));
        assertEquals("presence", sensor.getString("sensingType"));
        assertTrue(sensor.getJSONObject("values").getBoolean("occupied"));
        assertEquals(23.5, sensor.getJSONObject("values").getDouble("temperature"), 0.01); // 235, scale 1
        assertTrue(devices.tuyaBadSignatures.isEmpty());
    }


    static void tuyaDevice(IotStandIn devices) {
        Map<String, Object> status = new HashMap<>();
        // The presence_state value presence becomes the sensing type presence and occupied true.
        status.put("presence_state", "presence");
        // Raw reading; its scale of 1 in the scales map turns 235 into 23.5 on the route.
        status.put("va_temperature", 235);
        Map<String, Object> tuya = new HashMap<>();
        tuya.put("name", "Desk sensor");
        tuya.put("online", true);
        tuya.put("status", status);
        tuya.put("scales", Map.of("va_temperature", 1));
        devices.tuyaDevices.put("tuya-dev-1", tuya);
    }

    static void tuyaSettings(IotStandIn devices, String secret) {
        setting("enable_iot_tuya", "1");
        setting("iot_tuya_base_url", devices.tuyaUrl());
        setting("iot_tuya_client_id", devices.tuyaClientId);
        // Taken as a parameter so a wrong secret can be stored the same way.
        setting("iot_tuya_client_secret", secret);
        // The only device id asked for; it must match the key put into tuyaDevices.
        setting("iot_tuya_device_ids", "tuya-dev-1");
    }
}
