/*
 * Holds the resource ids under which the app's interval, port and calendar-window settings are
 * stored. Nothing here computes or checks a value: each field is only a key that a resource lookup
 * turns into the configured number.
 */
package unnamed;

/**
 * One int per integer resource of the app (intervals, ports, calendar look-ahead and
 * look-back). The fields are static but not final, like the other id tables; callers read the
 * values through App.getIntFromValues or Resources.getInteger.
 */
public abstract class CalendarDefaults
{
    /**
     * This is a resource id, not a duration, so using the field directly where an interval is
     * expected would treat the large id number itself as the interval.
     */
    public static int APP_UPDATE_BACKGROUND_CHECK_INTERVAL = 2131296256;
    public static int APP_UPDATE_TIMEOUT_INTERVAL = 2131296257;
    /**
     * The broadcast port and the broadcast-sending port are separate resources, so they may
     * resolve to different numbers or to the same one.
     */
    public static int BROADCAST_PORT = 2131296258;
    public static int BROADCAST_SENDING_PORT = 2131296259;
    public static int CACHE_CLEAN_INTERVAL = 2131296260;
    public static int DEFAULT_LOOK_AHEAD_DAYS = 2131296261;
    public static int DEFAULT_LOOK_BACK_HOURS = 2131296262;
    public static int DEFAULT_LOOK_EVENT_LIMIT = 2131296263;
    public static int DEFAULT_ROOM_NO_SYNC = 2131296264;
    public static int DEFAULT_VIRTUAL_NETWORK = 2131296265;
    public static int EVENT_LOG_SEND_INTERVAL = 2131296266;
    public static int EXCHANGE_DEFAULT_LOOKAHEAD_MONTHS = 2131296267;
    public static int FW_UPDATE_BACKGROUND_CHECK_INTERVAL = 2131296268;
    public static int FW_UPDATE_TIMEOUT_INTERVAL = 2131296269;
    public static int HARDWARE_STATISTICS_INTERVAL = 2131296270;
    public static int HEART_BEAT_BROADCAST_INTERVAL = 2131296271;
    /**
     * There are three separate HTTP server port resources, and nothing in this class orders them
     * or prefers one over another.
     */
    public static int HTTP_SERVER_PORT_ALT = 2131296272;
    public static int HTTP_SERVER_PORT_DEF = 2131296273;
    public static int HTTP_SERVER_PORT_OLD = 2131296274;
    public static int ICAL_CACHE_CLEAN_INTERVAL = 2131296275;
    public static int INTER_DEVICE_SYNC_INTERVAL = 2131296276;
    public static int LANGUAGE_UPDATE_INTERVAL = 2131296277;
    public static int LICENSE_CHECK_INTERVAL = 2131296278;
    public static int RESERVATION_FETCH_INTERVAL = 2131296279;
    public static int SENSOR_CHECK_INTERVAL = 2131296280;
    public static int SENSOR_HUE_CHECK_INTERVAL = 2131296281;
    public static int SENSOR_MOTION_HOLD_TIME = 2131296282;
    public static int SENSOR_STEINEL_CHECK_INTERVAL = 2131296283;
    public static int SENSOR_TUYA_CHECK_INTERVAL = 2131296284;
    public static int SKIN_CHECK_INTERVAL = 2131296285;
    public static int TOKEN_CLOCK_SKEW_TOLERANCE = 2131296286;
    /**
     * Because these fields are not final, assigning to one anywhere in the app changes which
     * resource every later lookup of that setting reads.
     */
    public static int DB_POST_GRACE_MS = 2131296292;
    public static int DB_POST_MAX_BACKOFF_MS = 2131296293;
    public static int DB_POST_MIN_BACKOFF_MS = 2131296294;
    public static int DB_POST_TIMEOUT_MS = 2131296295;
}
