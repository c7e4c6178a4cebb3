/*
 * String resource ids kept as non-final static ints and grouped by name prefix; each value is
 * passed to lookups such as getString. Non-final fields aren't compile-time constants, so callers
 * read the current value instead of inlining it.
 */
package unnamed;

public abstract class StringIds {
    /**
     * Action bar, menu shortcut, search view, share provider and toolbar strings, whose values
     * rise by one from 0x7f110000 to 0x7f11001a.
     */
    public static int abc_action_bar_home_description = 0x7f110000;
    public static int abc_action_bar_up_description = 0x7f110001;
    public static int abc_action_menu_overflow_description = 0x7f110002;
    public static int abc_action_mode_done = 0x7f110003;
    public static int abc_activity_chooser_view_see_all = 0x7f110004;
    public static int abc_activitychooserview_choose_application = 0x7f110005;
    public static int abc_capital_off = 0x7f110006;
    public static int abc_capital_on = 0x7f110007;
    /**
     * Each shortcut-label entry names one modifier or key, from alt to sym, and a prepend label
     * follows them.
     */
    public static int abc_menu_alt_shortcut_label = 0x7f110008;
    public static int abc_menu_ctrl_shortcut_label = 0x7f110009;
    public static int abc_menu_delete_shortcut_label = 0x7f11000a;
    public static int abc_menu_enter_shortcut_label = 0x7f11000b;
    public static int abc_menu_function_shortcut_label = 0x7f11000c;
    public static int abc_menu_meta_shortcut_label = 0x7f11000d;
    public static int abc_menu_shift_shortcut_label = 0x7f11000e;
    public static int abc_menu_space_shortcut_label = 0x7f11000f;
    public static int abc_menu_sym_shortcut_label = 0x7f110010;
    public static int abc_prepend_shortcut_label = 0x7f110011;
    public static int abc_search_hint = 0x7f110012;
    /**
     * Five search view descriptions: clear, query, search, submit and voice.
     */
    public static int abc_searchview_description_clear = 0x7f110013;
    public static int abc_searchview_description_query = 0x7f110014;
    public static int abc_searchview_description_search = 0x7f110015;
    public static int abc_searchview_description_submit = 0x7f110016;
    public static int abc_searchview_description_voice = 0x7f110017;
    public static int abc_shareactionprovider_share_with = 0x7f110018;
    public static int abc_shareactionprovider_share_with_application = 0x7f110019;
    public static int abc_toolbar_collapse_description = 0x7f11001a;
    /**
     * Call notification action labels and call status texts; the ids jump from 0x7f11001a to
     * 0x7f110024, so the ids in between have no field here.
     */
    public static int call_notification_answer_action = 0x7f110024;
    public static int call_notification_answer_video_action = 0x7f110025;
    public static int call_notification_decline_action = 0x7f110026;
    /**
     * Four call actions: answer, answer with video, decline and hang up.
     */
    public static int call_notification_hang_up_action = 0x7f110027;
    public static int call_notification_incoming_text = 0x7f110028;
    public static int call_notification_ongoing_text = 0x7f110029;
    public static int call_notification_screening_text = 0x7f11002a;
    /**
     * Entries with the lc_ prefix: plan templates and a regex, button labels, messages, an
     * authority and a warning, running from 0x7f11005c to 0x7f11006e without gaps.
     */
    public static int lc_5gexp_fallback_plan_desc_template = 0x7f11005c;
    public static int lc_5gexp_fallback_plan_name_template = 0x7f11005d;
    public static int lc_5gexp_unlimited_plan_desc_template = 0x7f11005e;
    public static int lc_5gexp_unlimited_plan_name_regex = 0x7f11005f;
    public static int lc_5gexp_unlimited_plan_name_template = 0x7f110060;
    public static int lc_btn_close = 0x7f110061;
    public static int lc_btn_continue = 0x7f110062;
    public static int lc_btn_exit = 0x7f110063;
    public static int lc_close = 0x7f110064;
    public static int lc_error_code = 0x7f110065;
    public static int lc_msg_airplane_error = 0x7f110066;
    public static int lc_msg_fallback_error = 0x7f110067;
    public static int lc_msg_perms_error = 0x7f110068;
    public static int lc_msg_perms_rationale = 0x7f110069;
    public static int lc_msg_please_wait = 0x7f11006a;
    public static int lc_msg_standard_error = 0x7f11006b;
    public static int lc_msg_title = 0x7f11006c;
    public static int lc_token_provider_authority = 0x7f11006d;
    public static int lc_warning = 0x7f11006e;
    /**
     * Two last entries, with larger ids that are not adjacent to each other.
     */
    public static int search_menu_title = 0x7f110161;
    public static int status_bar_notification_info_overflow = 0x7f11016d;
}
