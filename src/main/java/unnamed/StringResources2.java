/*
 * Holds a fixed set of named int values in public static fields, all assigned once by the static
 * initializer when the class is first used.
 */
package unnamed;

public abstract class StringResources2 {
    /**
     * The fields are not final, so they are not compile-time constants: each read goes through
     * this class, which runs the static block first, and any code may reassign a value.
     */
    public static int abc_action_bar_home_description;
    public static int abc_action_bar_up_description;
    public static int abc_action_menu_overflow_description;
    public static int abc_action_mode_done;
    public static int abc_activity_chooser_view_see_all;
    public static int abc_activitychooserview_choose_application;
    public static int abc_capital_off;
    public static int abc_capital_on;
    public static int abc_menu_alt_shortcut_label;
    public static int abc_menu_ctrl_shortcut_label;
    public static int abc_menu_delete_shortcut_label;
    public static int abc_menu_enter_shortcut_label;
    public static int abc_menu_function_shortcut_label;
    public static int abc_menu_meta_shortcut_label;
    public static int abc_menu_shift_shortcut_label;
    public static int abc_menu_space_shortcut_label;
    public static int abc_menu_sym_shortcut_label;
    public static int abc_prepend_shortcut_label;
    public static int abc_search_hint;
    public static int abc_searchview_description_clear;
    public static int abc_searchview_description_query;
    public static int abc_searchview_description_search;
    public static int abc_searchview_description_submit;
    public static int abc_searchview_description_voice;
    public static int abc_shareactionprovider_share_with;
    public static int abc_shareactionprovider_share_with_application;
    public static int abc_toolbar_collapse_description;
    public static int search_menu_title;

    static {
        search_menu_title = 2131820897;
        // From here the values rise by exactly one per field in declaration order, 2131820544 up
        // to 2131820570, so these 27 fields cover 27 consecutive values.
        abc_action_bar_home_description = 2131820544;
        abc_action_bar_up_description = 2131820545;
        abc_action_menu_overflow_description = 2131820546;
        abc_action_mode_done = 2131820547;
        abc_activity_chooser_view_see_all = 2131820548;
        abc_activitychooserview_choose_application = 2131820549;
        abc_capital_off = 2131820550;
        abc_capital_on = 2131820551;
        abc_menu_alt_shortcut_label = 2131820552;
        abc_menu_ctrl_shortcut_label = 2131820553;
        abc_menu_delete_shortcut_label = 2131820554;
        abc_menu_enter_shortcut_label = 2131820555;
        abc_menu_function_shortcut_label = 2131820556;
        abc_menu_meta_shortcut_label = 2131820557;
        abc_menu_shift_shortcut_label = 2131820558;
        abc_menu_space_shortcut_label = 2131820559;
        abc_menu_sym_shortcut_label = 2131820560;
        abc_prepend_shortcut_label = 2131820561;
        abc_search_hint = 2131820562;
        abc_searchview_description_clear = 2131820563;
        abc_searchview_description_query = 2131820564;
        abc_searchview_description_search = 2131820565;
        abc_searchview_description_submit = 2131820566;
        abc_searchview_description_voice = 2131820567;
        abc_shareactionprovider_share_with = 2131820568;
        abc_shareactionprovider_share_with_application = 2131820569;
        // Each of the 28 declared fields gets exactly one value in this block, so none is left at
        // its default of zero.
        abc_toolbar_collapse_description = 2131820570;
    }
}
