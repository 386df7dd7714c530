/*
 * Reads and writes KNX datapoint states over a gateway's HTTP API, authenticated with a bearer
 * token, and keeps the most recent full state snapshot in a static cache shared by every instance.
 * refreshCachedStates fetches the whole state object with a GET and swaps it into the cache, and
 * the static getters read that cache without any network I/O. startMeasurements repeats the
 * refresh on a single scheduler thread until stopMeasurements shuts it down. setDatapointState
 * writes one datapoint with a PUT and reports success as a boolean.
 */
package rs.brivirio.tiger.Helpers.IoT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.DelayedCloseTask;
import unnamed.StringBuilderUtils;

public class IotKnxHelper {
    private static final String EP_STATES = "/api/states";
    /**
     * Replaced as a whole object and never changed in place, so volatile is enough for readers on
     * other threads to see the latest snapshot.
     */
    private static volatile JSONObject latestCachedStates;
    /**
     * Static, so only one periodic refresh can run across all instances, and the one running
     * belongs to whichever helper started it.
     */
    private static ScheduledExecutorService scheduler;
    private final String gatewayUrl;
    private final String oAuthToken;
    private static final String TAG = "IotKnxHelper";

    /** Runs one state refresh for the given helper; invoked by the scheduled task. */
    public static void runStateRefresh(IotKnxHelper iotKnxHelper) {
        iotKnxHelper.refreshCachedStates();
    }

    static {
        JSONObject initialStates = new JSONObject();
        latestCachedStates = initialStates;
        scheduler = null;
    }

    public IotKnxHelper(String gatewayUrl, String oAuthToken) {
        this.gatewayUrl = gatewayUrl;
        this.oAuthToken = oAuthToken;
    }

    public static Object getCachedParticularState(String datapoint) {
        // Returns null when the key is absent, including before the first successful refresh,
        // because the cache starts as an empty object.
        return latestCachedStates.opt(datapoint);
    }

    public static JSONObject getCachedStates() {
        return latestCachedStates;
    }

    public void refreshCachedStates() {
        try {
            // fetchAllStatesSynchronously catches its own errors and returns an empty object, so a
            // failed fetch replaces the cache with an empty snapshot instead of keeping the old
            // one.
            latestCachedStates = fetchAllStatesSynchronously();
        } catch (Exception e) {
            AppLogger.error(TAG, "Error during KNX state fetch", e);
        }
    }

    private String makeGetRequest(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Authorization", "Bearer " + this.oAuthToken);

        // getResponseCode sends the request; connection and read each time out after 5000 ms and
        // surface as IOException to the caller.
        int statusCode = conn.getResponseCode();
        if (statusCode == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String inputLine;
            try {
                while ((inputLine = in.readLine()) != null) {
                    // Lines are joined without separators, which is harmless for JSON but would
                    // merge lines of any line-based body.
                    response.append(inputLine);
                }
            } finally {
                in.close();
            }
            return response.toString();
        } else {
            AppLogger.error(TAG, "KNX GET HTTP Error " + statusCode + " for URL: " + urlStr);
            // Any status other than 200 yields null, which the caller treats the same as an empty
            // body.
            return null;
        }
    }

    private boolean makePutRequest(String urlStr, String jsonPayload) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("PUT");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Authorization", "Bearer " + this.oAuthToken);
        conn.setDoOutput(true);

        // The body must be written before getResponseCode, since reading the status sends the
        // request; try-with-resources closes the stream first.
        try (OutputStream os = conn.getOutputStream()) {
            byte[] input = jsonPayload.getBytes(StandardCharsets.UTF_8);
            os.write(input, 0, input.length);
        }

        int statusCode = conn.getResponseCode();
        // Only 200 and 204 count as success, so for example a 201 or 202 reply returns false.
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            return true;
        } else {
            AppLogger.error(TAG, "KNX PUT HTTP Error " + statusCode + " for URL: " + urlStr);
            return false;
        }
    }

    public JSONObject fetchAllStatesSynchronously() {
        String url = StringBuilderUtils.appendParts(new StringBuilder(), this.gatewayUrl, EP_STATES);
        try {
            String responseStr = makeGetRequest(url);
            // A null (non-200) or empty body falls through to the empty object below; malformed
            // JSON throws and is logged there.
            if (responseStr != null && !responseStr.isEmpty()) {
                return new JSONObject(responseStr);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Failed to fetch KNX states", e);
        }
        return new JSONObject();
    }

    public boolean setDatapointState(String datapointId, JSONObject value) {
        // The id is appended unescaped, so for example "1/2/3" becomes the path /api/states/1/2/3.
        String url = StringBuilderUtils.appendThreeParts(new StringBuilder(), this.gatewayUrl, "/api/states/", datapointId);
        try {
            return makePutRequest(url, value.toString());
        } catch (Exception e) {
            AppLogger.error(TAG, StringBuilderUtils.concatStrings("Failed to set state for datapoint: ", datapointId), e);
            return false;
        }
    }

    public void startMeasurements(long intervalMs) {
        // A still-running scheduler makes this a no-op, even when called on a different instance
        // with another interval.
        if (scheduler != null && !scheduler.isShutdown()) {
            AppLogger.warn(TAG, "KNX Measurements are already running.");
            return;
        }

        scheduler = Executors.newSingleThreadScheduledExecutor();
        DelayedCloseTask fetchTask = new DelayedCloseTask(this, (byte) 10);

        // First run starts at once; scheduleAtFixedRate rejects an intervalMs of zero or less with
        // IllegalArgumentException, and on one thread a slow run delays later runs instead of
        // overlapping them.
        scheduler.scheduleAtFixedRate(fetchTask, 0L, intervalMs, TimeUnit.MILLISECONDS);
    }

    public void stopMeasurements() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow interrupts an in-flight refresh; clearing the field lets a later
            // startMeasurements create a new scheduler.
            scheduler.shutdownNow();
            scheduler = null;
            AppLogger.info(TAG, "KNX Measurements stopped.");
        }
    }
}
