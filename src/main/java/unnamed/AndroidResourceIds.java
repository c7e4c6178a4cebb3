/*
 * Holds a flat table of named integer resource ids, one public static int field per name, for code
 * that looks resources up by id. The class has no methods, and nothing in it reads or changes
 * these fields.
 */
package unnamed;

/**
 * Because the class is abstract and declares no constructor, it can't be instantiated, so the
 * fields are reached only as statics, such as AndroidResourceIds.abc_search_hint. The fields
 * aren't final, so they aren't compile-time constants. Each read therefore loads the current value
 * at run time, and a reassignment anywhere in the program is seen by every later reader. The
 * fields also can't be used as switch case labels.
 */
public abstract class AndroidResourceIds {
    /**
     * Field names are in alphabetical order, and the values rise in that same order. They start at
     * 2131820544 and go up by exactly one per field through 2131820571 on androidx_startup.
     */
    public static int abc_action_bar_home_description = 2131820544;
    public static int abc_action_bar_up_description = 2131820545;
    public static int abc_action_menu_overflow_description = 2131820546;
    public static int abc_action_mode_done = 2131820547;
    public static int abc_activity_chooser_view_see_all = 2131820548;
    public static int abc_activitychooserview_choose_application = 2131820549;
    public static int abc_capital_off = 2131820550;
    public static int abc_capital_on = 2131820551;
    public static int abc_menu_alt_shortcut_label = 2131820552;
    public static int abc_menu_ctrl_shortcut_label = 2131820553;
    public static int abc_menu_delete_shortcut_label = 2131820554;
    public static int abc_menu_enter_shortcut_label = 2131820555;
    public static int abc_menu_function_shortcut_label = 2131820556;
    public static int abc_menu_meta_shortcut_label = 2131820557;
    public static int abc_menu_shift_shortcut_label = 2131820558;
    public static int abc_menu_space_shortcut_label = 2131820559;
    public static int abc_menu_sym_shortcut_label = 2131820560;
    public static int abc_prepend_shortcut_label = 2131820561;
    public static int abc_search_hint = 2131820562;
    public static int abc_searchview_description_clear = 2131820563;
    public static int abc_searchview_description_query = 2131820564;
    public static int abc_searchview_description_search = 2131820565;
    public static int abc_searchview_description_submit = 2131820566;
    public static int abc_searchview_description_voice = 2131820567;
    public static int abc_shareactionprovider_share_with = 2131820568;
    public static int abc_shareactionprovider_share_with_application = 2131820569;
    public static int abc_toolbar_collapse_description = 2131820570;
    public static int androidx_startup = 2131820571;
    /**
     * The value 2131820572 is skipped here. An id therefore can't be worked out from a field's
     * position or from its neighbour's value, so each one must be copied exactly.
     */
    public static int appbar_scrolling_view_behavior = 2131820573;
    public static int bottom_sheet_behavior = 2131820574;
    public static int bottomsheet_action_collapse = 2131820575;
    public static int bottomsheet_action_expand = 2131820576;
    public static int bottomsheet_action_expand_halfway = 2131820577;
    public static int bottomsheet_drag_handle_clicked = 2131820578;
    public static int bottomsheet_drag_handle_content_description = 2131820579;
    public static int call_notification_answer_action = 2131820580;
    public static int call_notification_answer_video_action = 2131820581;
    public static int call_notification_decline_action = 2131820582;
    public static int call_notification_hang_up_action = 2131820583;
    public static int call_notification_incoming_text = 2131820584;
    public static int call_notification_ongoing_text = 2131820585;
    public static int call_notification_screening_text = 2131820586;
    public static int character_counter_content_description = 2131820587;
    public static int character_counter_overflowed_content_description = 2131820588;
    public static int character_counter_pattern = 2131820589;
    public static int clear_text_end_icon_content_description = 2131820590;
    /**
     * The value 2131820591 is skipped, and the run from here to common_signin_button_text_long
     * ends at 2131820609.
     */
    public static int common_google_play_services_enable_button = 2131820592;
    public static int common_google_play_services_enable_text = 2131820593;
    public static int common_google_play_services_enable_title = 2131820594;
    public static int common_google_play_services_install_button = 2131820595;
    public static int common_google_play_services_install_text = 2131820596;
    public static int common_google_play_services_install_title = 2131820597;
    public static int common_google_play_services_notification_channel_name = 2131820598;
    public static int common_google_play_services_notification_ticker = 2131820599;
    public static int common_google_play_services_unknown_issue = 2131820600;
    public static int common_google_play_services_unsupported_text = 2131820601;
    public static int common_google_play_services_update_button = 2131820602;
    public static int common_google_play_services_update_text = 2131820603;
    public static int common_google_play_services_update_title = 2131820604;
    public static int common_google_play_services_updating_text = 2131820605;
    public static int common_google_play_services_wear_update_text = 2131820606;
    public static int common_open_on_phone = 2131820607;
    public static int common_signin_button_text = 2131820608;
    public static int common_signin_button_text_long = 2131820609;
    /**
     * The values jump from 2131820609 to 2131820617, skipping seven numbers.
     */
    public static int error_a11y_label = 2131820617;
    public static int error_icon_content_description = 2131820618;
    public static int exposed_dropdown_menu_content_description = 2131820619;
    /**
     * The value 2131820620 is skipped between this field and the one above.
     */
    public static int fab_transformation_scrim_behavior = 2131820621;
    public static int fab_transformation_sheet_behavior = 2131820622;
    /**
     * The values jump from 2131820622 to 2131820630, and the next field then skips 2131820631 and
     * 2131820632.
     */
    public static int hide_bottom_view_on_scroll_behavior = 2131820630;
    public static int icon_content_description = 2131820633;
    public static int item_view_role_description = 2131820634;
    /**
     * The values jump from 2131820634 to 2131820655. From there they run without a break through
     * 2131820692 on material_timepicker_text_input_mode_description.
     */
    public static int m3_exceed_max_badge_text_suffix = 2131820655;
    public static int m3_ref_typeface_brand_medium = 2131820656;
    public static int m3_ref_typeface_brand_regular = 2131820657;
    public static int m3_ref_typeface_plain_medium = 2131820658;
    public static int m3_ref_typeface_plain_regular = 2131820659;
    public static int m3_sys_motion_easing_emphasized = 2131820660;
    public static int m3_sys_motion_easing_emphasized_accelerate = 2131820661;
    public static int m3_sys_motion_easing_emphasized_decelerate = 2131820662;
    public static int m3_sys_motion_easing_emphasized_path_data = 2131820663;
    public static int m3_sys_motion_easing_legacy = 2131820664;
    public static int m3_sys_motion_easing_legacy_accelerate = 2131820665;
    public static int m3_sys_motion_easing_legacy_decelerate = 2131820666;
    public static int m3_sys_motion_easing_linear = 2131820667;
    public static int m3_sys_motion_easing_standard = 2131820668;
    public static int m3_sys_motion_easing_standard_accelerate = 2131820669;
    public static int m3_sys_motion_easing_standard_decelerate = 2131820670;
    public static int material_clock_display_divider = 2131820671;
    public static int material_clock_toggle_content_description = 2131820672;
    public static int material_hour_24h_suffix = 2131820673;
    public static int material_hour_selection = 2131820674;
    public static int material_hour_suffix = 2131820675;
    public static int material_minute_selection = 2131820676;
    public static int material_minute_suffix = 2131820677;
    public static int material_motion_easing_accelerated = 2131820678;
    public static int material_motion_easing_decelerated = 2131820679;
    public static int material_motion_easing_emphasized = 2131820680;
    public static int material_motion_easing_linear = 2131820681;
    public static int material_motion_easing_standard = 2131820682;
    public static int material_slider_range_end = 2131820683;
    public static int material_slider_range_start = 2131820684;
    public static int material_slider_value = 2131820685;
    public static int material_timepicker_am = 2131820686;
    public static int material_timepicker_clock_mode_description = 2131820687;
    public static int material_timepicker_hour = 2131820688;
    public static int material_timepicker_minute = 2131820689;
    public static int material_timepicker_pm = 2131820690;
    public static int material_timepicker_select_time = 2131820691;
    public static int material_timepicker_text_input_mode_description = 2131820692;
    /**
     * The values 2131820693 to 2131820696 are skipped. The run from here is unbroken up to
     * 2131820758 on mtrl_timepicker_confirm.
     */
    public static int mtrl_badge_numberless_content_description = 2131820697;
    public static int mtrl_checkbox_button_icon_path_checked = 2131820698;
    public static int mtrl_checkbox_button_icon_path_group_name = 2131820699;
    public static int mtrl_checkbox_button_icon_path_indeterminate = 2131820700;
    public static int mtrl_checkbox_button_icon_path_name = 2131820701;
    public static int mtrl_checkbox_button_path_checked = 2131820702;
    public static int mtrl_checkbox_button_path_group_name = 2131820703;
    public static int mtrl_checkbox_button_path_name = 2131820704;
    public static int mtrl_checkbox_button_path_unchecked = 2131820705;
    public static int mtrl_checkbox_state_description_checked = 2131820706;
    public static int mtrl_checkbox_state_description_indeterminate = 2131820707;
    public static int mtrl_checkbox_state_description_unchecked = 2131820708;
    public static int mtrl_chip_close_icon_content_description = 2131820709;
    public static int mtrl_exceed_max_badge_number_content_description = 2131820710;
    public static int mtrl_exceed_max_badge_number_suffix = 2131820711;
    public static int mtrl_picker_a11y_next_month = 2131820712;
    public static int mtrl_picker_a11y_prev_month = 2131820713;
    public static int mtrl_picker_announce_current_range_selection = 2131820714;
    public static int mtrl_picker_announce_current_selection = 2131820715;
    public static int mtrl_picker_announce_current_selection_none = 2131820716;
    public static int mtrl_picker_cancel = 2131820717;
    public static int mtrl_picker_confirm = 2131820718;
    public static int mtrl_picker_date_header_selected = 2131820719;
    public static int mtrl_picker_date_header_title = 2131820720;
    public static int mtrl_picker_date_header_unselected = 2131820721;
    public static int mtrl_picker_day_of_week_column_header = 2131820722;
    public static int mtrl_picker_end_date_description = 2131820723;
    public static int mtrl_picker_invalid_format = 2131820724;
    public static int mtrl_picker_invalid_format_example = 2131820725;
    public static int mtrl_picker_invalid_format_use = 2131820726;
    public static int mtrl_picker_invalid_range = 2131820727;
    public static int mtrl_picker_navigate_to_current_year_description = 2131820728;
    public static int mtrl_picker_navigate_to_year_description = 2131820729;
    public static int mtrl_picker_out_of_range = 2131820730;
    public static int mtrl_picker_range_header_only_end_selected = 2131820731;
    public static int mtrl_picker_range_header_only_start_selected = 2131820732;
    public static int mtrl_picker_range_header_selected = 2131820733;
    public static int mtrl_picker_range_header_title = 2131820734;
    public static int mtrl_picker_range_header_unselected = 2131820735;
    public static int mtrl_picker_save = 2131820736;
    public static int mtrl_picker_start_date_description = 2131820737;
    public static int mtrl_picker_text_input_date_hint = 2131820738;
    public static int mtrl_picker_text_input_date_range_end_hint = 2131820739;
    public static int mtrl_picker_text_input_date_range_start_hint = 2131820740;
    public static int mtrl_picker_text_input_day_abbr = 2131820741;
    public static int mtrl_picker_text_input_month_abbr = 2131820742;
    public static int mtrl_picker_text_input_year_abbr = 2131820743;
    public static int mtrl_picker_today_description = 2131820744;
    public static int mtrl_picker_toggle_to_calendar_input_mode = 2131820745;
    public static int mtrl_picker_toggle_to_day_selection = 2131820746;
    public static int mtrl_picker_toggle_to_text_input_mode = 2131820747;
    public static int mtrl_picker_toggle_to_year_selection = 2131820748;
    public static int mtrl_switch_thumb_group_name = 2131820749;
    public static int mtrl_switch_thumb_path_checked = 2131820750;
    public static int mtrl_switch_thumb_path_morphing = 2131820751;
    public static int mtrl_switch_thumb_path_name = 2131820752;
    public static int mtrl_switch_thumb_path_pressed = 2131820753;
    public static int mtrl_switch_thumb_path_unchecked = 2131820754;
    public static int mtrl_switch_track_decoration_path = 2131820755;
    public static int mtrl_switch_track_path = 2131820756;
    public static int mtrl_timepicker_cancel = 2131820757;
    public static int mtrl_timepicker_confirm = 2131820758;
    /**
     * This is the largest jump in the table, from 2131820758 to 2131820804, which skips 45 values
     * before the nnl_ group.
     */
    public static int nnl_asmsdk_click_to_authorize = 2131820804;
    public static int nnl_asmsdk_click_to_decline = 2131820805;
    /**
     * The values 2131820806 to 2131820812 are skipped. From here the run is unbroken through
     * 2131820830 on nnl_dialog_reg_title.
     */
    public static int nnl_common_app_name = 2131820813;
    public static int nnl_common_please_wait = 2131820814;
    public static int nnl_common_try_hybrid = 2131820815;
    public static int nnl_common_try_hybrid_description = 2131820816;
    public static int nnl_common_try_hybrid_sub_description = 2131820817;
    public static int nnl_common_try_passwordless = 2131820818;
    public static int nnl_common_try_passwordless_description = 2131820819;
    public static int nnl_common_try_passwordless_sub_description = 2131820820;
    public static int nnl_common_uaf_modality_biometric = 2131820821;
    public static int nnl_common_uaf_modality_device = 2131820822;
    public static int nnl_common_uaf_modality_location = 2131820823;
    public static int nnl_common_uaf_modality_pattern = 2131820824;
    public static int nnl_common_uaf_modality_pin = 2131820825;
    public static int nnl_common_uaf_modality_presence = 2131820826;
    public static int nnl_common_uaf_modality_screenLock = 2131820827;
    public static int nnl_cross_platform_auth_description = 2131820828;
    public static int nnl_dialog_auth_title = 2131820829;
    public static int nnl_dialog_reg_title = 2131820830;
    /**
     * The values 2131820831 to 2131820834 are skipped, and the next field skips 2131820836 to
     * 2131820841.
     */
    public static int nnl_google_project_number = 2131820835;
    public static int nnl_platform_auth_description = 2131820842;
    /**
     * The values 2131820843 to 2131820886 are skipped. The next five fields then run without a
     * break up to 2131820892.
     */
    public static int nnl_transaction_title = 2131820887;
    public static int password_toggle_content_description = 2131820888;
    public static int path_password_eye = 2131820889;
    public static int path_password_eye_mask_strike_through = 2131820890;
    public static int path_password_eye_mask_visible = 2131820891;
    public static int path_password_strike_through = 2131820892;
    /**
     * The values 2131820893 to 2131820896 are skipped.
     */
    public static int search_menu_title = 2131820897;
    public static int searchbar_scrolling_view_behavior = 2131820898;
    public static int searchview_clear_text_content_description = 2131820899;
    public static int searchview_navigation_content_description = 2131820900;
    /**
     * The values 2131820901 to 2131820906 are skipped.
     */
    public static int side_sheet_accessibility_pane_title = 2131820907;
    public static int side_sheet_behavior = 2131820908;
    /**
     * This is the last and largest value. Every value in the table rises strictly, so all are
     * distinct and an id matches at most one field here.
     */
    public static int status_bar_notification_info_overflow = 2131820909;
}
