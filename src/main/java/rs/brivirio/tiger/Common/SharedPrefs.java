/*
 * Wraps one private SharedPreferences file named "preferences" with typed getters and setters
 * keyed by the constants below. Each instance opens the file and one Editor in its constructor and
 * reuses that Editor. Every put commits synchronously, while remove applies in the background.
 * Missing keys read as false, 0 or null, and composeTableUpdatePreferenceKey builds per-entity
 * keys in the same file.
 */
package rs.brivirio.tiger.Common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Models.Entity;

import unnamed.TextJoiner;

public class SharedPrefs {

    private static final String PREF_FILE_NAME = "preferences";

    public static final String CURRENT_DB_VERSION = "current_db_version";
    public static final String LAST_DB_UPDATE_TIME = "last_db_update_time";
    public static final String LAST_APP_UPDATE = "last_app_update";
    public static final String LAST_APP_STARTUP = "last_app_startup";

    public static final String TENANT_TOKEN = "tenant_token";
    public static final String TENANT_TOKEN_EXPIRES_IN = "tenant_token_expires_in";
    public static final String TENANT_TOKEN_EXPIRY_TIMESTAMP = "tenant_token_expiry_timestamp";
    public static final String ACCESS_TOKEN_EXPIRES_IN = "access_token_expires_in";
    public static final String ACCESS_TOKEN_EXPIRY_TIMESTAMP = "access_token_expiry_timestamp";
    public static final String LAST_TOKEN_UPDATE_TIMESTAMP = "last_token_update_timestamp";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String TOKEN_TYPE = "token_type";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String REFRESH_TOKEN_EXPIRES_IN = "refresh_token_expires_in";
    public static final String REFRESH_TOKEN_EXPIRY_TIMESTAMP = "refresh_token_expiry_timestamp";

    /**
     * A format pattern rather than a ready key: the %s must be filled in before use, since the raw
     * string would name a separate key of its own.
     */
    public static final String LAST_RESERVATION_UPDATE_PER_ROOM = "reservation_per_room_last_update_%s";

    public static final String FW_UPDATE_STATE = "fw_update_state";
    public static final String SW_UPDATE_STATE = "sw_update_state";
    public static final String DOWNLOADED_FW_UPDATE_VERSION = "downloaded_fw_update_version";
    public static final String DOWNLOADED_FW_UPDATE_PATH = "downloaded_fw_update_path";
    public static final String DOWNLOADED_SW_UPDATE_VERSION = "downloaded_sw_update_version";
    public static final String DOWNLOADED_SW_UPDATE_VERSION_CODE = "downloaded_sw_update_version_code";
    public static final String DOWNLOADED_SW_UPDATE_PATH = "downloaded_sw_update_path";

    public static final String VIRTUAL_NETWORK = "virtual_network";
    public static final String VIRTUAL_BRAND = "virtual_brand";
    public static final String VIRTUAL_BRAND_URL = "virtual_brand_url";
    public static final String DEVICE_TYPE = "device_type";

    public static final String DEVICE_LICENSE_EXPIRE = "device_license_expire";
    public static final String DEVICE_LICENSE = "device_license";
    public static final String DEVICE_LICENSE_ID = "device_license_id";
    public static final String MAINTENANCE_MODE = "maintenance_mode";

    public static final String HTTP_SERVER_PORT = "http_server_port";

    public static final String IADEA_DEVICE_INSERT_STATUS_FLAG = "iadea_device_insert_flag";

    public static final String DISABLE_ENDPOINT_ENCRYPTION = "disable_endpoint_encryption";

    public static final String THEME_UPDATE_DATE_ID = "theme_update_date_id";
    public static final String THEME_IMAGE_UPDATE_DATE = "theme_image_update_date";
    public static final String THEME_PACKAGE_UPDATE_DATE = "theme_package_update_date";
    public static final String THEME_PACKAGE_ORIENTATION = "theme_package_orientation";
    public static final String THEME_BACKGROUND_IS_DEFAULT = "theme_background_is_default";



    private SharedPreferences sharedPreferences;
    /**
     * Kept for the instance's lifetime, so any edit staged on it goes out with the next commit or
     * apply from this instance.
     */
    private SharedPreferences.Editor editor;

    public SharedPrefs()
    {
        // App.getContext() must already be set when a SharedPrefs is built. Every instance reads
        // the same file, so values written through one are visible through the others.
        sharedPreferences = App.getContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }


    public boolean getBoolean(String key) {
        // A missing key reads as false, so a stored false and an absent key look the same.
        return sharedPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit writes to disk before returning and blocks the calling thread; its boolean result
        // is dropped.
        editor.commit();
    }

    public int getInt(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return sharedPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * Use this overload when 0 is a valid stored value, so an absent key can be told apart.
     */
    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public String getString(String key) {
        // A missing key reads as null.
        return sharedPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void remove(String key)
    {
        // apply updates memory at once and writes to disk later, unlike the puts, so the removal
        // may not be on disk when this returns.
        editor.remove(key).apply();
    }

    public static <T extends Entity<T>> String composeTableUpdatePreferenceKey(Class<T> cls) {
        // Lowercases with Locale.ENGLISH so the key does not change with the device locale, for
        // example the Turkish dotless i. A class named MeetingRoom gives
        // table_meetingroom_last_update, and two classes with the same simple name share one key.
        return TextJoiner.concatThree("table_", cls.getSimpleName().toLowerCase(Locale.ENGLISH), "_last_update");

    }

}
