/*
 * Gathers the string keys and a few numbers that other classes share: JSON field names, names of
 * endpoints, actions, broadcasts and language entries, calendar provider identifiers, date
 * patterns, and JSON field names for several calendar services and device vendors. Nothing here
 * has behaviour or mutable state, and every field is static final. The fields are grouped into
 * nested classes by topic, so callers write names such as Constants.Endpoint.REBOOT. Each String
 * field set from a literal is a compile-time constant, which javac copies into every class that
 * reads it, so another class sees a changed value only after it is recompiled. Several groups
 * reuse the same string for different names; these cases are noted where they occur.
 */
package rs.brivirio.tiger;

/**
 * Every member is reached through the class name; no instance of Constants is needed.
 */
public class Constants {
    /**
     * These IoT identifiers are bare lowercase words with no slash, unlike the slash-ended
     * IOT_PUKK and IOT_MILESIGHT path prefixes in Endpoint.
     */
    public static final String IOT_API_PUKK = "pukk";
    public static final String IOT_API_TUYA = "tuya";
    public static final String IOT_API_STEINEL = "steinel";
    public static final String IOT_API_HUE = "hue";
    public static final String IOT_API_MILESIGHT = "milesight";

    /**
     * Same string as the Android platform's ConnectivityManager.CONNECTIVITY_ACTION, so an
     * IntentFilter built from it matches the system's network-change broadcast.
     */
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    // Internal token fields
    public static final String JSON_ACCESS_TOKEN = "access_token";

    /**
     * Same string as JSON_ROOM_ID below, so this preference key and that JSON field cannot be told
     * apart by value alone.
     */
    public static final String PREFERENCE_ROOM_ID = "room_id";

    /* JSON fields */

    public static final String JSON_ID = "id";
    public static final String JSON_TEXT = "text";
    public static final String JSON_DATE = "date";
    public static final String JSON_STATUS = "status";
    public static final String JSON_RESERVATIONS = "reservations";
    public static final String JSON_FILTER = "filter";
    public static final String JSON_DESCRIPTION = "description";
    public static final String JSON_ROOM_ID = "room_id";
    /**
     * A start and an end are each split over three keys (date, hour and minute) rather than one
     * timestamp, so a reader must combine all three.
     */
    public static final String JSON_START_DATE = "start_date";
    public static final String JSON_START_HOUR = "start_hour";
    public static final String JSON_START_MINUTE = "start_minute";
    public static final String JSON_END_DATE = "end_date";
    public static final String JSON_END_HOUR = "end_hour";
    public static final String JSON_END_MINUTE = "end_minute";
    public static final String JSON_NAME = "name";
    public static final String JSON_COLOR = "color";
    public static final String JSON_AUTHOR = "author";
    public static final String JSON_DEVICE_ID = "device_id";
    public static final String JSON_LIMIT = "limit";
    public static final String JSON_DEVICE = "device";
    public static final String JSON_DEVICE_TYPE = "device_type";
    public static final String JSON_DEVICE_MODEL = "device_model";
    public static final String JSON_DEVICE_MANUFACTURER = "device_manufacturer";
    public static final String JSON_DEVICE_PRODUCT_NAME = "device_product_name";
    public static final String JSON_VERSION_NAME = "version_name";
    public static final String JSON_VERSION_CODE = "version_code";
    public static final String JSON_APP_UPTIME = "app_uptime";
    public static final String JSON_SYSTEM_UPTIME = "system_uptime";
    public static final String JSON_IP_ADDRESS = "ip_address";
    public static final String JSON_MAC_ADDRESS = "mac_address";
    public static final String JSON_DIRECTION_ICON = "direction_icon";
    public static final String JSON_CAPACITY = "capacity";
    public static final String JSON_BUILDING_ID = "building_id";
    public static final String JSON_FLOOR_ID = "floor_id";
    public static final String JSON_FLOOR_NAME = "floor_name";
    public static final String JSON_ALIAS_NAME = "alias_name";
    public static final String JSON_SCOPE = "scope";
    public static final String JSON_GRANT_TYPE = "grant_type";
    public static final String JSON_CLIENT_ID = "client_id";
    public static final String JSON_CLIENT_SECRET = "client_secret";
    /**
     * The hour keys end in "hours" while the minute keys end in "minute"; lookups match the exact
     * string, so the Java name is not a guide to the spelling.
     */
    public static final String JSON_OPEN_TIME_HOUR = "open_time_hours";
    public static final String JSON_OPEN_TIME_MINUTE = "open_time_minute";
    public static final String JSON_CLOSE_TIME_HOUR = "close_time_hours";
    public static final String JSON_CLOSE_TIME_MINUTE = "close_time_minute";
    public static final String JSON_SELF = "self";
    public static final String JSON_TYPE = "type";
    public static final String JSON_ASSIGNED_ROOM_ID = "assigned_room_id";
    /**
     * A colour is carried as three separate channel keys rather than one combined value.
     */
    public static final String JSON_RED = "red";
    public static final String JSON_GREEN = "green";
    public static final String JSON_BLUE = "blue";
    public static final String JSON_DAY = "day";
    public static final String JSON_STATE = "state";
    public static final String JSON_VIRTUAL_NETWORK = "virtual_network";
    public static final String JSON_VOLUME = "volume";
    public static final String JSON_LENGTH = "length";
    public static final String JSON_INFO_LAST_UPDATE = "info_last_update";
    /**
     * The wire key is "office365_id" despite the EXCHANGE in the Java name; payloads match on the
     * string.
     */
    public static final String JSON_EXCHANGE_ID = "office365_id";
    public static final String JSON_GOOGLE_ID = "google_id";
    public static final String JSON_FW_DOWNLOADED_UPDATE_VERSION = "downloaded_firmware_update_version";
    public static final String JSON_HTTP_SERVER_PORT = "http_server_port";
    public static final String JSON_APP_LAST_UPDATE = "app_last_update";
    public static final String JSON_ROOM_TABLE_LAST_UPDATE = "room_table_last_update";
    public static final String JSON_LOOKAHEAD = "look_ahead";
    public static final String JSON_VIRTUAL_BRAND = "virtual_brand";
    public static final String JSON_VIRTUAL_BRAND_URL = "virtual_brand_url";
    public static final String JSON_RESERVATION_TABLE_LAST_UPDATE = "reservation_table_last_update";
    public static final String JSON_KEY = "key";
    public static final String JSON_VALUE = "value";
    public static final String JSON_LED_BARS = "led_bars";
    public static final String JSON_LUMINANCE = "luminance";
    public static final String JSON_ROOMS = "rooms";
    public static final String JSON_WORKING_TIME = "working_time";

    public static final String JSON_LIST_UNUSED = "list_unused";

    public static final String JSON_LICENSE = "license";
    public static final String JSON_LICENSE_ID = "license_id";
    public static final String JSON_LICENSE_EXPIRE = "license_expire";

    public static final String JSON_LOG_LEVEL = "log_level";

    public static final String JSON_FW_UPDATE_STATE = "firmware_update_state";
    public static final String JSON_SW_UPDATE_STATE = "software_update_state";

    public static final String JSON_FIRMWARE_VERSION = "firmware_version";
    /**
     * This field's key ends in "_version_code"; the key without the "_code" suffix belongs to
     * JSON_SW_DOWNLOADED_UPDATE.
     */
    public static final String JSON_SW_DOWNLOADED_UPDATE_VERSION = "downloaded_software_update_version_code";
    public static final String JSON_SW_DOWNLOADED_UPDATE = "downloaded_software_update_version";

    public static final String JSON_RESERVATION_PER_ROOM = "reservation_per_room";
    public static final String JSON_RESERVATION_PER_ROOM_LAST_UPDATE = "last_update";
    /**
     * Same string as JSON_RESERVATIONS; only the object it is read from tells the two apart.
     */
    public static final String JSON_RESERVATION_PER_ROOM_RESERVATIONS = "reservations";
    public static final String JSON_RESERVATION_PER_ROOM_TABLE_LAST_UPDATE = "reservation_per_room_table_last_update";
    public static final String JSON_OVERVIEW_SYNC_ENABLED = "overview_sync_enabled";

    // JSON fields for device configuration
    public static final String JSON_DB_VERSION = "version";
    public static final String JSON_DB_LAST_UPDATE = "db_last_update";

    /**
     * Section names for device configuration, all lowercase; "workingtime" and "updatetime" have
     * no underscore, unlike "working_time" in JSON_WORKING_TIME, and exact matching treats them as
     * different keys.
     */
    public static final String JSON_DB_BUILDING = "building";
    public static final String JSON_DB_FLOOR = "floor";
    public static final String JSON_DB_ROOM= "room";
    public static final String JSON_DB_LANGUAGE = "language";
    public static final String JSON_DB_RESERVATION = "reservation";
    /**
     * Same string as JSON_DEVICE.
     */
    public static final String JSON_DB_DEVICE = "device";
    public static final String JSON_DB_PREFERENCE = "preference";
    public static final String JSON_DB_WORKING_TIME = "workingtime";
    public static final String JSON_DB_UPDATE_TIME = "updatetime";
    public static final String JSON_DB_META = "meta";

    /* Event fields */
    public static final String JSON_EVENT_AMB_HUMIDITY = "amb_humidity";
    public static final String JSON_EVENT_AMB_TEMPERATURE = "amb_temperature";
    public static final String JSON_EVENT_APPLICATION_TYPE = "application_type";
    public static final String JSON_EVENT_APP_VERISON = "app_version";
    public static final String JSON_EVENT_BRAND = "brand";
    public static final String JSON_EVENT_CPU_FREQUENCY = "cpu_frequency";
    public static final String JSON_EVENT_CPU_TEMPERATURE = "cpu_temperature";
    public static final String JSON_EVENT_CPU_USAGE = "cpu_usage";
    /**
     * An event record keeps its kind, time and payload under separate keys, and the payload is one
     * nested value.
     */
    public static final String JSON_EVENT_EVENT = "event";
    public static final String JSON_EVENT_EVENT_PAYLOAD = "payload";
    public static final String JSON_EVENT_EVENT_TIME = "event_time";
    public static final String JSON_EVENT_EVENT_TYPE = "event_type";
    public static final String JSON_EVENT_FIRMWARE = "firmware";
    public static final String JSON_EVENT_FREE_MEMORY = "free_memory";
    public static final String JSON_EVENT_FREE_STORAGE = "free_storage";
    public static final String JSON_EVENT_IDENTIFICATION = "identification";
    /**
     * Same string as the top-level JSON_MAC_ADDRESS, so event and device payloads use the same key
     * for this value.
     */
    public static final String JSON_EVENT_MAC_ADDRESS = "mac_address";
    public static final String JSON_EVENT_MANUFACTURER = "manufacturer";
    public static final String JSON_EVENT_MODEL = "model";
    public static final String JSON_EVENT_NETWORK_RECIVED = "network_recived";
    public static final String JSON_EVENT_NETWORK_SEND = "network_send";
    public static final String JSON_EVENT_OS_VERSION = "os_version";
    public static final String JSON_EVENT_PLATFORM = "platform";
    public static final String JSON_EVENT_SOFTWARE_ENVIRONMENT = "software_environment";
    /**
     * The key is "event_timezone", not "time_zone".
     */
    public static final String JSON_EVENT_TIME_ZONE = "event_timezone";
    public static final String JSON_EVENT_TOTAL_MEMORY = "total_memory";
    public static final String JSON_EVENT_TOTAL_STORAGE = "total_storage";
    public static final String JSON_EVENT_UP_TIME = "up_time";
    public static final String JSON_EVENT_USED_MEMORY = "used_memory";
    public static final String JSON_EVENT_USED_STORAGE = "used_storage";
    public static final String JSON_EVENT_USER_EMAIL_ADDRESS = "user_email_address";

    /* Language keys */
    public class LANGUAGE_KEYS {
        /**
         * LANGUAGE_KEYS and the other nested classes declared without static are inner classes,
         * but their static final String fields are compile-time constants, so they are still read
         * through the class name, e.g. Constants.LANGUAGE_KEYS.NFC_READ_OK, with no enclosing
         * instance.
         */
        public static final String SYNCHRONIZING = "synchronizing";
        public static final String LOADING_BACKUP = "loading_backup";
        public static final String RECEIVING_SETTINGS = "receiving_settings";
        public static final String RESET_NETWORK = "reset_network";
        public static final String NFC_READ_OK = "nfc_read_ok";
        public static final String NFC_READ_FAILED = "nfc_read_failed";
        public static final String SCANNER_OK = "scanner_ok";
        public static final String SCANNER_FAILED = "scanner_failed";
        public static final String ACCESS_DENIED = "access_denied";
        public static final String ACCESS_GRANTED = "access_granted";
        /**
         * Both installation keys use the shortened prefix "inst_", not the full word.
         */
        public static final String INSTALLATION_WELCOME = "inst_welcome";
        public static final String INSTALLATION_SELECT = "inst_select";
    }

    /* Endpoints */
    public class Endpoint {
        /**
         * Endpoint names are bare identifiers with no slash, except the two IoT prefixes at the
         * end of this class.
         */
        public static final String STAT_API = "stat_api";
        public static final String STAT_CACHE = "stat_cache";
        public static final String STAT_RESET = "stat_reset";
        public static final String LOADING = "loading";
        public static final String REBOOT = "reboot";
        public static final String FACTORY_RESET = "factory_reset";
        public static final String RESTORE_NETWORK = "restore_network";
        /**
         * Same string as LANGUAGE_KEYS.RESET_NETWORK.
         */
        public static final String RESET_NETWORK = "reset_network";
        public static final String CLEAR_DATA = "clear_data";
        public static final String INSTALL = "install";
        public static final String MAINTENANCE = "maintenance";
        public static final String SHOW_INFO = "show_info";

        public static final String SCREEN_SHOT = "screen_shot";

        public static final String EXIT_APPLICATION = "exit_application";
        public static final String POST_DB = "post_db";
        public static final String GET_DB = "get_db";
        public static final String GET_DB_FILE = "get_db_file";
        public static final String GET_SYNC_DATA = "get_sync_data";
        public static final String GET_INFO = "get_info";
        public static final String GET_ROOM = "get_room";
        public static final String GET_RESERVATION = "get_reservation";
        public static final String POST_RESERVATION = "post_reservation";
        public static final String GET_LOG = "get_log";
        public static final String GET_INIT_CONFIG = "get_init_config";
        public static final String SHOW_TOAST = "show_toast";
        public static final String ROOM_SERVICE = "room_service";
        public static final String LED = "led";
        /**
         * Same string as JSON_VOLUME.
         */
        public static final String VOLUME = "volume";
        public static final String BLACKSCREEN_ENABLE = "blackscreen_enable";
        public static final String BLACKSCREEN_DISABLE = "blackscreen_disable";
        public static final String SCREENSAVER_ENABLE = "screensaver_enable";
        public static final String SCREENSAVER_DISABLE = "screensaver_disable";
        public static final String ENCRYPTION = "encryption";
        public static final String OPEN_DOOR = "open_door";
        public static final String DEVICE_INFO = "device_info";
        public static final String SENSOR = "sensor";
        public static final String SCANNER = "scanner";
        public static final String ADMIN_OPEN_DOOR = "admin_open_door";
        public static final String LOG_EVENT = "log_event";
        public static final String POST_COMMAND = "post_command";
        public static final String TEST = "test";
        /**
         * The value is "upgrade"; the theme names below are camelCase while the rest of this class
         * is snake_case, and comparisons are case-sensitive.
         */
        public static final String UPGRADE_TEST = "upgrade";
        public static final String TEST_UPLOAD_THEME = "themeUpload";
        public static final String TEST_RELOAD_THEME = "themeReload";
        public static final String TEST_REVERSE_THEME = "themeReverse";
        // Parameters
        public static final String PARAM_ALL = "all";
        /**
         * PARAM_ID equals JSON_ID, and PARAM_SYNC equals Broadcast.JSON_ACTION_SYNC.
         */
        public static final String PARAM_OWN = "own";
        public static final String PARAM_SYNC = "sync";
        public static final String PARAM_ID = "id";

        //IoT devices
        public static final String IOT_PUKK = "pukk/";
        /**
         * The trailing slash lets an identifier be appended directly: IOT_MILESIGHT + "42" gives
         * "milesight/42", and IOT_PUKK + "7" gives "pukk/7".
         */
        public static final String IOT_MILESIGHT = "milesight/";
    }

    public class Actions{
        /**
         * There are two naming styles. Five upper-case action words stand alone, while the
         * lower-case keys pair an input source with an action. The NFC_ prefix has four entries
         * and SCANNER_ has only the door and service ones.
         */
        public static final String ACTION_AUTHENTICATE = "AUTHENTICATE";
        public static final String ACTION_BOOKING = "BOOKING";
        public static final String ACTION_CONFIRM = "CONFIRM";
        public static final String ACTION_UNLOCK_DOOR = "UNLOCK_DOOR";
        public static final String ACTION_SERVICE = "SERVICE";

        public static final String NFC_BOOKING_AUTH = "nfc_booking_auth";
        public static final String NFC_CONFIRM_AUTH = "nfc_confirm_auth";
        public static final String NFC_OPEN_DOOR = "nfc_open_door";
        public static final String NFC_SERVICE_AUTH = "nfc_service_auth";
        public static final String SCANNER_OPEN_DOOR = "scanner_open_door";
        public static final String SCANNER_SERVICE_AUTH = "scanner_service_auth";
    }

    /* Encryption settings */
    public class Encryption {
        public static final String DATA = "data";
        /**
         * A separate flag key, distinct from the DATA key that names the payload field.
         */
        public static final String ENCRYPTION_DISABLED = "encryption_disabled";
    }

    /* Broadcast */
    public class Broadcast {
        /**
         * The heartbeat action's wire value is "device_sync", not a word containing "heartbeat".
         */
        public static final String JSON_ACTION_RESERVATION_SYNC = "reservation_sync";
        public static final String JSON_ACTION_ROOM_SYNC = "room_sync";
        public static final String JSON_ACTION_SYNC = "sync";
        public static final String JSON_ACTION_RESERVATION_ADD = "reservation_add";
        public static final String JSON_ACTION_HEARTBEAT = "device_sync";

        public static final String JSON_ACTION = "action";
        /**
         * Same string as the top-level JSON_VERSION_CODE.
         */
        public static final String JSON_VERSION_CODE = "version_code";
        /**
         * This is "db_version", while the top-level JSON_DB_VERSION is "version"; the class
         * qualifier decides which key is meant.
         */
        public static final String JSON_DB_VERSION = "db_version";
        public static final String JSON_RESERVATION_TABLE_UPDATE_TIME = "update_time";
    }

    public class ToastLength {
        /**
         * These are strings, not the platform's integer Toast duration constants, so they must be
         * mapped before use with Toast.
         */
        public static final String SHORT = "short";
        public static final String LONG = "long";
    }

    public class CalendarTypes {
        /**
         * All sixteen identifiers are distinct exact-match strings; LARKSUITE's value is "lark",
         * and DINGTALK and DINGTALK_INTL differ only by the suffix.
         */
        public static final String GOOGLE = "google";
        public static final String GSUITE = "gsuite";
        public static final String GRAPH = "graph";
        public static final String EXCHANGE = "exchange";
        public static final String DOMINO = "domino";
        public static final String ZOHO = "zoho";
        public static final String YANDEX = "yandex";
        public static final String CALDAV = "caldav";
        public static final String ICALENDAR = "icalendar";
        public static final String ODOO = "odoo";
        public static final String DINGTALK = "dingtalk";
        public static final String DINGTALK_INTL = "dingtalk_intl";
        public static final String FEISHU = "feishu";
        public static final String OFFICE365 = "office365";
        public static final String LOCAL = "local";
        public static final String LARKSUITE = "lark";
    }

    public class UpdateEntry {
        public static final String URL = "url";
        public static final String DATE = "date";
        /**
         * "fileName" is camelCase while the other two keys are single lowercase words.
         */
        public static final String FILE_NAME = "fileName";
        /**
         * HH is the 24-hour field and the pattern holds no zone, so SimpleDateFormat reads and
         * writes it in the formatter's own TimeZone.
         */
        public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    }

    public class DEVICE_TYPES {
        /**
         * Both values are hyphenated, not underscored.
         */
        public static final String BOOKING_SCREEN = "booking-screen";
        public static final String OVERVIEW_SCREEN = "overview-screen";
    }

    public class EVENT_TYPES {
        public static final String BOOT = "boot";
        public static final String QUICK_BOOT = "quick-boot";
        public static final String STATISTICS = "statistics";
        public static final String APPLICATION_STARTUP = "application-startup";
        public static final String APPLICATION_CRASH = "application-crash";
    }

    public class OAUTH{
        /**
         * Each token kind has an "expires_in" key and an "expiry_timestamp" key; both names are
         * kept so either form can be stored.
         */
        public static final String JSON_ACCESS_TOKEN_EXPIRES_IN = "access_token_expires_in";
        public static final String JSON_ACCESS_TOKEN_EXPIRY_TIMESTAMP = "access_token_expiry_timestamp";
        public static final String JSON_REFRESH_TOKEN_EXPIRES_IN = "refresh_token_expires_in";
        public static final String JSON_REFRESH_TOKEN_EXPIRY_TIMESTAMP = "refresh_token_expiry_timestamp";
        public static final String JSON_TENANT_TOKEN = "tenant_token";
        public static final String JSON_TENANT_TOKEN_EXPIRY_TIMESTAMP = "tenant_token_expiry_timestamp";
        public static final String JSON_TENANT_TOKEN_EXPIRES_IN = "tenant_token_expires_in";
        public static final String JSON_LAST_TOKEN_UPDATE_TIMESTAMP = "last_token_update_timestamp";
        /**
         * Same string as the top-level JSON_ACCESS_TOKEN. This field and the last three in the
         * class are standard OAuth 2.0 token response field names, and there "expires_in" is a
         * lifetime in seconds.
         */
        public static final String JSON_ACCESS_TOKEN = "access_token";
        public static final String JSON_REFRESH_TOKEN = "refresh_token";
        public static final String JSON_TOKEN_TYPE = "token_type";
        public static final String JSON_EXPIRES_IN = "expires_in";
    }

    /* Orientation values */
    public class ORIENTATION {
        /**
         * ROTATION values are quarter-turn counts stored as strings: ROTATION_180 is 180/90 = "2".
         * ROTATION_IGNORED is "-1".
         */
        public static final String ROTATION_IGNORED = "-1";
        public static final String ROTATION_0 = "0";
        public static final String ROTATION_90 = "1";
        public static final String ROTATION_180 = "2";
        public static final String ROTATION_270 = "3";
        /**
         * NORMAL shares "0" with ROTATION_0 and REVERSE shares "1" with ROTATION_90, so a string
         * comparison alone cannot tell which set a value came from.
         */
        public static final String NORMAL = "0";
        public static final String REVERSE = "1";
        public static final String LANDSCAPE = "landscape";
        public static final String PORTRAIT = "portrait";
    }

    /**
     * All three separators are the same string and contain no regex metacharacters, so
     * String.split splits on them literally: "a" + separator + "b" is "a_#and#_b", which splits
     * back to ["a", "b"]. A part that itself contains the sequence would split into extra pieces.
     */
    public static final String CALDAV_ID_SEPARATOR = "_#and#_";
    public static final String LARKSUITE_ID_SEPARATOR = "_#and#_";
    public static final String ODOO_ID_SEPARATOR = "_#and#_";

    /* Google constants */
    public class Google {
        /**
         * The two API prefixes end in a slash, so a relative resource path is appended without
         * one.
         */
        public static final String OAUTH_TOKEN_URL = "https://www.googleapis.com/oauth2/v4/token";
        public static final String API_PREFIX = "https://www.googleapis.com/calendar/v3/";
        public static final String GSUITE_API_PREFIX = "https://www.googleapis.com/admin/directory/v1/customer/my_customer/";
        /**
         * 'T' and 'Z' are quoted literals, so SimpleDateFormat neither writes nor parses a zone
         * offset with this pattern; the time is read and written in whatever TimeZone the
         * formatter has.
         */
        public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

        public static final String JSON_ID = "id";
        public static final String JSON_ITEMS = "items";
        public static final String JSON_SUMMARY = "summary";
        public static final String JSON_START = "start";
        public static final String JSON_END = "end";
        /**
         * In Google Calendar event times, "date" holds an all-day date and "dateTime" a timed
         * moment, so a reader checks both keys.
         */
        public static final String JSON_DATE = "date";
        public static final String JSON_DATETIME = "dateTime";
        public static final String JSON_TIME_ZONE = "timeZone";
        public static final String JSON_CREATOR = "creator";
        /**
         * "email" is looked up inside the creator object, not at event level.
         */
        public static final String JSON_CREATOR_EMAIL = "email";
        public static final String JSON_STATUS = "status";
        public static final String JSON_DISPLAY_NAME = "displayName";
        public static final String JSON_RESOURCE_NAME = "resourceName";
        public static final String JSON_RESOURCE_EMAIL = "resourceEmail";
        public static final String JSON_DESCRIPTION = "description";
        /**
         * A non-empty nextPageToken means more pages follow; absent, the list is complete.
         */
        public static final String JSON_NEXT_PAGE_TOKEN = "nextPageToken";
    }

    /* Microsoft Graph constants */
    public static class Graph {
        /**
         * Same pattern as Google.DATE_FORMAT, with the same literal 'Z'.
         */
        public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        /**
         * Graph wraps collections in a "value" array, hence the name JSON_ITEMS.
         */
        public static final String JSON_ITEMS = "value";
        /**
         * Graph puts the full URL of the next page under this key; it is absent on the last page.
         */
        public static final String JSON_NEXT_LINK = "@odata.nextLink";
        public static final String JSON_ID = "id";
        public static final String JSON_STATUS = "status";
        public static final String JSON_SUBJECT = "subject";
        public static final String JSON_RESOURCE_EMAIL = "resourceEmail";
        public static final String JSON_DESCRIPTION = "description";
        public static final String JSON_LOCATION = "location";
        public static final String JSON_LOCATION_EMAIL = "locationEmailAddress";
        public static final String JSON_LOCATION_ITEMS = "locations";
        public static final String JSON_UNIQUE_ID = "uniqueId";
        public static final String JSON_ORGANIZER = "organizer";
        /**
         * Organizer details nest as organizer, then emailAddress, then address or name.
         */
        public static final String JSON_ORGANIZER_ADDRESS = "address";
        public static final String JSON_ORGANIZER_NAME = "name";
        public static final String JSON_ORGANIZER_EMAIL_ADDRESS = "emailAddress";
        public static final String JSON_START = "start";
        public static final String JSON_END = "end";
        /**
         * Both time-zone fields are "timeZone"; each is read inside its own start or end object.
         */
        public static final String JSON_START_TIMEZONE = "timeZone";
        public static final String JSON_END_TIMEZONE = "timeZone";
        public static final String JSON_DATE = "date";
        public static final String JSON_DATETIME = "dateTime";
        public static final String JSON_SENSITIVITY = "sensitivity";
        public static final String JSON_BODY = "body";
        public static final String JSON_BODY_CONTENT_TYPE = "contentType";
        public static final String JSON_BODY_CONTENT_CONTENT = "content";
        public static final String JSON_DISPLAY_NAME = "displayName";
    }

    /* Yandex constants */
    public static final class Yandex {
        public static final String OAUTH_TOKEN_URL = "https://oauth.yandex.com/token";
        /**
         * The unquoted ZZ writes a numeric offset such as +0300, unlike the literal 'Z' in the
         * Google and Graph patterns.
         */
        public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZ";

        public static final String JSON_ID = "id";
        public static final String JSON_STATUS = "status";
        public static final String JSON_NAME = "name";
        public static final String JSON_DESCRIPTION = "description";
        public static final String JSON_EMAIL = "email";
        public static final String JSON_ORGANIZER = "organizer";
        public static final String JSON_START = "start";
        public static final String JSON_END = "end";
    }

    /* Zoho constants */
    public static final class Zoho {
        /**
         * A compact form with no separators and a literal trailing 'Z'; a time of nine-thirty is
         * written "T093000Z".
         */
        public static final String DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";

        public static final String JSON_EVENTS = "events";
        /**
         * Zoho identifies an event by "uid", so this JSON_ID is not "id".
         */
        public static final String JSON_ID = "uid";
        public static final String JSON_NAME = "name";
        public static final String JSON_STATUS = "status";
        public static final String JSON_TITLE = "title";
        public static final String JSON_DESCRIPTION = "description";
        public static final String JSON_DATEANDTIME = "dateandtime";
        public static final String JSON_TIMEZONE = "timezone";
        public static final String JSON_START = "start";
        public static final String JSON_END = "end";
        public static final String JSON_ISPRIVATE = "isprivate";
        public static final String JSON_ORGANIZER = "organizer";
        public static final String JSON_EMAIL = "email";
    }

    /**
     * Same string as JSON_SELF.
     */
    public static final String SELF_DEVICE_ID_INDICATOR = "self";
    public static final String PREFERENCE_GLOBAL_INDICATOR = "global";
    /**
     * Day first, with dots as separators.
     */
    public static final String RESERVATION_DATE_FORMAT = "dd.MM.yyyy";
    /**
     * String.format(TABLE_UPDATE_FORMAT, "room") gives "table_room_last_update". The fixed keys
     * such as JSON_ROOM_TABLE_LAST_UPDATE put the table name first ("room_table_last_update"), so
     * the two forms do not give the same key.
     */
    public static final String TABLE_UPDATE_FORMAT = "table_%s_last_update";

    /**
     * This is a boxed Integer, not an int, so it is not a compile-time constant; reading it
     * unboxes the value.
     */
    public static final Integer OVERVIEW_SCREEN_MIN_SIZE = 16;

    // IADEA Device settings
    public static class IADEA_DEVICE_KEYS {
        // Login
        public static final String JSON_GRANT_TYPE = "grant_type";
        public static final String JSON_USER_NAME = "username";
        public static final String JSON_PASSWORD = "password";

        // Update
        public static final String UPDATE_JSON_VERSION = "version";
        /**
         * These update keys are camelCase, unlike most keys in this class.
         */
        public static final String UPDATE_JSON_NAME = "name";
        public static final String UPDATE_JSON_DESCRIPTION = "description";
        public static final String UPDATE_JSON_COMPONENTS = "components";
        public static final String UPDATE_JSON_COMPONENT_TYPE = "type";
        public static final String UPDATE_JSON_COMPONENT_LINK = "link";
        public static final String UPDATE_JSON_COMPONENT_PACKAGE_NAME = "packageName";
        public static final String UPDATE_JSON_COMPONENT_VERSION_NAME = "versionName";
        public static final String UPDATE_JSON_COMPONENT_VERSION_CODE = "versionCode";
        public static final String UPDATE_JSON_COMPONENT_ALLOW_UNINSTALL = "allowUninstall";
    }

    // QBic Device settings
    public static class QBIC_DEVICE_KEYS {
        // Login
        public static final String JSON_GRANT_TYPE = "grant_type";
        /**
         * The same three login strings as IADEA_DEVICE_KEYS.
         */
        public static final String JSON_USER_NAME = "username";
        public static final String JSON_PASSWORD = "password";
    }

    // Door pulse duration
    public static final Integer DOOR_PULSE_DURATION = 4000;
}
