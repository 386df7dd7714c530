/*
 * Keeps an in-memory picture of Milesight people-counting sensors from the event reports they
 * push, keyed by upper-cased MAC address. processEvent merges each report into a fresh copy of
 * that sensor's cached object, dispatches on the event name to fill in counting fields, and
 * records the report time. A watchdog thread starts with the first report and periodically marks
 * as offline any sensor silent longer than the timeout. The device store is told when a sensor
 * first appears or goes quiet. processEvent, the lost-sensor check and reset share the class lock,
 * while the accessors read the concurrent maps and the volatile latest object without locking.
 */
package rs.brivirio.tiger.Helpers.IoT;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;
import unnamed.TextJoiner;
import unnamed.WatchdogTask;

public class IotMilesightHelper {
    private static final String TAG = "IotMilesightHelper";
    private static final long WATCHDOG_INTERVAL_MS = 30000L;

    /**
     * Volatile so a change from setOfflineTimeoutMs is seen by the next watchdog check without
     * locking.
     */
    private static volatile long offlineTimeoutMs = 300000L;
    /**
     * Holds whichever sensor reported most recently, not an aggregate over all sensors.
     */
    private static volatile JSONObject latestCachedData = new JSONObject();
    // macAddress.toUpperCase() -> complete cached sensor object (merged state)
    private static final Map<String, JSONObject> dataByMac = new ConcurrentHashMap();
    // macAddress.toUpperCase() -> system time in ms
    private static final Map<String, Long> lastSeenByMac = new ConcurrentHashMap();
    /**
     * Guarded by the class lock; null or shut down means no watchdog is running.
     */
    private static ScheduledExecutorService watchdog;

    public static final String KEY_MAC = "MacAddress";
    public static final String KEY_IP = "IpAddress";
    public static final String KEY_SERIAL = "SerialNumber";
    public static final String KEY_MODEL = "SensorName";
    public static final String KEY_LAST_EVENT = "LastEvent";
    public static final String KEY_LAST_REPORT_TYPE = "LastReportType";
    public static final String KEY_LAST_REPORT_MS = "LastReportMs";
    public static final String KEY_ONLINE = "Online";

    // Line Crossing Counting fields
    public static final String KEY_DOOR_ENTRIES = "DoorEntries";
    public static final String KEY_DOOR_EXITS = "DoorExits";
    public static final String KEY_NET_OCCUPANCY = "NetOccupancy";

    // Region People Counting fields
    public static final String KEY_PEOPLE_TOTAL = "NumberOfPeopleTotal";
    public static final String KEY_ZONE_PEOPLE = "ZonePeople";
    public static final String KEY_MAX_COUNTED = "MaxCounted";
    public static final String KEY_ZONE_PRESENCE = "ZonePresence";
    public static final String KEY_ZONE_NUMBERS = "ZoneNumbers";
    public static final String KEY_ZONE_NAMES = "ZoneNames";
    public static final String KEY_PRESENCE = "Presence1";

    // DwellTime fields
    public static final String KEY_DWELL_TIME = "DwellTime";

    // People Flow Analysis fields
    public static final String KEY_PEOPLE_FLOW = "PeopleFlow";

    private IotMilesightHelper() {}

    // =========================================================================
    // Event Dispatcher
    // =========================================================================

    /** Merges a received sensor event into the cache; returns false if it is ignored. */
    public static synchronized boolean processEvent(JSONObject eventData, String remoteIp) throws JSONException {
        if (eventData == null) {
            return false;
        }

        // The snapshot image is not kept in the cache.
        eventData.remove("snapshot");

        JSONObject info = eventData.optJSONObject("device_info");
        String mac = info != null ? info.optString("device_mac", "") : "";
        if (mac.isEmpty()) {
            AppLogger.warn(TAG, TextJoiner.join("Report without device_mac from ", remoteIp, " ignored."));
            return false;
        }
        // Locale.ROOT keeps upper-casing stable regardless of the device locale;
        // getCachedValuesForDevice upper-cases the same way so lookups match.
        mac = mac.toUpperCase(Locale.ROOT);

        String ip = info != null ? info.optString("ip_address", "") : "";
        // When the report carries no IP, the sender's address from the connection is used instead.
        if (ip.isEmpty() && remoteIp != null) ip = remoteIp;
        String model = info != null ? info.optString("device", "VS121") : "VS121";

        String eventType = eventData.optString("event", "");

        // Merge event data into the per-sensor cache (latest value wins per field).
        JSONObject prev = dataByMac.get(mac);
        // Copying through toString means the object already published in the maps is never changed
        // in place, so readers holding it without the lock always see a complete snapshot.
        JSONObject merged = prev != null ? new JSONObject(prev.toString()) : new JSONObject();

        merged.put(KEY_MAC, mac);
        merged.put(KEY_IP, ip);
        merged.put(KEY_SERIAL, info != null ? info.optString("device_sn", "") : "");
        merged.put(KEY_MODEL, model);
        merged.put(KEY_LAST_EVENT, eventType);
        merged.put(KEY_LAST_REPORT_TYPE, eventData.optString("report_type", ""));
        merged.put(KEY_LAST_REPORT_MS, System.currentTimeMillis());
        merged.put(KEY_ONLINE, true);

        // Unknown event names still update the common fields above and count as a report that
        // keeps the sensor online.
        switch (eventType) {
            case "Line Crossing Counting":
                applyLineCrossing(eventData, merged);
                break;
            case "Region People Counting":
                applyRegionCounting(eventData, merged);
                break;
            case "Dwell Time Detection":
                JSONArray dwell = eventData.optJSONArray("dwell_time_data");
                if (dwell != null) merged.put(KEY_DWELL_TIME, dwell);
                break;
            case "People Flow Analysis":
                JSONObject flow = eventData.optJSONObject("flow_data");
                if (flow != null) merged.put(KEY_PEOPLE_FLOW, flow);
                break;
            default:
                AppLogger.debug(TAG, "Unhandled Milesight event type: " + eventType);
                break;
        }

        dataByMac.put(mac, merged);
        latestCachedData = merged;

        // Record the report time and register sensors seen for the first time.
        boolean alreadyKnown = lastSeenByMac.containsKey(mac);
        lastSeenByMac.put(mac, System.currentTimeMillis());

        if (!alreadyKnown) {
            IotDeviceStore.addOrUpdateDevice(mac, ip, "Milesight",
                    model, "milesight", true);
            AppLogger.info(TAG, StringBuilderUtils.concatFiveStrings("Milesight sensor registered: ", mac, " (", ip, ")"));
        }

        // Called on every report but cheap: it returns at once while the watchdog is running; the
        // class lock is already held here and is reentrant.
        startWatchdogIfNeeded();
        return true;
    }

    public static void runLostSensorCheck() {
        checkForLostSensors();
    }

    // =========================================================================
    // Event handlers
    // =========================================================================

    /** Line Crossing Counting: populates Door Entries/Exits and Net Occupancy. */
    private static void applyLineCrossing(JSONObject eventData, JSONObject merged)
            throws JSONException {
        // Cumulative totals take precedence when present.
        JSONObject totals = eventData.optJSONObject("total_data");
        // Totals overwrite the counters outright; for example in 12, out 9, capacity 3 stores 12,
        // 9 and 3 no matter what was cached.
        if (totals != null) {
            merged.put(KEY_DOOR_ENTRIES, totals.optInt("in_cumulative_counted", 0));
            merged.put(KEY_DOOR_EXITS, totals.optInt("out_cumulative_counted", 0));
            merged.put(KEY_NET_OCCUPANCY, totals.optInt("capacity_cumulative_counted", 0));
            return;
        }

        // Otherwise add the line_trigger_data counts to the running totals.
        JSONObject trigger = eventData.optJSONObject("line_trigger_data");
        // A report with neither object leaves the previous counters untouched.
        if (trigger == null) return;

        int entries = merged.optInt(KEY_DOOR_ENTRIES, 0) + trigger.optInt("in", 0);
        int exits = merged.optInt(KEY_DOOR_EXITS, 0) + trigger.optInt("out", 0);
        merged.put(KEY_DOOR_ENTRIES, entries);
        merged.put(KEY_DOOR_EXITS, exits);
        // Example: cached entries 5 and exits 2, trigger in 1 and out 0, gives entries 6, exits 2
        // and net occupancy 4.
        merged.put(KEY_NET_OCCUPANCY, entries - exits);
    }

    /** Region People Counting: populates zone data and room occupancy (Presence1). */
    private static void applyRegionCounting(JSONObject eventData, JSONObject merged)
            throws JSONException {
        JSONArray occupancy = eventData.optJSONArray("occupancy");
        boolean anyZoneOccupied = false;
        if (occupancy != null) {
            merged.put(KEY_ZONE_PRESENCE, occupancy);
            for (int i = 0; i < occupancy.length(); i++) {
                // Missing or non-numeric elements count as 0, so for example [0, 2] marks a zone
                // occupied and [0, 0] does not.
                if (occupancy.optInt(i, 0) > 0) {
                    anyZoneOccupied = true;
                    break;
                }
            }
        }

        JSONArray currentCounted = eventData.optJSONArray("current_counted");
        if (currentCounted != null) merged.put(KEY_ZONE_PEOPLE, currentCounted);

        JSONArray numbering = eventData.optJSONArray("numbering_regions");
        if (numbering != null) merged.put(KEY_ZONE_NUMBERS, numbering);

        JSONArray zoneNames = eventData.optJSONArray("regions_name");
        if (zoneNames != null) merged.put(KEY_ZONE_NAMES, zoneNames);

        // Accept both "max_counted" and "Max_counted".
        if (eventData.has("max_counted")) {
            merged.put(KEY_MAX_COUNTED, eventData.optInt("max_counted", 0));
        } else if (eventData.has("Max_counted")) {
            merged.put(KEY_MAX_COUNTED, eventData.optInt("Max_counted", 0));
        }

        if (eventData.has("current_total")) {
            int total = eventData.optInt("current_total", 0);
            merged.put(KEY_PEOPLE_TOTAL, total);
            // Presence is true if either source sees someone, so a total of 0 with occupancy [0,
            // 1] still reports true.
            merged.put(KEY_PRESENCE, total > 0 || anyZoneOccupied);
        } else if (occupancy != null) {
            // With neither current_total nor occupancy present, Presence1 keeps its value from the
            // previous merge.
            merged.put(KEY_PRESENCE, anyZoneOccupied);
        }
    }

    // =========================================================================
    // Watchdog
    // =========================================================================

    /** Marks sensors without a report within the offline timeout as lost. */
    private static synchronized void checkForLostSensors() {
        long now = System.currentTimeMillis();
        // ConcurrentHashMap iterators tolerate concurrent puts and support remove; processEvent
        // cannot interleave because both hold the class lock.
        Iterator<Map.Entry<String, Long>> iter = lastSeenByMac.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, Long> entry = iter.next();
            // Strictly greater, so with the default 300000 ms a sensor last seen exactly 300000 ms
            // ago stays online; because checks run every 30000 ms, marking happens up to one
            // interval after the timeout passes.
            if (now - entry.getValue() > offlineTimeoutMs) {
                String mac = entry.getKey();
                AppLogger.warn(TAG,
                        TextJoiner.join("No report from Milesight ", mac, " within timeout. Marking as LOST."));
                IotDeviceStore.setDeviceUnreachable(mac);
                iter.remove();

                // Mark the cached data as offline without discarding the last values.
                JSONObject cached = dataByMac.get(mac);
                if (cached != null) {
                    try {
                        JSONObject updated = new JSONObject(cached.toString());
                        updated.put(KEY_ONLINE, false);
                        dataByMac.put(mac, updated);
                        // Only replaced when the latest object belongs to this MAC, so
                        // getCachedValues and isRoomOccupied also see it as offline.
                        if (mac.equalsIgnoreCase(latestCachedData.optString(KEY_MAC, ""))) {
                            latestCachedData = updated;
                        }
                    } catch (JSONException ignored) {}
                }
            }
        }
    }

    // =========================================================================
    // Data accessors
    // =========================================================================

    public static List<JSONObject> getAllCachedValues() {
        // The list is a new snapshot, but its elements are the cached objects themselves; the
        // helper never changes them in place, so they stay stable unless a caller changes them.
        return new ArrayList(dataByMac.values());
    }

    public static Object getCachedParticularValue(String key) {
        return latestCachedData.opt(key);
    }

    public static JSONObject getCachedValues() {
        return latestCachedData;
    }

    /** Per-MAC lookup; returns an empty JSONObject when MAC is unknown. */
    public static JSONObject getCachedValuesForDevice(String macAddress) {
        if (macAddress == null) return new JSONObject();
        // Upper-cased with the same locale as in processEvent, so any letter case of the MAC finds
        // the entry.
        JSONObject result = dataByMac.get(macAddress.toUpperCase(Locale.ROOT));
        return result != null ? result : new JSONObject();
    }

    /** Returns the Presence1 value of the latest sensor while it is online, null otherwise. */
    public static Boolean isRoomOccupied() {
        JSONObject cached = latestCachedData;
        // Null distinguishes unknown from unoccupied: no data yet, sensor offline, or no presence
        // value reported.
        if (cached.length() == 0) return null;
        if (!cached.optBoolean(KEY_ONLINE, false)) return null;
        if (!cached.has(KEY_PRESENCE)) return null;
        return cached.optBoolean(KEY_PRESENCE, false);
    }

    public static String printCachedDataValues() {
        JSONObject data = latestCachedData;
        // latestCachedData is never assigned null in this class, so the empty check is the one
        // that applies before the first report or after reset.
        if (data == null || data.length() == 0) {
            return "No data currently available.";
        }
        try {
            // toString(4) pretty-prints with four-space indentation.
            return "\n" + data.toString(4) + "\n";
        } catch (JSONException e) {
            return "\n" + data.toString() + "\n";
        }
    }

    // =========================================================================
    // Lifecycle
    // =========================================================================

    /** Resets all internal state and stops the watchdog. */
    public static synchronized void reset() {
        // Each known sensor is marked unreachable in the device store before the maps are cleared,
        // so the store does not keep reporting them online.
        for (String mac : lastSeenByMac.keySet()) {
            IotDeviceStore.setDeviceUnreachable(mac);
        }
        lastSeenByMac.clear();
        dataByMac.clear();
        latestCachedData = new JSONObject();
        if (watchdog != null) {
            watchdog.shutdownNow();
            // Nulling the field lets the next processEvent start a fresh watchdog.
            watchdog = null;
        }
    }

    /** Overrides the offline timeout; non-positive values are ignored. */
    public static void setOfflineTimeoutMs(long timeoutMs) {
        if (timeoutMs > 0) offlineTimeoutMs = timeoutMs;
    }

    private static synchronized void startWatchdogIfNeeded() {
        if (watchdog != null && !watchdog.isShutdown()) return;
        watchdog = Executors.newSingleThreadScheduledExecutor();
        // Fixed delay counts from the end of each check, and the first check runs only after one
        // full interval.
        watchdog.scheduleWithFixedDelay(new WatchdogTask((byte) 2),
                WATCHDOG_INTERVAL_MS, WATCHDOG_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }
}
