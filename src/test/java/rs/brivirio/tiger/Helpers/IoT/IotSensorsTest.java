package rs.brivirio.tiger.Helpers.IoT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Models.Preference;
import standin.IotStandIn;
import unnamed.CalendarDefaults;

/** The pollers SensorTask starts from the settings, as the Scheduler runs it, read through the sensor route. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IotSensorsTest {
    private AppHost host;
    private IotStandIn devices;

    private void start() throws Exception {
        host = new AppHost().start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
        devices = new IotStandIn();
    }

    @After
    public void stop() {
        IotHueHelper.stopMeasurements();
        IotTuyaHelper.stopMeasurements();
        new IotSteinelHelper("", "", "").stopMeasurements();
        if (devices != null) devices.stop();
    }

    @Test
    public void steinelHueAndTuyaPolledAfterTheSchedulersSensorCheck() throws Exception {
        start();
        devices.steinel.put("MacAddress", "aa:bb:cc:00:00:01");
        devices.steinel.put("SensorName", "True Presence");
        devices.steinel.put("Presence1", true);
        devices.steinel.put("Temperature", 22.5);
        devices.steinel.put("NumberOfPeopleTotal", 2);
        Map<String, Object> hue = new HashMap<>();
        hue.put("name", "Hallway");
        hue.put("mac", "00:17:88:01:02:03");
        hue.put("motion", true);
        hue.put("temperature", 21.5);
        hue.put("light_level", 20001);
        hue.put("battery", 80);
        devices.hueSensors.put("hue-device-1", hue);
        Map<String, Object> tuyaStatus = new HashMap<>();
        tuyaStatus.put("presence_state", "presence");
        tuyaStatus.put("va_temperature", 235);
        Map<String, Object> tuya = new HashMap<>();
        tuya.put("name", "Desk sensor");
        tuya.put("online", true);
        tuya.put("status", tuyaStatus);
        tuya.put("scales", Map.of("va_temperature", 1));
        devices.tuyaDevices.put("tuya-dev-1", tuya);

        setting("enable_iot_steinel", "1");
        setting("iot_steinel_ip", devices.httpsAddress());
        setting("iot_steinel_username", devices.steinelUser);
        setting("iot_steinel_password", devices.steinelPassword);
        setting("enable_iot_hue", "1");
        setting("iot_hue_bridge_ip", devices.httpsAddress());
        setting("iot_hue_app_key", devices.hueKey);
        setting("enable_iot_tuya", "1");
        setting("iot_tuya_base_url", devices.tuyaUrl());
        setting("iot_tuya_client_id", devices.tuyaClientId);
        setting("iot_tuya_client_secret", devices.tuyaSecret);
        setting("iot_tuya_device_ids", "tuya-dev-1");
        // The Scheduler's sensor check comes round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(App.getIntFromValues(CalendarDefaults.SENSOR_CHECK_INTERVAL)));

        JSONObject answer = sensorRouteUntil(a -> a.optJSONArray("sensors").length() == 3);
        JSONArray sensors = answer.getJSONArray("sensors");
        assertEquals(1, answer.getInt("schemaVersion"));
        // Sorted by vendor: philips-hue, steinel, tuya.
        JSONObject hueSensor = sensors.getJSONObject(0);
        assertEquals("00:17:88:01:02:03", hueSensor.getString("id"));
        assertEquals(true, hueSensor.getJSONObject("values").getBoolean("occupied"));
        assertEquals(100.0, hueSensor.getJSONObject("values").getDouble("brightness"), 0.01);
        JSONObject steinel = sensors.getJSONObject(1);
        assertEquals("AA:BB:CC:00:00:01", steinel.getString("id"));
        assertTrue(steinel.getBoolean("online"));
        assertEquals(2, steinel.getJSONObject("values").getInt("peopleCount"));
        JSONObject tuyaSensor = sensors.getJSONObject(2);
        assertEquals("presence", tuyaSensor.getString("sensingType"));
        assertEquals(23.5, tuyaSensor.getJSONObject("values").getDouble("temperature"), 0.01);
        JSONObject room = answer.getJSONObject("room");
        assertEquals(true, room.getBoolean("occupied"));
        assertEquals(2, room.getInt("peopleCount"));
        assertEquals(22.5, room.getDouble("temperature"), 0.01); // (21.5 + 22.5 + 23.5) / 3
        assertTrue(devices.tuyaBadSignatures.isEmpty());
    }

    static void setting(String key, String value) {
        App.getDatabaseTool().insert(new Preference("self", key, value), Preference.class);
    }

    /** The sensor route's answer once it meets the condition (the pollers run on their own threads). */
    JSONObject sensorRouteUntil(Predicate<JSONObject> done) throws Exception {
        JSONObject answer = null;
        for (int i = 0; i < 100; i++) {
            answer = new JSONObject(call("GET", "sensor", null));
            if (done.test(answer)) return answer;
            host.turn();
            Thread.sleep(100);
        }
        throw new AssertionError("sensor route never got there: " + answer);
    }

    /** A call to the app's own server from this device (the sensor route is for localhost only). */
    static String call(String method, String route, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
                + new DeviceInfo().getHttpServerPort() + "/" + route).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("http-client-ip", "127.0.0.1");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return code >= 300 ? code + " " + text : text;
        }
    }
}
