package rs.brivirio.tiger.Helpers.IoT;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLogger;

/**
 * Philips Hue presence helper. Polls the local bridge's CLIP v2 resource API
 * ({@code /clip/v2/resource/...}) with the application key sent in the
 * "hue-application-key" header.
 *
 * <p>"Motion detected" and "occupied" are deliberately <em>not</em> the same thing. The Hue motion
 * sensor's own {@code motion} boolean goes false as soon as it stops seeing movement, while the
 * space may still be occupied. So {@code motion} is reported exactly as the bridge reports it,
 * plus {@code lastMotion} (the most recent known motion time), while {@code occupied} is true
 * while motion is currently reported or was recent (within {@link #holdTimeMs}).
 */
public class IotHueHelper {

    private static final String TAG = "IotHueHelper";

    private static final int TIMEOUT_MS = 4000;

    private static final String RESOURCE_PATH = "/clip/v2/resource/";

    private static final Set<String> activeStoreIds =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());


    private final String bridgeIp;
    private final String appKey;

    // Empty = every motion sensor discovered on the bridge matches.
    private final List<String> sensorFilter;

    // How long after the last motion a "occupied" is still true.
    private final long holdTimeMs;

    // App-side memory of the last known motion time per sensor id.
    private static final Map<String, Long> lastMotionById =
            new ConcurrentHashMap<String, Long>();

    private static volatile List<JSONObject> latestSensors = Collections.emptyList();
    // Raised by stopMeasurements; a poll begun before a stop publishes nothing.
    private static int generation;

    public static List<JSONObject> getAllCachedValues() {
        return new ArrayList<JSONObject>(latestSensors);
    } // getAllCachedValues


    public IotHueHelper(String bridgeIp, String appKey, String sensorFilterCsv, long holdTimeMs) {
        this.bridgeIp = bridgeIp;
        this.appKey = appKey;
        this.sensorFilter = parseCsv(sensorFilterCsv);
        this.holdTimeMs = (holdTimeMs > 0) ? holdTimeMs : (5 * 60 * 1000);
    } // constructor

    private JSONArray getResource(String resource) {
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("hue-application-key", appKey);

            IotHttpClient.Result r = IotHttpClient.request("GET",
                    "https://" + bridgeIp + RESOURCE_PATH + resource, headers, null, TIMEOUT_MS, true);

            if (r.code == 401 || r.code == 403) {
                AppLogger.error(TAG, "Hue Bridge rejected the application key (HTTP " + r.code
                        + "). Pair again.");
                return null;
            } // if
            if (!r.isOk()) {
                AppLogger.warn(TAG, "Hue GET " + resource + " failed: HTTP " + r.code);
                return null;
            } // if

            JSONArray data = new JSONObject(r.body).optJSONArray("data");
            return data != null ? data : new JSONArray();

        } catch (Exception e) {
            // bridge down / no network.
            AppLogger.warn(TAG, "Hue Bridge " + bridgeIp + " unreachable: " + e.getMessage());
            return null;
        } // catch
    } // getResource

    private static Map<String, JSONObject> indexByOwner(JSONArray resources) {
        Map<String, JSONObject> out = new HashMap<String, JSONObject>();
        if (resources == null) return out;
        for (int i = 0; i < resources.length(); i++) {
            JSONObject r = resources.optJSONObject(i);
            if (r == null) continue;
            JSONObject owner = r.optJSONObject("owner");
            if (owner != null && owner.has("rid") && !out.containsKey(owner.optString("rid"))) {
                out.put(owner.optString("rid"), r); // first resource per owner wins
            }
        }
        return out;
    } // indexByOwner

    private void pollSafely() {
        int gen;
        synchronized (IotHueHelper.class) {
            gen = generation;
        } // synchronized
        try {
            poll(gen);
        } catch (Exception e) {
            // Anything unexpected (NPE in a mock, a malformed reading, ...) must not escape
            // the scheduled task - one escaping throw cancels the schedule for good.
            AppLogger.error(TAG, "Hue poll failed", e);
            markAllOffline();
        } // catch
    } // pollSafely

    private static void markAllOffline() {
        for (String id : new ArrayList<String>(activeStoreIds)) {
            IotDeviceStore.setDeviceUnreachable(id);
        } // for
        activeStoreIds.clear();
        // Mark every cached sensor offline on a detached copy; lastMotionById is kept.
        List<JSONObject> copy = new ArrayList<JSONObject>();
        for (JSONObject s : latestSensors) {
            try {
                JSONObject offline = new JSONObject(s.toString()); // detach from the live cache
                offline.put("online", false);
                copy.add(offline);
            } catch (JSONException e) { /* dropped */ } // catch
        } // for
        latestSensors = Collections.unmodifiableList(copy);
    } // markAllOffline

    private boolean matchesFilter(String id, String name, String mac) {
        if (sensorFilter.isEmpty()) return true;

        for (String f : sensorFilter) {
            if (f.equalsIgnoreCase(id) || f.equalsIgnoreCase(name) || f.equalsIgnoreCase(mac)) {
                return true;
            } // if
        } // for
        return false;
    } // matchesFilter

    /**
     * Hue pairing: a single POST /api with a devicetype string. The response body is an array
     * ("[{"success":{"username":"…"}}]") - the resource API then expects the username as
     * "hue-application-key". Returns null when pairing fails.
     */
    public static String pair(String bridgeIp, String devicetype) {
        try {
            JSONObject body = new JSONObject();
            body.put("devicetype",
                    (devicetype != null && !devicetype.isEmpty()) ? devicetype
                            : "tigermeeting#screen");

            IotHttpClient.Result r = IotHttpClient.request("POST",
                    "https://" + bridgeIp + "/api", null, body.toString(), TIMEOUT_MS, true);

            JSONArray resp = new JSONArray(r.body);
            JSONObject first = resp.optJSONObject(0);
            if (first != null) {
                if (first.has("success")) {
                    return first.getJSONObject("success").optString("username", null);
                }
                if (first.has("error")) {
                    AppLogger.warn(TAG, "Hue pairing failed: "
                            + first.getJSONObject("error").optString("description"));
                }
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Hue pairing failed", e);
        } // catch
        return null;
    } // pair

    private static List<String> parseCsv(String csv) {
        List<String> out = new ArrayList<String>();
        if (csv == null) return out;
        for (String part : csv.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) out.add(trimmed);
        } // for
        return out;
    } // parseCsv

    /**
     * Parses the bridge's ISO-8601 UTC timestamps (e.g. motion_report.changed) into epoch millis
     * with seconds precision. Returns 0 for empty or unparsable input.
     */
    public static long parseIsoUtc(String iso) {
        if (iso == null || iso.isEmpty()) return 0;
        try {
            int dot = iso.indexOf('.');
            if (dot > 0) iso = iso.substring(0, dot); // drop fractional seconds
            if (iso.endsWith("Z")) iso = iso.substring(0, iso.length() - 1);
            SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(iso).getTime();
        } catch (Exception e) {
            return 0;
        } // catch
    } // parseIsoUtc

    private void poll(int gen) throws JSONException {
        JSONArray devices = getResource("device");
        if (devices == null) {  // null = bridge request failed
            markAllOffline();
            return;
        } // if

        JSONArray motionResources = getResource("motion");
        if (motionResources == null) {  // null = bridge request failed
            markAllOffline();
            return;
        } // if

        Map<String, JSONObject> motions = indexByOwner(motionResources);
        if (motions.isEmpty()) {
            markAllOffline();
            latestSensors = Collections.emptyList();
            return; // no motion sensors -> nothing to read this time
        } // if

        Map<String, JSONObject> temperatures = indexByOwner(getResource("temperature"));
        Map<String, JSONObject> lights = indexByOwner(getResource("light_level"));
        Map<String, JSONObject> zigbee = indexByOwner(getResource("zigbee_connectivity"));
        Map<String, JSONObject> power = indexByOwner(getResource("device_power"));

        long now = System.currentTimeMillis();
        List<JSONObject> fresh = new ArrayList<JSONObject>();

        for (int i = 0; i < devices.length(); i++) {
            JSONObject dev = devices.optJSONObject(i);
            if (dev == null) continue;
            String ownerId = dev.optString("id", "");

            JSONObject motion = motions.get(ownerId);
            if (motion == null) continue; // device without motion sensor

            JSONObject meta = dev.optJSONObject("metadata");
            JSONObject productData = dev.optJSONObject("product_data");
            String name = meta != null ? meta.optString("name", "") : "";
            String model = productData != null ? productData.optString("product_name",
                    productData.optString("model_id", "")) : "";

            // MAC-ish id: the zigbee mac_address when present, the Hue device id otherwise.
            // Normalised to upper case.
            JSONObject zig = zigbee.get(ownerId);
            String mac = zig != null ? zig.optString("mac_address", "") : "";
            if (!matchesFilter(ownerId, name, mac)) continue;
            boolean online = zig == null
                    || "connected".equalsIgnoreCase(zig.optString("status", "connected"));
            String macLabel = (mac.isEmpty() ? ownerId : mac).toUpperCase(Locale.ROOT);

            JSONObject sensor = IotSensorResponseBuilder.newSensor(macLabel, "philips-hue",
                    "hue", "motion", name, model, bridgeIp, online, now);
            JSONObject values = sensor.getJSONObject("values");

            // ---- Motion ------------------------------------------------------------------
            boolean motionEnabled = motion.optBoolean("enabled", true);
            JSONObject motObj = motion.optJSONObject("motion");
            if (motionEnabled && motObj != null && motObj.optBoolean("motion_valid", true)) {

                // The current motion boolean (reported as delivered; absent = unknown).
                Boolean motBool = motObj.has("motion") ? motObj.optBoolean("motion") : null;
                JSONObject report = motObj.optJSONObject("motion_report");

                // Bridge-side time of the last motion change.
                long lastBridgeMillis = report != null ? parseIsoUtc(report.optString("changed", "")) : 0;
                if (motBool == null && report != null && report.has("motion"))
                    motBool = report.optBoolean("motion");

                // App-side last motion time for this sensor (null if not known yet).
                Long lastMotion = lastMotionById.get(ownerId);

                if (Boolean.TRUE.equals(motBool))
                    lastMotion = now;
                else if (lastBridgeMillis > 0 && lastBridgeMillis <= now + 60_000 &&
                         (lastMotion == null || lastBridgeMillis > lastMotion)) /* at most a minute in the future */
                    lastMotion = lastBridgeMillis;


                if (lastMotion != null) {
                    // Remember last evaluated motion.
                    lastMotionById.put(ownerId, lastMotion);
                    // Report last motion.
                    values.put("lastMotion", lastMotion);
                } // if

                // presence detection: current positive, or motion within the hold time.
                boolean occupied = Boolean.TRUE.equals(motBool) || (lastMotion != null && now - lastMotion < holdTimeMs);
                if (motBool != null) values.put("motion", motBool);
                values.put("occupied", occupied);
            } // if


            // ---- Temperature ------------------------------------------------------------
            JSONObject temp = temperatures.get(ownerId);
            if (temp != null && temp.optBoolean("enabled", true)) {
                JSONObject tObj = temp.optJSONObject("temperature");
                if (tObj != null && tObj.optBoolean("temperature_valid", true)) {
                    Double t = IotSensorResponseBuilder.toDouble(tObj.opt("temperature"));
                    JSONObject tRep = tObj.optJSONObject("temperature_report");
                    if (t == null && tRep != null) t = IotSensorResponseBuilder.toDouble(tRep.opt("temperature"));
                    if (t != null) values.put("temperature", IotSensorResponseBuilder.round1(t));
                } // if
            } // if

            // ---- Ambient light ----------------------------------------------------------
            // The bridge's light_level is 10000 * log10(lux) + 1. "brightness" is converted
            // back to lux: 0 for non-positive values, otherwise 10^((x-1)/10000).
            JSONObject light = lights.get(ownerId);
            if (light != null && light.optBoolean("enabled", true)) {
                JSONObject lObj = light.optJSONObject("light");
                if (lObj != null && lObj.optBoolean("light_level_valid", true)) {
                    Double lux = IotSensorResponseBuilder.toDouble(lObj.opt("light_level"));
                    JSONObject lRep = lObj.optJSONObject("light_level_report");
                    if (lux == null && lRep != null) lux = IotSensorResponseBuilder.toDouble(lRep.opt("light_level"));

                    if (lux != null) {
                        double brightness = lux <= 0 ? 0 : Math.pow(10, (lux - 1) / 10000.0);
                        values.put("brightness", IotSensorResponseBuilder.round1(brightness));
                    } // if
                } // if
            } // if

            // ---- Battery ----------------------------------------------------------------
            JSONObject pow = power.get(ownerId);
            if (pow != null) {
                JSONObject ps = pow.optJSONObject("power_state");
                if (ps != null && ps.has("battery_level")) {
                    values.put("battery", ps.optInt("battery_level"));
                }
            }
            // Hang the bridge resource on the vendor-specific part.
            JSONObject vData = new JSONObject();
            vData.put("deviceId", ownerId);
            vData.put("motionResource", motion);
            if (zig != null) vData.put("zigbee", zig);
            sensor.put("vendorData", vData);

            fresh.add(sensor);
            synchronized (IotHueHelper.class) {
                if (gen != generation) return;
                updateStore(macLabel, model, online);
            } // synchronized
        } // for

        // Cache-wide offline flip: sensors that fell out of sight this cycle are offline now.
        Set<String> freshIds = new HashSet<String>();
        for (JSONObject s : fresh) freshIds.add(s.optString("id"));
        for (String id : new ArrayList<String>(activeStoreIds)) {
            if (!freshIds.contains(id)) {
                IotDeviceStore.setDeviceUnreachable(id);
                activeStoreIds.remove(id);
            }
        } // for
        synchronized (IotHueHelper.class) {
            if (gen == generation) latestSensors = Collections.unmodifiableList(fresh);
        } // synchronized
    } // poll

    private static ScheduledExecutorService scheduler;

    public static void stopMeasurements() {
        synchronized (IotHueHelper.class) {
            generation++;
            if (scheduler != null) {
                scheduler.shutdownNow();
                scheduler = null;
                AppLogger.info(TAG, "Hue measurements stopped.");
            } // if

            // Everything went quiet - reflect that in the STORE and the cache.
            markAllOffline();
        } // synchronized
    } // stopMeasurements

    private void updateStore(String macLabel, String model, boolean online) {
        if (online) {
            if (activeStoreIds.add(macLabel)) {
                IotDeviceStore.addOrUpdateDevice(macLabel, bridgeIp, "Philips", model, "hue", true);
            } // if
        } else if (activeStoreIds.remove(macLabel)) {
            IotDeviceStore.setDeviceUnreachable(macLabel);
        } // if
    } // updateStore

    public void startMeasurements(long intervalMs) {
        synchronized (IotHueHelper.class) {
            if (scheduler == null || scheduler.isShutdown()) {
                scheduler = Executors.newSingleThreadScheduledExecutor();

                scheduler.scheduleWithFixedDelay(
                        this::pollSafely,
                        0, intervalMs, TimeUnit.MILLISECONDS);
                AppLogger.info(TAG, "Hue measurements started for bridge " + bridgeIp);
            } // if
        } // synchronized
    } // startMeasurements
} // IotHueHelper
