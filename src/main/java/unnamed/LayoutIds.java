/*
 * Maps layout names to integer resource IDs through sixty public static int fields, with no
 * methods of its own. The fields are not final, so any code can reassign them at runtime. A reader
 * then sees whatever value was last written, not a compile-time constant.
 */
package unnamed;

public abstract class LayoutIds
{
    /**
     * Values run from 2131427328 to 2131427387 and rise by exactly one per field in declaration
     * order. The names are sorted alphabetically, so the sixty names and sixty values pair up one
     * to one with no gaps or repeats.
     */
    public static int abc_action_bar_title_item = 2131427328;
    public static int abc_action_bar_up_container = 2131427329;
    public static int abc_action_menu_item_layout = 2131427330;
    public static int abc_action_menu_layout = 2131427331;
    public static int abc_action_mode_bar = 2131427332;
    public static int abc_action_mode_close_item_material = 2131427333;
    public static int abc_activity_chooser_view = 2131427334;
    public static int abc_activity_chooser_view_list_item = 2131427335;
    public static int abc_alert_dialog_button_bar_material = 2131427336;
    public static int abc_alert_dialog_material = 2131427337;
    public static int abc_alert_dialog_title_material = 2131427338;
    public static int abc_cascading_menu_item_layout = 2131427339;
    public static int abc_dialog_title_material = 2131427340;
    public static int abc_expanded_menu_layout = 2131427341;
    public static int abc_list_menu_item_checkbox = 2131427342;
    public static int abc_list_menu_item_icon = 2131427343;
    public static int abc_list_menu_item_layout = 2131427344;
    public static int abc_list_menu_item_radio = 2131427345;
    public static int abc_popup_menu_header_item_layout = 2131427346;
    public static int abc_popup_menu_item_layout = 2131427347;
    public static int abc_screen_content_include = 2131427348;
    public static int abc_screen_simple = 2131427349;
    public static int abc_screen_simple_overlay_action_mode = 2131427350;
    public static int abc_screen_toolbar = 2131427351;
    public static int abc_search_dropdown_item_icons_2line = 2131427352;
    public static int abc_search_view = 2131427353;
    public static int abc_select_dialog_material = 2131427354;
    public static int abc_tooltip = 2131427355;
    /**
     * The abc_ group ends at 2131427355 and this entry continues at 2131427356, so the numbering
     * does not restart between prefix groups.
     */
    public static int activity_main = 2131427356;
    public static int custom_dialog = 2131427357;
    public static int expand_button = 2131427358;
    public static int image_frame = 2131427359;
    public static int ime_base_split_test_activity = 2131427360;
    public static int ime_secondary_split_test_activity = 2131427361;
    /**
     * The six notification_ entries take 2131427362 through 2131427367.
     */
    public static int notification_action = 2131427362;
    public static int notification_action_tombstone = 2131427363;
    public static int notification_template_custom_big = 2131427364;
    public static int notification_template_icon_group = 2131427365;
    public static int notification_template_part_chronometer = 2131427366;
    public static int notification_template_part_time = 2131427367;
    /**
     * The sixteen preference entries span 2131427368 to 2131427383. Because the names are
     * alphabetical, each material variant sits directly after its plain name.
     */
    public static int preference = 2131427368;
    public static int preference_category = 2131427369;
    public static int preference_category_material = 2131427370;
    public static int preference_dialog_edittext = 2131427371;
    public static int preference_dropdown = 2131427372;
    public static int preference_dropdown_material = 2131427373;
    public static int preference_information = 2131427374;
    public static int preference_information_material = 2131427375;
    public static int preference_list_fragment = 2131427376;
    public static int preference_material = 2131427377;
    public static int preference_recyclerview = 2131427378;
    public static int preference_widget_checkbox = 2131427379;
    public static int preference_widget_seekbar = 2131427380;
    public static int preference_widget_seekbar_material = 2131427381;
    public static int preference_widget_switch = 2131427382;
    public static int preference_widget_switch_compat = 2131427383;
    /**
     * The last four entries close the block at 2131427387, the largest value in the class.
     */
    public static int select_dialog_item_material = 2131427384;
    public static int select_dialog_multichoice_material = 2131427385;
    public static int select_dialog_singlechoice_material = 2131427386;
    public static int support_simple_spinner_dropdown_item = 2131427387;
}
