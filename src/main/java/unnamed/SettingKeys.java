package unnamed;

/**
 * One int per bool resource of the app (feature switches and API caches). Callers read the
 * values through App.getBoolFromValues.
 */
public abstract class SettingKeys
{
    public static int EVENT_LOG_ENABLED = 2130968576;
    public static int MULTIPLE_ROOM_TYPE_ENABLED = 2130968577;
    public static int USE_GET_INFO_CACHE = 2130968578;
    public static int USE_GET_ROOM_CACHE = 2130968579;
    public static int USE_GET_SYNC_DATA_CACHE = 2130968580;
    public static int USE_INCOMING_RESERVATION_CACHE = 2130968581;
    public static int USE_OUTGOING_RESERVATION_CACHE = 2130968582;
    public static int USE_RESERVATION_SYNC_JSON_CACHE = 2130968583;
    public static int USE_SELF_DEVICE_CACHE = 2130968584;
}
