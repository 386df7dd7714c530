/*
 * Brings the running IoT polling helpers in line with the stored settings: under a class-wide lock
 * each run reads a fresh PreferenceStore and handles Steinel, Milesight, Hue and Tuya in that
 * order. For Steinel, Hue and Tuya the settings that matter are joined with "|" into a signature
 * held in a static field. An empty signature means no active configuration, and a changed one
 * stops the helper before it is started again. Missing or disabled settings stop the helper and
 * clear the signature. One shared try means an exception skips the vendors after it for that run
 * and is only logged.
 */
package rs.brivirio.tiger.Helpers.IoT;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.PreferenceStore;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;

/**
 * Runs background measurements or cloud queries for enabled IoT vendors.
 */
public class SensorTask implements Runnable {
    /**
     * Enable flag seen on the previous run, so the Milesight reset fires only when it turns from
     * enabled to disabled, not on every run while disabled.
     */
    private static boolean milesightWasEnabled;
    /**
     * Signature of the settings last used to start each helper; empty when none is active.
     */
    private static String activeHueConfig = "";
    private static String activeSteinelConfig = "";
    private static String activeTuyaConfig = "";

    private static final String TAG = "SensorTask";

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Starts, restarts or stops the polling helpers according to the stored settings.
     */
    @Override
    public void run() {
        // The lock is on the class because all state is static, so runs from separate instances
        // cannot interleave their reads and writes of the signatures.
        synchronized (SensorTask.class) {
            try {
                PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
                runSteinel(preferenceStore);
                runMilesight(preferenceStore);
                runHue(preferenceStore);
                runTuya(preferenceStore);
            } catch (Exception e) {
                AppLogger.e(TAG, "SensorTask failed", e);
            }
        }
    }

    private void runHue(PreferenceStore preferenceStore) {
        String enabled = preferenceStore.getValue("enable_iot_hue");
        String bridgeIp = preferenceStore.getValue("iot_hue_bridge_ip");
        String appKey = preferenceStore.getValue("iot_hue_app_key");
        String configuredFilter = preferenceStore.getValue("iot_hue_sensors");
        // Hue needs the flag to be exactly "1" plus a bridge IP and an app key; the sensor filter
        // is optional.
        if (!"1".equals(enabled) || isEmpty(bridgeIp) || isEmpty(appKey)) {
            // Logs only on the first run after being active, but stopMeasurements is still called
            // on every disabled run.
            if (!activeHueConfig.isEmpty())
                AppLogger.d(TAG, "Hue disabled or not configured. Stopping measurements.");
            IotHueHelper.stopMeasurements();
            activeHueConfig = "";
            return;
        }

        // For example, bridge "b", key "k" and a null filter give "b|k|", the same as an empty
        // filter.
        String scanConfig = bridgeIp + "|" + appKey + "|" + (configuredFilter == null ? "" : configuredFilter);
        if (!activeHueConfig.isEmpty() && !activeHueConfig.equals(scanConfig)) {
            AppLogger.d(TAG, "Hue settings changed. Restarting measurements.");
            IotHueHelper.stopMeasurements();
        }

        // The int setting is widened to long for the hold time.
        long holdTimeMs = App.getIntFromValues(CalendarDefaults.SENSOR_MOTION_HOLD_TIME);
        int intervalHue = App.getIntFromValues(CalendarDefaults.SENSOR_HUE_CHECK_INTERVAL);
        // Start runs on every call, including when the signature is unchanged and nothing was
        // stopped.
        new IotHueHelper(bridgeIp, appKey, configuredFilter, holdTimeMs).startMeasurements(intervalHue);
        activeHueConfig = scanConfig;
    }

    private void runMilesight(PreferenceStore preferenceStore) {
        boolean enabled = "1".equals(preferenceStore.getValue("enable_iot_milesight"));

        if (!enabled && milesightWasEnabled) {
            AppLogger.d(TAG, "Milesight disabled. Clearing cached sensor data.");
            IotMilesightHelper.reset();
        }

        // Updated on every run, so a failure in runSteinel before this line leaves the old value
        // in place.
        milesightWasEnabled = enabled;
    }

    private void runSteinel(PreferenceStore preferenceStore) {
        String enabled = preferenceStore.getValue("enable_iot_steinel");
        String host = preferenceStore.getValue("iot_steinel_ip");
        String useName = preferenceStore.getValue("iot_steinel_username");
        String password = preferenceStore.getValue("iot_steinel_password");
        // The username is optional; a null one becomes "" in both the signature and the helper.
        if (!"1".equals(enabled) || isEmpty(host) || isEmpty(password)) {
            if (!activeSteinelConfig.isEmpty())
                AppLogger.d(TAG, "Steinel disabled or not configured. Stopping measurements.");
            stopSteinel();
            activeSteinelConfig = "";
            return;
        }

        // The password is part of the signature, so changing it alone restarts measurements.
        String scanConfig = host + "|" + (useName == null ? "" : useName) + "|" + password;
        if (!activeSteinelConfig.isEmpty() && !activeSteinelConfig.equals(scanConfig)) {
            AppLogger.d(TAG, "Steinel settings changed. Restarting measurements.");
            stopSteinel();
        }

        int steinelCheckInterval = App.getIntFromValues(CalendarDefaults.SENSOR_STEINEL_CHECK_INTERVAL);
        IotSteinelHelper helper = new IotSteinelHelper(host, useName == null ? "" : useName, password);
        helper.startMeasurements(steinelCheckInterval);
        activeSteinelConfig = scanConfig;
    }

    private void runTuya(PreferenceStore preferenceStore) {
        String enabled = preferenceStore.getValue("enable_iot_tuya");
        String baseUrl = preferenceStore.getValue("iot_tuya_base_url");
        String clientId = preferenceStore.getValue("iot_tuya_client_id");
        String clientSecret = preferenceStore.getValue("iot_tuya_client_secret");
        String deviceIds = preferenceStore.getValue("iot_tuya_device_ids");
        // Tuya needs all four connection values as well as the flag being "1".
        if (!"1".equals(enabled) || isEmpty(baseUrl) || isEmpty(clientId) || isEmpty(clientSecret) || isEmpty(deviceIds)) {
            if (!activeTuyaConfig.isEmpty())
                AppLogger.d(TAG, "Tuya disabled or not configured. Stopping measurements.");
            IotTuyaHelper.stopMeasurements();
            activeTuyaConfig = "";
            return;
        }

        String scanConfig = baseUrl + "|" + clientId + "|" + clientSecret + "|" + deviceIds;
        if (!activeTuyaConfig.isEmpty() && !activeTuyaConfig.equals(scanConfig)) {
            AppLogger.d(TAG, "Tuya settings changed. Restarting measurements.");
            IotTuyaHelper.stopMeasurements();
        }

        long holdTimeMs = App.getIntFromValues(CalendarDefaults.SENSOR_MOTION_HOLD_TIME);
        int intervalTuya = App.getIntFromValues(CalendarDefaults.SENSOR_TUYA_CHECK_INTERVAL);
        new IotTuyaHelper(baseUrl, clientId, clientSecret, deviceIds, holdTimeMs).startMeasurements(intervalTuya);
        activeTuyaConfig = scanConfig;
    }

    private void stopSteinel() {
        // A helper with empty credentials is built only to call stopMeasurements; every stored
        // "steinel" device is then marked unreachable.
        new IotSteinelHelper("", "", "").stopMeasurements();
        IotDeviceStore.performActionOnApiType("steinel", SensorTask::markDeviceUnreachable);
    }

    /**
     * Public and static so it can serve as the per-device callback, marking the device by its MAC
     * address.
     */
    public static void markDeviceUnreachable(IotDevice existorNull) {
        IotDeviceStore.setDeviceUnreachable(existorNull.getMacAddress());
    }
}
