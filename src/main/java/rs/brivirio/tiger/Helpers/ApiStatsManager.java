package rs.brivirio.tiger.Helpers;

import java.util.concurrent.ConcurrentHashMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All counters are static and process-wide. The endpoint maps gain an entry for each distinct
 * endpoint string and keep it until clearStats.
 */
public class ApiStatsManager {

    // --- CONFIGURATION ---
    // Requests taking longer than this are counted as slow.
    public static final long SLOW_THRESHOLD_MS = 500;

    // --- DATA STRUCTURES ---

    private static final ConcurrentHashMap<String, EndpointStats> statsMap = new ConcurrentHashMap<>();

    // Stats for broadcast messages received from and sent to the mesh
    private static final CallStat broadcastInStats = new CallStat();
    private static final CallStat broadcastOutStats = new CallStat();

    private static final ConcurrentHashMap<String, CallStat> outboundMeshStats = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, CallStat> outboundExternalCalendarStats = new ConcurrentHashMap<>();

    // Global timestamp to determine the running time of the stats period
    private static volatile long startTimeMillis = System.currentTimeMillis();

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Clears all collected statistics and resets the start time.
     */
    public static void clearStats() {
        statsMap.clear();
        outboundMeshStats.clear();
        outboundExternalCalendarStats.clear();
        broadcastOutStats.reset();
        broadcastInStats.reset();
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Returns the entire collected data structure as a pure JSON Object.
     * Format: {
     * "metadata": { "started_at": DATE_TIME, "timestamp": EPOCH, "uptime_seconds": SECONDS },
     * "endpoints": { "/api/path": {stats} },
     * "broadcast_messages_sent": { stats },
     * "broadcast_messages_received": { stats },
     * "outbound_mesh_calls": { "endpoint": { stats }, ... },
     * "outbound_external_calendar_calls": { "endpoint": { stats }, ... }
     * }
     * Returns an empty object if building the JSON fails.
     */
    public static JSONObject getStatsAsJson() {
        try {
            JSONObject rootJson = new JSONObject();

            // Metadata
            JSONObject metadata = new JSONObject();
            synchronized (dateFormat) {
                metadata.put("started_at", dateFormat.format(new Date(startTimeMillis)));
            }
            // This is the start of the stats period in epoch seconds, not the current time.
            metadata.put("timestamp", startTimeMillis / 1000);
            // Integer division truncates, so 90500 ms elapsed gives 90.
            metadata.put("uptime_seconds", (System.currentTimeMillis() - startTimeMillis) / 1000);

            rootJson.put("metadata", metadata);

            // Endpoint stats
            JSONObject endpointsJson = new JSONObject();
            for (Map.Entry<String, EndpointStats> entry : statsMap.entrySet()) {
                endpointsJson.put(entry.getKey(), entry.getValue().toJson());
            }
            rootJson.put("endpoints", endpointsJson);

            // Broadcast stats
            rootJson.put("broadcast_messages_sent", broadcastOutStats.toJson());
            rootJson.put("broadcast_messages_received", broadcastInStats.toJson());

            // Mesh stats
            JSONObject meshJson = new JSONObject();
            for (Map.Entry<String, CallStat> entry : outboundMeshStats.entrySet()) {
                meshJson.put(entry.getKey(), entry.getValue().toJson());
            }
            rootJson.put("outbound_mesh_calls", meshJson);

            // External calendar stats
            JSONObject calendarJson = new JSONObject();
            for (Map.Entry<String, CallStat> entry : outboundExternalCalendarStats.entrySet()) {
                calendarJson.put(entry.getKey(), entry.getValue().toJson());
            }
            rootJson.put("outbound_external_calendar_calls", calendarJson);

            return rootJson;
        } catch (Exception e) {
            // Any failure while building returns an empty object, not partial data.
            return new JSONObject();
        }
    }

    public static String getStatsAsJsonString() {
        return getStatsAsJson().toString();
    }

    /**
     * Records an incoming broadcast message received from another device.
     */
    public static void recordBroadcastReceived(boolean success) {
        broadcastInStats.record(success);
    }

    /**
     * Records an outgoing broadcast message (sent to the mesh).
     */
    public static void recordBroadcastSent(boolean success) {
        broadcastOutStats.record(success);
    }

    /**
     * Records an outgoing call to an external calendar server.
     */
    public static void recordExternalCalendarCall(String endpoint, boolean success) {
        // An entry is created the first time an endpoint is seen.
        CallStat stat = outboundExternalCalendarStats.get(endpoint);
        if (stat == null) {
            CallStat created = new CallStat();
            stat = outboundExternalCalendarStats.putIfAbsent(endpoint, created);
            if (stat == null) stat = created;
        }
        stat.record(success);
    }

    /**
     * Records an outgoing call to the mesh.
     */
    public static void recordOutboundMeshCall(String endpoint, boolean success) {
        CallStat stat = outboundMeshStats.get(endpoint);
        if (stat == null) {
            CallStat created = new CallStat();
            stat = outboundMeshStats.putIfAbsent(endpoint, created);
            if (stat == null) stat = created;
        }
        stat.record(success);
    }

    /**
     * Records a statistic for a specific endpoint.
     *
     * @param endpoint      The API endpoint.
     * @param durationMs    The time taken to process the request in milliseconds.
     * @param remoteAddress The IP address of the requester. Localhost requests
     *                      are recorded as local calls.
     */
    public static void recordStat(final String endpoint, final long durationMs, final String remoteAddress) {
        // A null endpoint is ignored. A null remoteAddress is counted as remote.
        if (endpoint == null) return;

        // Detect localhost requests (internal traffic)
        boolean isLocal = "127.0.0.1".equals(remoteAddress) || "0:0:0:0:0:0:0:1".equals(remoteAddress) || "localhost".equals(remoteAddress);

        EndpointStats stats = statsMap.get(endpoint);
        if (stats == null) {
            EndpointStats created = new EndpointStats();
            stats = statsMap.putIfAbsent(endpoint, created);
            if (stats == null) stats = created;
        }

        stats.record(durationMs, isLocal);
    }

    /**
     * Inner class for tracking a single metric series (count, min, max, average).
     */
    public static class Metric {
        public long count = 0;
        public long totalTime = 0;
        /**
         * min starts at Long.MAX_VALUE so the first sample always replaces it. toJson reports 0
         * while count is 0.
         */
        public long min = Long.MAX_VALUE;
        public long max = 0;

        // Synchronized because these primitive fields are not thread-safe
        public synchronized void record(long duration) {
            count++;
            totalTime += duration;
            if (duration < min) min = duration;
            if (duration > max) max = duration;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("count", count);
            json.put("min", count > 0 ? min : 0);
            json.put("max", max);
            // The average is truncated; three calls totalling 1000 ms give 333.
            json.put("avg", count > 0 ? totalTime / count : 0);
            return json;
        }
    }

    /**
     * Inner class managing the four series per endpoint.
     */
    public static class EndpointStats {
        public Metric localNormal = new Metric();
        public Metric localSlow = new Metric();
        public Metric remoteNormal = new Metric();
        public Metric remoteSlow = new Metric();

        public void record(long durationMs, boolean isLocal) {
            // Exactly 500 ms counts as normal and 501 ms as slow. Each call goes into exactly one
            // of the four series.
            boolean isSlow = durationMs > SLOW_THRESHOLD_MS;

            if (isLocal) {
                if (isSlow) localSlow.record(durationMs);
                else localNormal.record(durationMs);
            } else {
                if (isSlow) remoteSlow.record(durationMs);
                else remoteNormal.record(durationMs);
            }
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("local_normal", localNormal.toJson());
            json.put("local_slow", localSlow.toJson());
            json.put("remote_normal", remoteNormal.toJson());
            json.put("remote_slow", remoteSlow.toJson());
            return json;
        }
    }

    /**
     * Inner class for tracking success and failure rate of broadcast/mesh messages.
     */
    public static class CallStat {
        /**
         * AtomicLong lets record run from several threads without a lock.
         */
        public final AtomicLong successCount = new AtomicLong(0);
        public final AtomicLong failureCount = new AtomicLong(0);

        public void record(boolean success) {
            if (success) {
                successCount.incrementAndGet();
            } else {
                failureCount.incrementAndGet();
            }
        }

        public void reset() {
            successCount.set(0);
            failureCount.set(0);
        }

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            long success = successCount.get();
            long failure = failureCount.get();
            json.put("success", success);
            json.put("failure", failure);
            long total = success + failure;
            json.put("total", total);
            // Calculate success rate (prevent division by zero)
            if (total > 0) {
                // The rate is truncated, so 2 successes out of 3 give 66. With no calls the rate
                // is 0, the same as when every call fails.
                int rate = (int) ((success * 100.0f) / total);
                json.put("success_rate_pct", rate);
            } else {
                json.put("success_rate_pct", 0);
            }
            return json;
        }
    }
}
