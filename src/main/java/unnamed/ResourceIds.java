/*
 * Declares a table of named integer identifiers, one public static int per name, with values
 * running from 2131689472 to 2131689694. Names are in ascending character-code order, with
 * uppercase names first, and each field's value is one more than the field above it, so the 223
 * fields cover exactly 223 consecutive values. None of the fields is final, so they are not
 * compile-time constants: readers see the current value at run time, any code can reassign them,
 * and they cannot serve as switch case labels.
 */
package unnamed;

/**
 * Being abstract, the class cannot be instantiated with new; every member is a static field.
 */
public abstract class ResourceIds {

        /**
         * This is the first value of the sequence; the field k places below holds 2131689472 + k,
         * e.g. the fourth field, ADB_FORCE_STOP, holds 2131689475.
         */
        public static int ADB_CHROME_VERSION = 2131689472;
        public static int ADB_CLEAR_DATA = 2131689473;
        public static int ADB_FACTORY_RESET = 2131689474;

        /**
         * Blank lines do not break the numbering: this field continues from 2131689474, the value
         * of the field just above the gap.
         */
        public static int ADB_FORCE_STOP = 2131689475;
        public static int ADB_HIDE_NAVIGATION = 2131689476;
        public static int ADB_HIDE_STATUS_BAR = 2131689477;

        /**
         * ADB_SETENFORCE_0 sorts before ADB_SHOW_NAVIGATION because E precedes H; the order
         * follows character codes only, not meaning.
         */
        public static int ADB_SETENFORCE_0 = 2131689478;
        public static int ADB_SHOW_NAVIGATION = 2131689479;
        public static int ADB_SHOW_STATUS_BAR = 2131689480;
        public static int ADB_START_SETTINGS = 2131689481;
        /**
         * ADWDEV_SOCKET precedes ADW_SERIAL because D (68) sorts before underscore (95), which
         * shows that raw character codes decide the order.
         */
        public static int ADWDEV_SOCKET = 2131689482;
        public static int ADW_SERIAL = 2131689483;
        /**
         * A baud-rate entry sits directly after its serial entry and is one value higher, here
         * 2131689483 and then 2131689484.
         */
        public static int ADW_SERIAL_BAUD_RATE = 2131689484;
        public static int AISPEECH_LED_SOCKET = 2131689485;
        public static int AISPEECH_SERVICE = 2131689486;
        public static int ALLNET_LED = 2131689487;
        public static int ALLNET_PORT = 2131689488;
        public static int ALLNET_REBOOT = 2131689489;
        /**
         * This group runs from 2131689490 to 2131689494; each _GP variant follows its base name
         * because a longer name with the same prefix sorts after it.
         */
        public static int APP_UPDATE_NAME_PREFIX = 2131689490;
        public static int APP_UPDATE_URL_DEV = 2131689491;
        public static int APP_UPDATE_URL_DEV_GP = 2131689492;
        public static int APP_UPDATE_URL_PROD = 2131689493;
        public static int APP_UPDATE_URL_PROD_GP = 2131689494;
        public static int AURORA_FACTORY_RESET = 2131689495;
        public static int AURORA_HIDE_BARS = 2131689496;
        public static int AURORA_HIDE_BUTTONS = 2131689497;
        public static int AURORA_LED_ALL = 2131689498;
        public static int AURORA_LED_OFF = 2131689499;
        public static int AURORA_PORT = 2131689500;
        public static int AURORA_REBOOT = 2131689501;
        public static int AURORA_SET_TIMEZONE = 2131689502;
        public static int AURORA_SHOW_BARS = 2131689503;
        public static int AURORA_SHOW_BUTTONS = 2131689504;
        public static int AURORA_UPDATE_FIRMWARE = 2131689505;
        public static int AUTH_VALIDATION_URL = 2131689506;
        public static int BECOTT2_SERIAL = 2131689507;
        public static int BECOTT2_SERIAL_BAUD_RATE = 2131689508;
        public static int BECOTT2_SERIAL_NFC = 2131689509;
        public static int BECOTT2_SERIAL_NFC_BAUD_RATE = 2131689510;
        /**
         * The DEFAULT_ group spans eight consecutive values, 2131689511 through 2131689518, and
         * its names are placed by alphabetical position alone.
         */
        public static int DEFAULT_BLACK = 2131689511;
        public static int DEFAULT_CONFIG_FILE_NAME = 2131689512;
        public static int DEFAULT_GREEN = 2131689513;
        public static int DEFAULT_PAGE = 2131689514;
        public static int DEFAULT_RED = 2131689515;
        public static int DEFAULT_VALUES_FOLDER = 2131689516;
        public static int DEFAULT_VIRTUAL_BRAND = 2131689517;
        public static int DEFAULT_YELLOW = 2131689518;
        /**
         * Because values follow name order, renaming a field so that it sorts elsewhere leaves its
         * value out of sequence with its new neighbours.
         */
        public static int ELC_SERIAL_NFC = 2131689519;
        public static int ELC_SERIAL_NFC_BAUD_RATE = 2131689520;
        public static int EVENT_LOG_SEND_URL = 2131689521;
        public static int FW_UPDATE_URL = 2131689522;
        public static int IADEA_DISPLAY = 2131689523;
        public static int IADEA_LED = 2131689524;
        public static int IADEA_PORT = 2131689525;
        public static int IADEA_REBOOT = 2131689526;
        public static int IADEA_SCREENSHOT = 2131689527;
        public static int IADEA_SDK = 2131689528;
        public static int IADEA_SOLUTION_INSERT_URL = 2131689529;
        public static int IADEA_SOLUTION_LIST_URL = 2131689530;
        public static int IADEA_SOLUTION_UPDATE_URL = 2131689531;
        public static int IADEA_TOKEN = 2131689532;
        public static int LANGUAGE_UPDATE_URL = 2131689533;
        public static int LED_ON_INTERVAL = 2131689534;
        public static int LICENSE_CHECK_URL = 2131689535;
        /**
         * LOCALHOST_IP precedes LOCALHOST_IPv6 because a name that is a prefix of another sorts
         * first; their values are 2131689536 and 2131689537.
         */
        public static int LOCALHOST_IP = 2131689536;
        public static int LOCALHOST_IPv6 = 2131689537;
        public static int LZTEK_SERIAL = 2131689538;
        public static int LZTEK_SERIAL_BAUD_RATE = 2131689539;
        public static int MIMO_LED = 2131689540;
        public static int MIMO_PORT = 2131689541;
        public static int MS_CLIENT_ID = 2131689542;
        public static int MS_GRANT_TYPE = 2131689543;
        public static int MS_REFRESH_TOKEN_URL = 2131689544;
        public static int MS_SCOPE = 2131689545;
        /**
         * The NFC_ group takes seven values, 2131689546 to 2131689552, and ends with the serial
         * entry followed by its baud rate.
         */
        public static int NFC_BUZZER_OFF = 2131689546;
        public static int NFC_BUZZER_ON = 2131689547;
        public static int NFC_RELAY_CLOSED = 2131689548;
        public static int NFC_RELAY_OPEN = 2131689549;
        public static int NFC_REMOTE_OPEN_DOOR = 2131689550;
        public static int NFC_SERIAL = 2131689551;
        public static int NFC_SERIAL_BAUD_RATE = 2131689552;
        /**
         * This six-entry block, 2131689553 to 2131689558, comes before OPEN_DOOR_GPIO because F
         * precedes P.
         */
        public static int OFFICE365_CLIENT_ID = 2131689553;
        public static int OFFICE365_CLIENT_SECRET = 2131689554;
        public static int OFFICE365_GRANT_TYPE = 2131689555;
        public static int OFFICE365_REDIRECT_URI = 2131689556;
        public static int OFFICE365_REFRESH_TOKEN_URL = 2131689557;
        public static int OFFICE365_SCOPE = 2131689558;
        public static int OPEN_DOOR_GPIO = 2131689559;
        public static int PHILIPS_PORT = 2131689560;
        /**
         * Each of the two four-field blocks here holds a serial entry and an NFC serial entry,
         * each followed by its baud rate; the first spans 2131689561 to 2131689564 and the second
         * 2131689565 to 2131689568.
         */
        public static int PORTWORLD_YC103RT_SERIAL = 2131689561;
        public static int PORTWORLD_YC103RT_SERIAL_BAUD_RATE = 2131689562;
        public static int PORTWORLD_YC103RT_SERIAL_NFC = 2131689563;
        public static int PORTWORLD_YC103RT_SERIAL_NFC_BAUD_RATE = 2131689564;
        public static int PORTWORLD_YCLE101_SERIAL = 2131689565;
        public static int PORTWORLD_YCLE101_SERIAL_BAUD_RATE = 2131689566;
        public static int PORTWORLD_YCLE101_SERIAL_NFC = 2131689567;
        public static int PORTWORLD_YCLE101_SERIAL_NFC_BAUD_RATE = 2131689568;
        /**
         * The prefix starting here covers 21 fields, from 2131689569 to 2131689589.
         */
        public static int PRODVX_BACKLIGHT_OFF = 2131689569;
        public static int PRODVX_BACKLIGHT_ON = 2131689570;
        public static int PRODVX_DEVICEINFO = 2131689571;
        public static int PRODVX_HIDE_BARS = 2131689572;
        public static int PRODVX_HIDE_BUTTONS = 2131689573;
        public static int PRODVX_LED_ALL = 2131689574;
        /**
         * Each _TYPEC variant follows its base name, so the plain and _TYPEC LED entries
         * alternate; adding a suffix places it by name and shifts every later value.
         */
        public static int PRODVX_LED_BOTTOM = 2131689575;
        public static int PRODVX_LED_BOTTOM_TYPEC = 2131689576;
        public static int PRODVX_LED_CORNERS = 2131689577;
        public static int PRODVX_LED_CORNERS_TYPEC = 2131689578;
        public static int PRODVX_LED_OFF = 2131689579;
        public static int PRODVX_LED_SIDES = 2131689580;
        public static int PRODVX_LED_SIDES_TYPEC = 2131689581;
        public static int PRODVX_LED_TOP = 2131689582;
        public static int PRODVX_LED_TOP_TYPEC = 2131689583;
        public static int PRODVX_PORT = 2131689584;
        public static int PRODVX_PUKK_TOKEN = 2131689585;
        public static int PRODVX_REBOOT = 2131689586;
        public static int PRODVX_SHOW_BARS = 2131689587;
        public static int PRODVX_SHOW_BUTTONS = 2131689588;
        public static int PRODVX_TOKEN = 2131689589;
        /**
         * The next group holds 16 values, 2131689590 to 2131689605; SET_DISPLAY_STATE precedes
         * SET_TIMEZONE because D sorts before T.
         */
        public static int QBIC_FACTORY_RESET = 2131689590;
        public static int QBIC_LED = 2131689591;
        public static int QBIC_LED_FRAME = 2131689592;
        public static int QBIC_LED_FRONT = 2131689593;
        public static int QBIC_LED_SIDES = 2131689594;
        public static int QBIC_PORT = 2131689595;
        public static int QBIC_PROPERTY = 2131689596;
        public static int QBIC_PROPERTY_HIDE_BARS = 2131689597;
        public static int QBIC_REBOOT = 2131689598;
        public static int QBIC_SCREENSHOT = 2131689599;
        public static int QBIC_SET_DISPLAY_STATE = 2131689600;
        public static int QBIC_SET_TIMEZONE = 2131689601;
        public static int QBIC_TOKEN = 2131689602;
        public static int QBIC_UPDATE_APP = 2131689603;
        public static int QBIC_UPDATE_FIRMWARE = 2131689604;
        public static int QBIC_UPDATE_FIRMWARE_STATE = 2131689605;
        /**
         * Five entries share this prefix, 2131689606 to 2131689610; the ADWDEV suffix comes first
         * because A is the lowest leading letter among the suffixes.
         */
        public static int ROCKCHIP_ADWDEV_SOCKET = 2131689606;
        public static int ROCKCHIP_JNIELC_SOCKET = 2131689607;
        public static int ROCKCHIP_SERIAL = 2131689608;
        public static int ROCKCHIP_SERIAL_BAUD_RATE = 2131689609;
        public static int ROCKCHIP_ZIGBEE_SOCKET = 2131689610;
        /**
         * Both SCREENSHOT_ entries precede SCREEN_ON_INTERVAL because S (83) sorts before
         * underscore (95); the three hold 2131689611 to 2131689613.
         */
        public static int SCREENSHOT_FILE = 2131689611;
        public static int SCREENSHOT_PATH = 2131689612;
        public static int SCREEN_ON_INTERVAL = 2131689613;
        public static int SHIMETA_SERIAL = 2131689614;
        public static int SHIMETA_SERIAL_BAUD_RATE = 2131689615;
        public static int SHIMETA_SMTDEV = 2131689616;
        public static int SWEDX_SERIAL = 2131689617;
        public static int SWEDX_SERIAL_BAUD_RATE = 2131689618;
        public static int THEME_CHECK_URL = 2131689619;
        public static int TOUCHWO_SERIAL = 2131689620;
        public static int TOUCHWO_SERIAL_BAUD_RATE = 2131689621;
        /**
         * These seven entries repeat the suffixes of the NFC_ group in the same order, offset by
         * 76 (2131689622 against 2131689546).
         */
        public static int TQ2_BUZZER_OFF = 2131689622;
        public static int TQ2_BUZZER_ON = 2131689623;
        public static int TQ2_RELAY_CLOSED = 2131689624;
        public static int TQ2_RELAY_OPEN = 2131689625;
        public static int TQ2_REMOTE_OPEN_DOOR = 2131689626;
        public static int TQ2_SERIAL = 2131689627;
        public static int TQ2_SERIAL_BAUD_RATE = 2131689628;
        /**
         * The remaining uppercase fields end at 2131689635, one below the first lowercase name.
         */
        public static int YS_SERIAL = 2131689629;
        public static int YS_SERIAL_BAUD_RATE = 2131689630;
        public static int YX_LED_SOCKET = 2131689631;
        public static int YX_OEM_SOCKET = 2131689632;
        public static int YX_SERVICE = 2131689633;
        public static int ZC_SERIAL = 2131689634;
        public static int ZC_SERIAL_BAUD_RATE = 2131689635;
        /**
         * Lowercase names start here at 2131689636, after all 164 uppercase fields, because
         * lowercase letters have higher character codes.
         */
        public static int abc_action_bar_home_description = 2131689636;
        public static int abc_action_bar_up_description = 2131689637;
        public static int abc_action_menu_overflow_description = 2131689638;
        public static int abc_action_mode_done = 2131689639;
        /**
         * abc_activity_chooser_view_see_all sorts before
         * abc_activitychooserview_choose_application because underscore (95) is lower than c (99).
         */
        public static int abc_activity_chooser_view_see_all = 2131689640;
        public static int abc_activitychooserview_choose_application = 2131689641;
        public static int abc_capital_off = 2131689642;
        public static int abc_capital_on = 2131689643;
        public static int abc_menu_alt_shortcut_label = 2131689644;
        public static int abc_menu_ctrl_shortcut_label = 2131689645;
        public static int abc_menu_delete_shortcut_label = 2131689646;
        public static int abc_menu_enter_shortcut_label = 2131689647;
        public static int abc_menu_function_shortcut_label = 2131689648;
        public static int abc_menu_meta_shortcut_label = 2131689649;
        public static int abc_menu_shift_shortcut_label = 2131689650;
        public static int abc_menu_space_shortcut_label = 2131689651;
        public static int abc_menu_sym_shortcut_label = 2131689652;
        public static int abc_prepend_shortcut_label = 2131689653;
        /**
         * abc_search_hint precedes the abc_searchview_ entries because underscore (95) is lower
         * than v (118).
         */
        public static int abc_search_hint = 2131689654;
        public static int abc_searchview_description_clear = 2131689655;
        public static int abc_searchview_description_query = 2131689656;
        public static int abc_searchview_description_search = 2131689657;
        public static int abc_searchview_description_submit = 2131689658;
        public static int abc_searchview_description_voice = 2131689659;
        public static int abc_shareactionprovider_share_with = 2131689660;
        public static int abc_shareactionprovider_share_with_application = 2131689661;
        public static int abc_toolbar_collapse_description = 2131689662;
        public static int androidx_startup = 2131689663;
        public static int app_brand_url = 2131689664;
        public static int app_name = 2131689665;
        public static int app_version = 2131689666;
        public static int booking_screen = 2131689667;
        /**
         * The seven call_notification_ entries run from 2131689668 to 2131689674, with
         * answer_action before answer_video_action because a precedes v.
         */
        public static int call_notification_answer_action = 2131689668;
        public static int call_notification_answer_video_action = 2131689669;
        public static int call_notification_decline_action = 2131689670;
        public static int call_notification_hang_up_action = 2131689671;
        public static int call_notification_incoming_text = 2131689672;
        public static int call_notification_ongoing_text = 2131689673;
        public static int call_notification_screening_text = 2131689674;
        public static int copy = 2131689675;
        public static int expand_button_title = 2131689676;
        public static int inst_select = 2131689677;
        public static int inst_welcome = 2131689678;
        /**
         * Four consecutive entries, 2131689679 to 2131689682, share this prefix.
         */
        public static int joda_time_android_date_time = 2131689679;
        public static int joda_time_android_preposition_for_date = 2131689680;
        public static int joda_time_android_preposition_for_time = 2131689681;
        public static int joda_time_android_relative_time = 2131689682;
        public static int not_set = 2131689683;
        public static int overview_screen = 2131689684;
        public static int please_wait = 2131689685;
        public static int preference_copied = 2131689686;
        public static int search_menu_title = 2131689687;
        public static int status_bar_notification_info_overflow = 2131689688;
        public static int summary_collapsed_preference_list = 2131689689;
        public static int update_app = 2131689690;
        public static int update_firmware = 2131689691;
        /**
         * v7_preference_off and v7_preference_on hold 2131689692 and 2131689693; the leading v
         * (118) places them after update_firmware.
         */
        public static int v7_preference_off = 2131689692;
        public static int v7_preference_on = 2131689693;
        /**
         * This is the last field and the highest value, 2131689694, which is 222 above the first;
         * every value stays below Integer.MAX_VALUE (2147483647), so all of them fit in an int.
         */
        public static int wait_do_not_switch = 2131689694;

}
