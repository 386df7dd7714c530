package rs.brivirio.tiger.Helpers.IoT;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Models.Preference;
import standin.IotStandIn;
import unnamed.CalendarDefaults;

/**
 * The app started as the host does, the IoT stand-in, settings written as the app stores them, and
 * calls to the app's own server. Each test class runs in its own JVM: the IoT helpers keep their
 * state in statics.
 */
abstract class IotTestBase {
    protected AppHost host;
    protected IotStandIn devices;

    protected void start() throws Exception {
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

    /** The Scheduler's sensor check comes round (it runs SensorTask). */
    static void sensorCheck() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(App.getIntFromValues(CalendarDefaults.SENSOR_CHECK_INTERVAL)));
    }

    static void setting(String key, String value) {
        App.getDatabaseTool().insert(new Preference("self", key, value), Preference.class);
    }

    /** The sensor route's answer once it meets the condition (the pollers run on their own threads). */
    protected JSONObject sensorRouteUntil(Predicate<JSONObject> done) throws Exception {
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
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Connection", "close");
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
