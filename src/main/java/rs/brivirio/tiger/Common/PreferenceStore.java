/*
 * Keeps an in-memory list of Preference rows for one device id and serves lookups from it. On
 * construction, load fetches that device's rows through the database DAO and adds the rows stored
 * under "global"; the id "ALL" fetches every row instead. update writes one row back, records the
 * table's last-update mark through DeviceInfo, and reloads the whole list, so objects from earlier
 * lookups are no longer the ones held. Static helpers read default rows from a JSON asset and
 * merge the missing ones into a device's list.
 */
package rs.brivirio.tiger.Common;

import android.content.Context;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.JSON.PreferenceJSON;
import rs.brivirio.tiger.Models.Preference;

import unnamed.AppLogger;
import unnamed.ResourceIds;
import unnamed.StringBuilderUtils;

public class PreferenceStore {
    private static final String TAG = PreferenceStore.class.getSimpleName();
    private Context context;
    /**
     * Replaced wholesale by each load; device rows come before global rows, which decides which
     * row get returns for a key present in both.
     */
    private List<Preference> preferences = new ArrayList<>();

    /**
     * Keys matched by exact string equality against Preference.getKey; the constant names and the
     * stored strings do not always match, for example GLOBAL_CALENDAR_TYPE.
     */
    public static final String VIRTUAL_BRAND = "virtual_brand";
    public static final String VIRTUAL_BRAND_URL = "virtual_brand_url";

    public static final String COMPANY_ID = "company_id";
    public static final String ROOM_ID = "room_id";
    public static final String DOMINO_HOST = "domino_host";
    public static final String DOMINO_USERNAME = "domino_username";
    public static final String DOMINO_PASSWORD = "domino_password";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String ACCESS_TOKEN_EXPIRY_TIMESTAMP = "access_token_expiry_timestamp";
    public static final String REFRESH_TOKEN_EXPIRY_TIMESTAMP = "refresh_token_expiry_timestamp";
    public static final String ACCESS_TOKEN_EXPIRES_IN = "access_token_expires_in";
    public static final String REFRESH_TOKEN_EXPIRES_IN = "refresh_token_expires_in";
    public static final String TOKEN_TYPE = "token_type";
    public static final String LAST_TOKEN_UPDATE_TIMESTAMP = "last_token_update_timestamp";
    public static final String USER_EMAIL = "user_email";
    public static final String EWS_HOST = "ews_host";
    public static final String EWS_EMAIL = "ews_email";
    public static final String EWS_PASSWORD = "ews_password";
    public static final String EWS_ROOM_LIST_EMAIL = "ews_room_list_email";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String IOT_HUE_APP_KEY = "iot_hue_app_key";
    public static final String IOT_HUE_BRIDGE_IP = "iot_hue_bridge_ip";
    public static final String IOT_HUE_SENSORS = "iot_hue_sensors";
    public static final String IOT_PUKK_NFC_OPEN_DOOR = "iot_pukk_nfc_open_door";
    public static final String ZOHO_REGION = "zoho_region";
    public static final String CALENDAR_TYPE = "calendar_type";
    public static final String GLOBAL_CALENDAR_TYPE = "network_calendar_type";
    public static final String LANGUAGE = "language";
    public static final String DOMINO_REST_URL = "domino_rest_url";
    public static final String AUTH_VALIDATION_URL = "auth_validation_url";
    public static final String PRODVX_TOKEN = "prodvx_token";
    public static final String PRODVX_PUKK_TOKEN = "prodvx_pukk_token";
    public static final String THEME_ID = "theme_id";
    public static final String ROOM_LIST = "room_list";
    public static final String SMTP_SERVER = "smtp_server";
    public static final String SMTP_PORT = "smtp_port";
    public static final String SMTP_AUTH = "smtp_auth";
    public static final String SMTP_TLS = "smtp_tls";
    public static final String SMTP_USERNAME = "smtp_username";
    public static final String SMTP_PASSWORD = "smtp_password";
    public static final String SMTP_TO = "smtp_to";
    public static final String SHOW_BRANDING = "show_branding";
    public static final String ENABLE_IOT_HUE = "enable_iot_hue";
    public static final String ENABLE_IOT_PUKK = "enable_iot_pukk";
    public static final String ENABLE_IOT_PHILIPS = "enable_iot_philips";
    public static final String STATISTICS_ENABLED = "statistics_enabled";
    public static final String ROCKCHIP_SERIAL = "rockchip_serial";
    public static final String SHIMETA_SERIAL = "shimeta_serial";
    public static final String OVERVIEW_MAP = "overview_map";
    public static final String ENABLE_REMOTE_BOOKING = "enable_remote_booking";

    public static final String ENABLE_RESERVATION = "enable_reservation";

    public static final String ENABLE_IOT_MILESIGHT = "enable_iot_milesight";
    public static final String OPEN_DOOR_GPIO = "open_door_gpio";
    public static final String TIMEZONE = "timezone";

    public static final String LED_ON_INTERVAL = "led_on_interval";
    public static final String SCREEN_ON_INTERVAL = "screen_on_interval";

    public static final String VIRTUAL_NETWORK = "virtual_network";

    /**
     * Device id that makes load fetch every stored row for all devices.
     */
    public static final String ALL = "ALL";
    /**
     * Device id under which shared rows are stored; load adds them to any single device's rows.
     */
    private static final String GLOBAL_PREFERENCE = "global";

    public static final String SCREEN_SAVER_ENABLED = "screen_saver_enabled";
    public static final String SCREEN_SAVER_TIMEOUT = "screen_saver_interval";
    public static final String SCREEN_SAVER_URL = "screen_saver_url";
    public static final String SCREEN_REVERSE_ORIENTATION = "screen_reverse_orientation";
    public static final String SCREEN_2_ROTATION = "screen_2_rotation";
    public static final String TENANT_TOKEN = "tenant_token";
    public static final String TENANT_TOKEN_EXPIRES_IN = "tenant_token_expires_in";
    public static final String TENANT_TOKEN_EXPIRY_TIMESTAMP = "tenant_token_expiry_timestamp";
    public static final String ENABLE_IOT_STEINEL = "enable_iot_steinel";
    public static final String IOT_STEINEL_IP = "iot_steinel_ip";
    public static final String IOT_STEINEL_USERNAME = "iot_steinel_username";
    public static final String IOT_STEINEL_PASSWORD = "iot_steinel_password";

    public static final String IOT_TUYA_CLIENT_ID = "iot_tuya_client_id";
    public static final String IOT_TUYA_CLIENT_SECRET = "iot_tuya_client_secret";
    public static final String IOT_TUYA_BASE_URL = "iot_tuya_base_url";
    public static final String IOT_TUYA_DEVICE_IDS = "iot_tuya_device_ids";
    public static final String ENABLE_IOT_TUYA = "enable_iot_tuya";

    /**
     * When null, load replaces it with the id from DeviceInfo.
     */
    private String deviceId;
    private DeviceInfo deviceInfo;

    public PreferenceStore(Context context) {
        this(context, null);
    }

    /**
     * Loads immediately, so the list is filled and deviceId resolved as soon as the object exists.
     */
    public PreferenceStore(Context context, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
        deviceInfo = new DeviceInfo();
        load();
    }

    /**
     * Keeps each device id once, in the order of its first appearance in the list.
     */
    public static List<String> getAllUniqueDeviceIdFromPreferences(List<Preference> preferences){
        List<String> uniqueDeviceIds = new ArrayList<>();
        for(Preference preference : preferences) {
            if(!uniqueDeviceIds.contains(preference.getDeviceId())) {
                uniqueDeviceIds.add(preference.getDeviceId());
            }
        }

        return uniqueDeviceIds;
    }


    /**
     * Adds to preferences every default row whose key it lacks, giving each the device id of the
     * first element; this assumes the list belongs to a single device. The list is changed in
     * place and returned. An empty list is returned untouched without reading the defaults. For
     * example, with keys language and theme_id present and defaults language, timezone and
     * device_id, timezone and device_id are added, and device_id gets that device id as its value.
     */
    public static List<Preference> checkAndCorrectPreferenceList(Context context, List<Preference> preferences) throws IOException, ParseException, JSONException {
        if(preferences.size() > 0) {
            List<Preference> defaultPreferences = getInitPreferences(context);
            List<String> preferenceKeys = new ArrayList<>();
            String deviceId = preferences.get(0).getDeviceId();
            for(Preference preference : preferences) {
                preferenceKeys.add(preference.getKey());
            }

            Iterator<Preference> i = defaultPreferences.listIterator();


            while(i.hasNext()) {
                Preference defPref = i.next();

                if(preferenceKeys.contains(defPref.getKey())) {
                    // Dropping defaults whose key is already present leaves only the missing ones
                    // for the final addAll.
                    i.remove();
                } else {
                    defPref.setDeviceId(deviceId);
                    if(defPref.getKey().equals("device_id")) {
                        defPref.setValue(deviceId);
                    }
                }
            }

            preferences.addAll(defaultPreferences);
        }
        return preferences;
    }

    public static List<Preference> getInitPreferences(Context context) throws IOException, ParseException, JSONException {
        String valuesFolder = App.getStringFromValues(ResourceIds.DEFAULT_VALUES_FOLDER);
        String defaultSettingsFilename = App.getStringFromValues(ResourceIds.DEFAULT_CONFIG_FILE_NAME);
        // The asset path is the values folder name, a "/" and the config file name, both read from
        // app string values.
        JSONObject jsonObject = new JSONObject(JSONHelper.loadJSONFromAssets(context, valuesFolder + "/" + defaultSettingsFilename));
        // Defaults are read from the "preference" array of that JSON object.
        return new PreferenceJSON().fromJson(jsonObject.getJSONArray("preference"));
    }

    private void load(){
        if(deviceId == null) deviceId = deviceInfo.getDeviceId();
        // With "ALL" the global rows are already among all rows, so they are not added a second
        // time.
        if(deviceId.equals(ALL))
            preferences = getPreferences();
        else {
            preferences = getPreferences(deviceId);
            preferences.addAll(getPreferences(GLOBAL_PREFERENCE)); // always add global preferences
        }
    }

    /**
     * Returns the first row with the key. With device rows before global rows, a device row hides
     * a global row with the same key; under "ALL" the row returned depends on query order.
     */
    public Preference get(String key) {
        for (Preference preference : preferences) {
            if(preference.getKey().equals(key)) {
                return preference;
            }
        }
        return null;
    }

    /**
     * Returns every held row with the key, for example one per device when the store was built
     * with "ALL"; empty when none match.
     */
    public List<Preference> getAll(String key){
        List<Preference> preferences = new ArrayList<>();
        for (Preference preference : this.preferences) {
            if(preference.getKey().equals(key)) {
                preferences.add(preference);
            }
        }
        return preferences;
    }

    /**
     * Both a missing row and a value that DatabaseTool.isNull reports come back as null, so
     * callers cannot tell them apart.
     */
    public String getValue(String key) {
        Preference preference = get(key);
        if(preference == null) return null;
        if(DatabaseTool.isNull(preference.getValue())) return null;
        return preference.getValue();
    }

    public void refresh() {
        // Clearing first discards the old rows even though load also assigns a new list.
        preferences.clear();
        load();
    }

    public void update(Preference preference) {
        // The DAO writes the row identified by the Preference object itself. The last-update mark
        // is set afterwards, and the reload runs last so the held list matches the stored rows.
        Utils.getDatabaseHelper(context).getDaoObject(Preference.class).update(preference);
        deviceInfo.updateTableLastUpdate(Preference.class);
        load();
    }

    /**
     * Only the first row found by get is changed, so a same-key row for another device or in
     * global is left as it was. A missing key is logged and nothing is written.
     */
    public void updateValue(String key, String value) {
        Preference preference = get(key);
        if(preference != null) {
            preference.setValue(value);
            update(preference);
        } else {
            AppLogger.logError(TAG, StringBuilderUtils.concatAll("Preference with key '", key, "' not found. Cannot update with value: ", value));
        }
    }

    private List<Preference> getPreferences() {
        return Utils.getDatabaseHelper(context).getDaoObject(Preference.class).queryForAll();
    }

    /**
     * Filters a list already in memory by exact device id, with no database access.
     */
    public static List<Preference> getPreferencesOfDevice(String deviceId, List<Preference> allPreferences){
        List<Preference> preferencesOfDevice = new ArrayList<>();
        for(Preference preference : allPreferences){
            if(preference.getDeviceId().equals(deviceId))
                preferencesOfDevice.add(preference);
        }

        return preferencesOfDevice;
    }

    private List<Preference> getPreferences(String deviceId) {
        // Queries the "deviceId" column for exact equality with the given id.
        return Utils.getDatabaseHelper(context).getDaoObject(Preference.class).queryForEq("deviceId", deviceId);
    }
}
