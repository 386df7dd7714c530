/*
 * Polls one networked sensor over HTTPS with Basic authentication, reading a fixed list of REST
 * endpoints and merging their JSON objects into one snapshot. startMeasurements runs a repeating
 * task that calls fetchAllValuesSynchronously, stores the snapshot in a static cache, updates the
 * remembered MAC address and sensor name, and calls IotDeviceStore.addOrUpdateDevice when either
 * of them changed. An empty snapshot or an exception goes through reportDeviceUnreachable, which
 * removes the device by its current MAC and calls stopMeasurements. The cache and the scheduler
 * are static, so every instance shares them.
 */
package rs.brivirio.tiger.Helpers.IoT;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;

public class IotSteinelHelper {

    private static final String TAG = "IotSteinelHelper";

    /**
     * Every poll fetches these in order, and each response body is parsed as a JSON object. The
     * task later looks up the keys MacAddress and SensorName in the merged result.
     */
    private static final String[] ENDPOINTS = {"/rest/device/Partnumber", "/rest/device/MacAddress", "/rest/sensor/SensorName", "/rest/sensor/SensorSWVersion", "/rest/sensor/SensorChipSerial", "/rest/sensor/SensorChipFwRevision", "/rest/sensor/DetectorFWVersion", "/rest/sensor/Brightness1", "/rest/sensor/Temperature", "/rest/sensor/Humidity", "/rest/sensor/ZoneTemperatures", "/rest/sensor/Presence1", "/rest/sensor/Detections", "/rest/sensor/NumberOfPeopleTotal", "/rest/sensor/DoorEntries", "/rest/sensor/DoorExits", "/rest/sensor/ZonePeople", "/rest/sensor/ZonePresence"};

    /**
     * The field is replaced, never mutated, by the polling thread. Volatile makes each newly
     * assigned object visible to readers on other threads.
     */
    private static volatile JSONObject latestCachedData = new JSONObject();

    private final String deviceIp;
    private final String username;
    private final String password;

    private static ScheduledExecutorService scheduler;

    /**
     * These defaults hold until a poll reports values. Comparison is case-insensitive, so a MAC
     * that differs from the current one only in letter case counts as no change.
     */
    private String currentMacAddress = "00:00:00:00:00:00";
    private String currentSensorName = "Sensor";

    public IotSteinelHelper(String deviceIp, String username, String password) {
        this.deviceIp = deviceIp;
        this.username = username;
        this.password = password;
    }

    public static String getCurrentMacAddress(IotSteinelHelper iot) { return iot.currentMacAddress; }
    public static String getCurrentSensorName(IotSteinelHelper iot) { return iot.currentSensorName; }
    public static String getDeviceIp(IotSteinelHelper iot) { return iot.deviceIp; }

    public static void setCurrentMacAddress(IotSteinelHelper iot, String mac) { iot.currentMacAddress = mac; }
    public static void setCurrentSensorName(IotSteinelHelper iot, String name) { iot.currentSensorName = name; }


    public static void reportDeviceUnreachable(IotSteinelHelper iot, String message) {
        iot.handleUnreachableDevice(message);
    }

    /**
     * If no poll has succeeded yet, the removal uses the default placeholder MAC. The null check
     * covers a caller passing null to setCurrentMacAddress.
     */
    private void handleUnreachableDevice(String errorMessage) {
        AppLogger.warn(TAG, "Device unreachable (" + errorMessage + "). Removing from store and stopping thread.");

        if (currentMacAddress != null) {
            IotDeviceStore.removeDevice(currentMacAddress);
        }

        stopMeasurements();
    }

    public static void setLatestCachedData(JSONObject newData) {
        latestCachedData = newData;
    }

    public static Object getCachedParticularValue(String key) {
        return latestCachedData.opt(key);
    }

    public static JSONObject getCachedValues() {
        return latestCachedData;
    }

    /**
     * Returns the body with line breaks removed, because readLine strips them, or null for any
     * status other than 200. Connect failures and timeouts (2 s each for connect and read) are
     * thrown to the caller.
     */
    private String makeGetRequest(String urlString, String username, String password) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        if (connection instanceof HttpsURLConnection) {
            // The device is reached by IP with its own certificate, so certificate and host checks are skipped
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());

            ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());

            ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        }

        connection.setRequestMethod("GET");
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(2000);
        connection.setRequestProperty("Content-Type", "application/json");

        // getBytes uses the platform default charset. NO_WRAP keeps the Base64 on one line, since
        // a line break inside a header value would corrupt the request.
        String credentials = username + ":" + password;
        String authHeader = "Basic " + android.util.Base64.encodeToString(credentials.getBytes(), android.util.Base64.NO_WRAP);
        connection.setRequestProperty("Authorization", authHeader);

        try {
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                try {
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = rd.readLine()) != null) response.append(line);
                    return response.toString();
                } finally {
                    rd.close();
                }
            } else {
                AppLogger.error(TAG, "HTTP Error " + responseCode + " for URL: " + urlString);
                return null;
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Later keys overwrite earlier ones. If two endpoints both returned a key such as Temperature,
     * the value from the endpoint later in ENDPOINTS would win.
     */
    private void mergeJsonObjects(JSONObject target, JSONObject source) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    /**
     * Pretty-prints with a four-space indent. If that formatting throws, it falls back to the
     * compact single-line form.
     */
    public static String printCachedDataValues() {
        if (latestCachedData == null || latestCachedData.length() == 0) {
            return "No data currently available.";
        }
        try {
            return "\n" + latestCachedData.toString(4) + "\n";
        } catch (JSONException e) {
            AppLogger.error(TAG, "Error formatting cached data for print", e);
            return "\n" + latestCachedData.toString() + "\n";
        }
    }

    /**
     * A failure on one endpoint is logged and skipped, so the remaining endpoints are still read.
     * If every endpoint fails, the result is an empty object rather than null. With 18 endpoints,
     * each allowed roughly 2 s to connect and 2 s to read, one cycle can take over a minute when
     * the device is slow.
     */
    public JSONObject fetchAllValuesSynchronously() {
        JSONObject mergedResponse = new JSONObject();
        String baseUrl = "https://" + deviceIp;

        for (String endpoint : ENDPOINTS) {
            String fullUrl = StringBuilderUtils.concat(baseUrl, endpoint);
            try {
                String response = makeGetRequest(fullUrl, username, password);
                if (response != null && !response.isEmpty()) {
                    mergeJsonObjects(mergedResponse, new JSONObject(response));
                }
            } catch (Exception e) {
                AppLogger.error(TAG, StringBuilderUtils.concat("Failed to fetch or parse endpoint: ", endpoint), e);
            }
        }
        return mergedResponse;
    }

    /**
     * Because the scheduler is static, a call from any instance while polling is active only logs
     * a warning. In that case the instance that started polling keeps running.
     */
    public void startMeasurements(long intervalMillis) {
        if (scheduler != null && !scheduler.isShutdown()) {
            AppLogger.warn(TAG, "Measurements are already running.");
            return;
        }

        scheduler = Executors.newSingleThreadScheduledExecutor();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = fetchAllValuesSynchronously();

                    // The data == null check never fires, because fetchAllValuesSynchronously
                    // never returns null. A length of 0 means no endpoint produced any key.
                    if (data == null || data.length() <= 0) {
                        reportDeviceUnreachable(IotSteinelHelper.this, "Empty response from device.");
                        return;
                    }

                    // The cache is updated before the MAC check below, so a snapshot without a
                    // usable MAC still becomes the cached data.
                    setLatestCachedData(data);

                    boolean changes = false;

                    if (data.has("MacAddress")) {
                        if(!getCurrentMacAddress(IotSteinelHelper.this).equalsIgnoreCase(data.optString("MacAddress"))) {
                            changes = true;
                            setCurrentMacAddress(IotSteinelHelper.this, data.optString("MacAddress"));
                        }
                    }

                    if (data.has("SensorName")) {
                        if(!getCurrentSensorName(IotSteinelHelper.this).equalsIgnoreCase(data.optString("SensorName"))) {
                            changes = true;
                            setCurrentSensorName(IotSteinelHelper.this, data.optString("SensorName"));
                        }
                    }

                    // A device that reports an empty MacAddress has already replaced the current
                    // MAC with "". The method stops here so the store is never keyed by an empty
                    // string.
                    if(getCurrentMacAddress(IotSteinelHelper.this) == null || getCurrentMacAddress(IotSteinelHelper.this).isEmpty()) {
                        return;
                    }

                    // The store is only written when the MAC or the name changed. The first poll
                    // that reports a new MAC registers the device, and later identical polls skip
                    // the call.
                    if(changes) {
                        IotDeviceStore.addOrUpdateDevice(getCurrentMacAddress(IotSteinelHelper.this), getDeviceIp(IotSteinelHelper.this), "Steinel", getCurrentSensorName(IotSteinelHelper.this), "steinel", true);
                    }

                } catch (Exception e) {
                    // Any exception in the cycle removes the device and stops polling, so one
                    // failed cycle ends measurements until startMeasurements is called again.
                    AppLogger.error(TAG, "Error during scheduled measurement fetch", e);
                    reportDeviceUnreachable(IotSteinelHelper.this, "Network exception occurred.");
                }
            }
        };

        // Initial delay 0 runs the first poll at once. With a fixed delay, the next run starts
        // intervalMillis after the previous one ends, so runs never overlap even when a cycle is
        // slow.
        scheduler.scheduleWithFixedDelay(task, 0, intervalMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * When called from inside the task via handleUnreachableDevice, this shuts down the executor
     * that is running the call. Setting the field to null lets a later startMeasurements create a
     * fresh executor.
     */
    public void stopMeasurements() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
            scheduler = null;
            AppLogger.info("IotSteinelHelper", "Measurements stopped.");
        }
    }
}
