/*
 * Merges the cached readings of four vendor helpers into one JSON response: a sensor list plus a
 * room summary. build() runs the Steinel and Milesight collectors, which map vendor keys onto the
 * fixed value keys. It then copies the Hue and Tuya entries as they are. Every sensor goes through
 * finalizeSensor to get its capabilities, and the list is sorted by vendor and then id. aggregate
 * then summarises the online sensors. Steinel's online state and IP come from the shared
 * IotDeviceStore.deviceList; every other field comes from the vendor caches.
 */
package rs.brivirio.tiger.Helpers.IoT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;

/**
 * Builds a single, standardized JSON telemetry response that aggregates data from all vendors.
 * Acts as a data mapper and normalizer for internal IoT services.
 */
public final class IotSensorResponseBuilder {

    /**
     * Log tag for the error messages written by build when a vendor collection or the final
     * assembly fails.
     */
    private static final String TAG = "IotSensorResponseBuilder";

    // Current schema version.
    public static final int SCHEMA_VERSION = 1;

    // Normalized sensing types.
    public static final String SENSING_PRESENCE = "presence";
    public static final String SENSING_COUNTING = "counting";
    public static final String SENSING_ENVIRONMENT = "environment";
    public static final String SENSING_MOTION = "motion";

    // Fixed schema keys for the 'values' object.
    public static final String V_OCCUPIED = "occupied";
    public static final String V_PEOPLE_COUNT = "peopleCount";
    public static final String V_TEMPERATURE = "temperature";
    public static final String V_HUMIDITY = "humidity";
    public static final String V_CO2 = "co2";
    public static final String V_BRIGHTNESS = "brightness";
    public static final String V_BATTERY = "battery";
    public static final String V_MOTION = "motion";
    public static final String V_LAST_MOTION = "lastMotion";

    // counter values
    public static final String V_DOOR_ENTRIES = "doorEntries";
    public static final String V_DOOR_EXITS = "doorExits";
    public static final String V_NET_OCCUPANCY = "netOccupancy";
    public static final String V_MAX_PEOPLE_COUNT = "maxPeopleCount";

    // Values averaged over all online sensors for the room aggregate.
    private static final String[] AVERAGED_VALUES = {V_TEMPERATURE, V_HUMIDITY, V_CO2, V_BRIGHTNESS};

    /**
    * Orders sensors by vendor, then by id
     */
    private static int compareSensors(JSONObject a, JSONObject b) {
        // optString yields an empty string for a missing key, so sensors with no vendor or no id
        // sort before the others.
        final int v = a.optString("vendor").compareTo(b.optString("vendor"));
        if (v != 0) return v;
        return a.optString("id").compareTo(b.optString("id"));
    }

    /**
     * If one entry throws, the rest of that vendor's list is skipped; entries added before it stay
     * in the list.
     */
    private static void addReadyEntries(List<JSONObject> sensors, List<JSONObject> entries) throws JSONException {
        for (JSONObject e : entries) {
            if (e == null || e.length() == 0) continue;
            // Parsing the text form builds a separate object, so the keys that finalizeSensor
            // writes go into the copy and not into the object the helper returned.
            JSONObject f = new JSONObject(e.toString());
            sensors.add(finalizeSensor(f));
        }
    }

    /**
    * Room-level aggregate over the online sensors: occupancy, highest people count and averaged environment values
     */
    private static JSONObject aggregate(List<JSONObject> sensors) throws JSONException {
        // A LinkedHashSet drops duplicates and keeps first-seen order; because build sorts sensors
        // first, this order follows vendor and id.
        Set<String> sensingTypes = new LinkedHashSet<String>();
        double[] sums = new double[AVERAGED_VALUES.length];
        int[] counts = new int[AVERAGED_VALUES.length];
        JSONArray contributing = new JSONArray();
        // A null here means no sensor reported the value, and the room object then holds JSON null
        // for it.
        Integer peopleCount = null;
        Boolean occupied = null;
        int online = 0;
        boolean reliablePresence = false;

        for (JSONObject s : sensors) {
            // Offline sensors count only toward sensorsTotal.
            if (!s.optBoolean("online", false)) continue;
            online++;
            JSONObject v = s.optJSONObject("values");
            // An online sensor with no values counts in sensorsOnline but is left out of
            // contributingSensors and sensingTypes.
            if (v == null || v.length() == 0) continue;
            contributing.put(s.optString("id"));
            // A missing sensingType falls back to environment, which is not presence-capable.
            String type = s.optString("sensingType", SENSING_ENVIRONMENT);
            sensingTypes.add(type);
            boolean presenceCapable = SENSING_PRESENCE.equals(type) || SENSING_COUNTING.equals(type);

            if (v.has(V_OCCUPIED)) {
                // Any true wins and false is kept only while nothing said true: flags false, true,
                // false give TRUE.
                if (v.optBoolean(V_OCCUPIED, false)) occupied = Boolean.TRUE;
                else if (occupied == null) occupied = Boolean.FALSE;
                // Occupied flags from motion or environment sensors still set occupied, but only
                // presence or counting sensors make the room's presence reliable.
                if (presenceCapable) reliablePresence = true;
            }
            if (v.has(V_PEOPLE_COUNT)) {
                int count = v.optInt(V_PEOPLE_COUNT, 0);
                // The highest count wins rather than the sum: sensors reporting 2 and 5 give 5.
                if (peopleCount != null) count = Math.max(peopleCount, count);
                peopleCount = count;
                if (presenceCapable) reliablePresence = true;
            }
            for (int i = 0; i < AVERAGED_VALUES.length; i++) {
                if (!v.has(AVERAGED_VALUES[i])) continue;
                // Values that can't be read as a number come back as NaN and are skipped, so each
                // key's count covers only usable readings.
                double d = v.optDouble(AVERAGED_VALUES[i], Double.NaN);
                if (!Double.isNaN(d)) {
                    sums[i] += d;
                    counts[i]++;
                }
            }
        }

        // a positive people count overrides the presence flags
        if (peopleCount != null && peopleCount > 0) occupied = Boolean.TRUE;
        else if (occupied == null && peopleCount != null) occupied = Boolean.FALSE;

        JSONObject room = new JSONObject();
        room.put("occupied", occupied == null ? JSONObject.NULL : occupied);
        room.put("peopleCount", peopleCount == null ? JSONObject.NULL : peopleCount);
        room.put("reliablePresence", reliablePresence);
        room.put("sensingTypes", new JSONArray(sensingTypes));
        for (int i = 0; i < AVERAGED_VALUES.length; i++) {
            // Each key is averaged over only the sensors that had it: temperatures 21.0 and 22.25
            // give 43.25 / 2 = 21.625, which round1 turns into 21.6.
            room.put(AVERAGED_VALUES[i], counts[i] > 0 ? Double.valueOf(round1(sums[i] / counts[i])) : JSONObject.NULL);
        }
        room.put("sensorsOnline", online);
        // This total includes offline sensors and those without values.
        room.put("sensorsTotal", sensors.size());
        room.put("contributingSensors", contributing);
        return room;
    }

    /**
    * Builds the JSON response from the cached data of all vendors
    */
    public static JSONObject build() {
        List<JSONObject> sensors = new ArrayList<JSONObject>();

        // Each vendor has its own try, so a failure is logged and the other vendors are still
        // collected; sensors added before the failure are kept.
        try { collectSteinel(sensors); }
        catch (Exception e) { AppLogger.error(TAG, "Failed to collect Steinel data", e); }
        try { collectMilesight(sensors); }
        catch (Exception e) { AppLogger.error(TAG, "Failed to collect Milesight data", e); }

        try { addReadyEntries(sensors, IotHueHelper.getAllCachedValues()); }
        catch (Exception e) { AppLogger.error(TAG, "Failed to collect Hue data", e); }

        try { addReadyEntries(sensors, IotTuyaHelper.getAllCachedValues()); }
        catch (Exception e) { AppLogger.error(TAG, "Failed to collect Tuya data", e); }

        // Sorting before aggregate makes contributingSensors and sensingTypes come out in a stable
        // vendor and id order.
        Collections.sort(sensors, IotSensorResponseBuilder::compareSensors);

        JSONObject response = new JSONObject();
        try {
            response.put("schemaVersion", SCHEMA_VERSION);
            response.put("generatedAt", System.currentTimeMillis());
            response.put("units", buildUnits());

            response.put("room", aggregate(sensors));

            JSONArray sensorsArr = new JSONArray();
            for (JSONObject s : sensors) sensorsArr.put(s);
            response.put("sensors", sensorsArr);
        } catch (JSONException e) {
            AppLogger.error(TAG, "Failed to build sensor response", e);
        }
        return response;
    }

    private static JSONObject buildUnits() throws JSONException {
        JSONObject u = new JSONObject();
        // The unit keys use the same names as the value keys they describe.
        u.put("temperature", "\u00b0C");
        u.put("humidity", "%");
        u.put("co2", "ppm");
        u.put("brightness", "lx");
        u.put("battery", "%");
        return u;
    }

    /**
    * Builds the per-zone subsection from parallel zone arrays; returns null when all are empty
     */
    private static JSONArray buildZones(JSONArray ids, JSONArray names,
                                         JSONArray pres, JSONArray people) throws JSONException {
        // The longest array sets the zone count; shorter arrays just leave their key out of later
        // zones. For example, ids of length 2 and presence of length 3 give 3 zones, and the third
        // gets id 3.
        int n = Math.max(Math.max(len(ids), len(names)), Math.max(len(pres), len(people)));
        if (n == 0) return null;
        JSONArray out = new JSONArray();
        for (int i = 0; i < n; i++) {
            JSONObject z = new JSONObject();
            Object id = (ids != null && i < ids.length()) ? ids.opt(i) : null;
            // A missing or JSON-null id falls back to the 1-based position.
            z.put("id", (id != null && id != JSONObject.NULL) ? id : (i + 1));
            if (names != null && i < names.length()) putIfNotNull(z, "name", names.optString(i, null));
            if (pres != null && i < pres.length()) putIfNotNull(z, V_OCCUPIED, toBoolean(pres.opt(i)));
            if (people != null && i < people.length()) putIfNotNull(z, V_PEOPLE_COUNT, toInteger(people.opt(i)));
            out.put(z);
        }
        return out;
    }

    // ========================= data collectors =========================

    private static void collectMilesight(List<JSONObject> out) throws JSONException {
        for (JSONObject m : IotMilesightHelper.getAllCachedValues()) {
            if (m == null || m.length() == 0) continue;
            // The upper-cased MAC becomes the id, and an empty MAC gives the id milesight, so
            // several such sensors would share it.
            String mac = m.optString("MacAddress", "").toUpperCase(Locale.ROOT);

            // LastReportMs is a unix time in ms
            Long lastUpdate = m.has("LastReportMs") ? m.optLong("LastReportMs") : null;
            // Name is passed as null and SensorName is passed as the model. Online comes from the
            // cached Online flag and defaults to false, which keeps the sensor out of the room
            // summary.
            JSONObject s = newSensor(
                    mac.isEmpty() ? "milesight" : mac,
                    "milesight", "milesight", SENSING_COUNTING,
                    null,
                    m.optString("SensorName", null),
                    m.optString("IpAddress", null),
                    m.optBoolean("Online", false),
                    lastUpdate
            );
            JSONObject v = s.getJSONObject("values");
            putIfNotNull(v, V_OCCUPIED, toBoolean(m.opt("Presence1")));
            // room-level people count and door flow totals
            putIfNotNull(v, V_PEOPLE_COUNT, toInteger(m.opt("NumberOfPeopleTotal")));
            putIfNotNull(v, V_MAX_PEOPLE_COUNT, toInteger(m.opt("MaxCounted")));
            putIfNotNull(v, V_DOOR_ENTRIES, toInteger(m.opt("DoorEntries")));
            putIfNotNull(v, V_DOOR_EXITS, toInteger(m.opt("DoorExits")));
            putIfNotNull(v, V_NET_OCCUPANCY, toInteger(m.opt("NetOccupancy")));

            // multi-zone subsection
            JSONArray zones = buildZones(m.optJSONArray("ZoneNumbers"), m.optJSONArray("ZoneNames"),
                    m.optJSONArray("ZonePresence"), m.optJSONArray("ZonePeople"));
            // This must come before finalizeSensor, which adds zones to the capabilities only when
            // the key is already present.
            if (zones != null) s.put("zones", zones);

            // The raw cache entry is attached as a parsed copy next to the normalized values.
            s.put("vendorData", new JSONObject(m.toString()));
            out.add(finalizeSensor(s));
        }
    }

    private static void collectSteinel(List<JSONObject> out) throws JSONException {
        JSONObject st = IotSteinelHelper.getCachedValues();
        // Steinel has one cached object, so at most one Steinel sensor is added.
        if (st == null || st.length() == 0) return;

        String mac = st.optString("MacAddress", "").trim().toUpperCase(Locale.ROOT);
        // With no device matching this MAC and the steinel api type, the sensor is offline and has
        // no IP, so aggregate ignores its readings.
        IotDevice dev = findDevice(mac, "steinel");
        boolean online = dev != null && dev.isActive();

        JSONObject s = newSensor(
                mac.isEmpty() ? "steinel" : mac,
                "steinel", "steinel", SENSING_PRESENCE,
                null,
                st.optString("SensorName", null),
                dev != null ? dev.getIpAddress() : null,
                online,
                null
        );
        JSONObject v = s.getJSONObject("values");
        putIfNotNull(v, V_OCCUPIED, toBoolean(st.opt("Presence1")));
        putIfNotNull(v, V_PEOPLE_COUNT, toInteger(st.opt("NumberOfPeopleTotal")));

        putIfNotNull(v, "temperature", toDouble(st.opt("Temperature")));
        putIfNotNull(v, "humidity", toDouble(st.opt("Humidity")));
        putIfNotNull(v, "brightness", toDouble(st.opt("Brightness1")));

        // the CO2 key is looked up in several spellings
        putIfNotNull(v, "co2", firstDouble(st, "CO2", "Co2", "co2"));

        putIfNotNull(v, V_DOOR_ENTRIES, toInteger(st.opt("DoorEntries")));
        putIfNotNull(v, V_DOOR_EXITS, toInteger(st.opt("DoorExits")));

        // Steinel gives no zone ids or names, so its zones are numbered 1 to n.
        JSONArray zones = buildZones(null, null,
                st.optJSONArray("ZonePresence"), st.optJSONArray("ZonePeople"));
        if (zones != null) s.put("zones", zones);

        s.put("vendorData", new JSONObject(st.toString()));
        out.add(finalizeSensor(s));
    }

    // ========================= helpers =========================

    // capabilities is a list of all of keys present in this particular sensor
    private static JSONObject finalizeSensor(JSONObject s) throws JSONException {
        // Capabilities list the keys of values in the order the JSONObject iterator returns them,
        // with zones added last when present.
        JSONArray caps = new JSONArray();
        JSONObject v = s.optJSONObject("values");
        // A ready entry without values gets an empty values object, so its capabilities list holds
        // only zones or nothing.
        if (v == null) { v = new JSONObject(); s.put("values", v); }
        Iterator<String> it = v.keys();
        while (it.hasNext()) caps.put(it.next());
        if (s.has("zones")) caps.put("zones");
        s.put("capabilities", caps);
        return s;
    }

    /**
     * A linear scan that returns the first device whose MAC and api type both match, ignoring
     * case; a blank MAC returns null at once.
     */
    private static IotDevice findDevice(String macAddress, String apiType) {
        if (isEmpty(macAddress)) return null;
        for (IotDevice d : IotDeviceStore.deviceList) {
            if (d.getMacAddress() != null && d.getMacAddress().equalsIgnoreCase(macAddress)
                    && d.getApiType() != null && d.getApiType().equalsIgnoreCase(apiType)) {
                return d;
            }
        }
        return null;
    }

    private static int len(JSONArray a) { return a == null ? 0 : a.length(); }

    /**
     * Returns null when none of the keys holds a value that converts to a number.
     */
    private static Double firstDouble(JSONObject j, String... keys) {
        for (String k : keys) {
            Double d = toDouble(j.opt(k));
            if (d != null) return d;
        }
        return null;
    }


    /**
     * Strings of only whitespace count as empty.
     */
    public static boolean isEmpty(String s) { return s == null || s.trim().isEmpty(); }

    // Creates a sensor object with an empty values map; empty optional fields become JSON null
    public static JSONObject newSensor(String id, String vendor, String apiType, String sensingType,
            String name, String model, String ip, boolean online, Long lastUpdate) throws JSONException {
        JSONObject s = new JSONObject();
        s.put("id", id);
        s.put("vendor", vendor);
        s.put("apiType", apiType);
        // A blank sensing type is stored as environment, the same default aggregate uses when the
        // key is missing.
        s.put("sensingType", isEmpty(sensingType) ? SENSING_ENVIRONMENT : sensingType);
        s.put("name", isEmpty(name) ? JSONObject.NULL : name);
        s.put("model", isEmpty(model) ? JSONObject.NULL : model);
        s.put("ipAddress", isEmpty(ip) ? JSONObject.NULL : ip);
        s.put("online", online);
        s.put("lastUpdate", lastUpdate == null ? JSONObject.NULL : lastUpdate);
        s.put("values", new JSONObject());
        return s;
    }

    public static void putIfNotNull(JSONObject o, String key, Object value) throws JSONException {
        if (value != null) o.put(key, value);
    }

    // rounds to one decimal place
    public static double round1(double d) {
        // Math.round rounds halves up: 2.25 gives 22.5, which rounds to 23 and returns 2.3, while
        // -2.25 gives -22.5, which rounds to -22 and returns -2.2.
        return Math.round(d * 10.0) / 10.0;
    }

    public static Boolean toBoolean(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof Boolean) return (Boolean) v;
        // Any nonzero number is true: 0.0 gives false and 2 gives true.
        if (v instanceof Number) return ((Number) v).doubleValue() != 0;
        if (v instanceof String) {
            // Text is trimmed and lower-cased first, so " Present " matches.
            String s = ((String) v).trim().toLowerCase(Locale.ROOT);
            switch (s) {
                case "true": case "1": case "yes": case "on": case "present": case "occupied": return true;
                case "false": case "0": case "no": case "off": case "absent": case "vacant": case "empty": return false;
            }
        }
        // Unknown strings and other types give null, so putIfNotNull leaves the key out rather
        // than storing false.
        return null;
    }

    public static Integer toInteger(Object v) {
        Double d = toDouble(v);
        return d == null ? null : (int) Math.round(d);
    }

    public static Double toDouble(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        double d;
        if (v instanceof Number) d = ((Number) v).doubleValue();
        else if (v instanceof String) {
            // parseDouble accepts NaN and Infinity, which the check below then turns into null.
            try { d = Double.parseDouble(((String) v).trim()); }
            catch (NumberFormatException e) { return null; }
        } else return null;
        return (Double.isNaN(d) || Double.isInfinite(d)) ? null : d;
    }

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private IotSensorResponseBuilder() {}
}
