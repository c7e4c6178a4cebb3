/*
 * Holds a flat table of named integer drawable identifiers as static int fields, which other code
 * reads through the class name. There are no methods and no logic beyond field initialization. The
 * numbered fields are listed in ascending name order, and their literal values rise with them,
 * mostly one apart. Every literal in the table is distinct, so each numbered name maps to its own
 * value. The last three fields take their values from R.drawable when the class is initialized
 * instead of from literals.
 */
package unnamed;

/**
 * Declared abstract, so code cannot create an instance with new DrawableIds(); the class serves
 * only as a holder for its static fields.
 */
public abstract class DrawableIds {
    /**
     * This is the first and smallest value in the table; from here through abc_vector_test each
     * entry is exactly one more than the one before, so these 79 names cover 2131165224 to
     * 2131165302.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131165224;
    public static int abc_action_bar_item_background_material = 2131165225;
    public static int abc_btn_borderless_material = 2131165226;
    public static int abc_btn_check_material = 2131165227;
    public static int abc_btn_check_material_anim = 2131165228;
    public static int abc_btn_check_to_on_mtrl_000 = 2131165229;
    public static int abc_btn_check_to_on_mtrl_015 = 2131165230;
    public static int abc_btn_colored_material = 2131165231;
    public static int abc_btn_default_mtrl_shape = 2131165232;
    public static int abc_btn_radio_material = 2131165233;
    public static int abc_btn_radio_material_anim = 2131165234;
    public static int abc_btn_radio_to_on_mtrl_000 = 2131165235;
    public static int abc_btn_radio_to_on_mtrl_015 = 2131165236;
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131165237;
    public static int abc_btn_switch_to_on_mtrl_00012 = 2131165238;
    public static int abc_cab_background_internal_bg = 2131165239;
    public static int abc_cab_background_top_material = 2131165240;
    public static int abc_cab_background_top_mtrl_alpha = 2131165241;
    public static int abc_control_background_material = 2131165242;
    public static int abc_dialog_material_background = 2131165243;
    public static int abc_edit_text_material = 2131165244;
    public static int abc_ic_ab_back_material = 2131165245;
    public static int abc_ic_arrow_drop_right_black_24dp = 2131165246;
    public static int abc_ic_clear_material = 2131165247;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2131165248;
    public static int abc_ic_go_search_api_material = 2131165249;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131165250;
    public static int abc_ic_menu_cut_mtrl_alpha = 2131165251;
    public static int abc_ic_menu_overflow_material = 2131165252;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131165253;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2131165254;
    public static int abc_ic_menu_share_mtrl_alpha = 2131165255;
    public static int abc_ic_search_api_material = 2131165256;
    public static int abc_ic_voice_search_api_material = 2131165257;
    public static int abc_item_background_holo_dark = 2131165258;
    public static int abc_item_background_holo_light = 2131165259;
    public static int abc_list_divider_material = 2131165260;
    public static int abc_list_divider_mtrl_alpha = 2131165261;
    public static int abc_list_focused_holo = 2131165262;
    public static int abc_list_longpressed_holo = 2131165263;
    public static int abc_list_pressed_holo_dark = 2131165264;
    public static int abc_list_pressed_holo_light = 2131165265;
    public static int abc_list_selector_background_transition_holo_dark = 2131165266;
    public static int abc_list_selector_background_transition_holo_light = 2131165267;
    public static int abc_list_selector_disabled_holo_dark = 2131165268;
    public static int abc_list_selector_disabled_holo_light = 2131165269;
    public static int abc_list_selector_holo_dark = 2131165270;
    public static int abc_list_selector_holo_light = 2131165271;
    public static int abc_menu_hardkey_panel_mtrl_mult = 2131165272;
    public static int abc_popup_background_mtrl_mult = 2131165273;
    public static int abc_ratingbar_indicator_material = 2131165274;
    public static int abc_ratingbar_material = 2131165275;
    public static int abc_ratingbar_small_material = 2131165276;
    public static int abc_scrubber_control_off_mtrl_alpha = 2131165277;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131165278;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131165279;
    public static int abc_scrubber_primary_mtrl_alpha = 2131165280;
    public static int abc_scrubber_track_mtrl_alpha = 2131165281;
    public static int abc_seekbar_thumb_material = 2131165282;
    public static int abc_seekbar_tick_mark_material = 2131165283;
    public static int abc_seekbar_track_material = 2131165284;
    public static int abc_spinner_mtrl_am_alpha = 2131165285;
    public static int abc_spinner_textfield_background_material = 2131165286;
    public static int abc_star_black_48dp = 2131165287;
    public static int abc_star_half_black_48dp = 2131165288;
    public static int abc_switch_thumb_material = 2131165289;
    public static int abc_switch_track_mtrl_alpha = 2131165290;
    public static int abc_tab_indicator_material = 2131165291;
    public static int abc_tab_indicator_mtrl_alpha = 2131165292;
    public static int abc_text_cursor_material = 2131165293;
    public static int abc_text_select_handle_left_mtrl = 2131165294;
    public static int abc_text_select_handle_middle_mtrl = 2131165295;
    public static int abc_text_select_handle_right_mtrl = 2131165296;
    public static int abc_textfield_activated_mtrl_alpha = 2131165297;
    public static int abc_textfield_default_mtrl_alpha = 2131165298;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131165299;
    public static int abc_textfield_search_default_mtrl_alpha = 2131165300;
    public static int abc_textfield_search_material = 2131165301;
    public static int abc_vector_test = 2131165302;
    /**
     * The run of consecutive values breaks here: abc_vector_test holds 2131165302 and this entry
     * holds 2131165304, so no field in this table holds 2131165303.
     */
    public static int avd_hide_password = 2131165304;
    public static int avd_show_password = 2131165305;
    /**
     * Another break: avd_show_password holds 2131165305 and this entry holds 2131165307; from here
     * through ic_search_black_24 the values again rise by one per entry.
     */
    public static int btn_checkbox_checked_mtrl = 2131165307;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165308;
    public static int btn_checkbox_unchecked_mtrl = 2131165309;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165310;
    public static int btn_radio_off_mtrl = 2131165311;
    public static int btn_radio_off_to_on_mtrl_animation = 2131165312;
    public static int btn_radio_on_mtrl = 2131165313;
    public static int btn_radio_on_to_off_mtrl_animation = 2131165314;
    /**
     * The entries sharing the common_ prefix form one contiguous block of 19 values, from
     * 2131165315 to 2131165333, and sort before design_ by name just as their values sort before
     * 2131165334.
     */
    public static int common_full_open_on_phone = 2131165315;
    public static int common_google_signin_btn_icon_dark = 2131165316;
    public static int common_google_signin_btn_icon_dark_focused = 2131165317;
    public static int common_google_signin_btn_icon_dark_normal = 2131165318;
    public static int common_google_signin_btn_icon_dark_normal_background = 2131165319;
    public static int common_google_signin_btn_icon_disabled = 2131165320;
    public static int common_google_signin_btn_icon_light = 2131165321;
    public static int common_google_signin_btn_icon_light_focused = 2131165322;
    public static int common_google_signin_btn_icon_light_normal = 2131165323;
    public static int common_google_signin_btn_icon_light_normal_background = 2131165324;
    public static int common_google_signin_btn_text_dark = 2131165325;
    public static int common_google_signin_btn_text_dark_focused = 2131165326;
    public static int common_google_signin_btn_text_dark_normal = 2131165327;
    public static int common_google_signin_btn_text_dark_normal_background = 2131165328;
    public static int common_google_signin_btn_text_disabled = 2131165329;
    public static int common_google_signin_btn_text_light = 2131165330;
    public static int common_google_signin_btn_text_light_focused = 2131165331;
    public static int common_google_signin_btn_text_light_normal = 2131165332;
    public static int common_google_signin_btn_text_light_normal_background = 2131165333;
    public static int design_fab_background = 2131165334;
    public static int design_ic_visibility = 2131165335;
    public static int design_ic_visibility_off = 2131165336;
    public static int design_password_eye = 2131165337;
    public static int design_snackbar_background = 2131165338;
    public static int googleg_disabled_color_18 = 2131165339;
    public static int googleg_standard_color_18 = 2131165340;
    /**
     * The ic_ entries take the 18 values from 2131165341 to 2131165358, ordered by name, so
     * ic_call_answer_low comes after ic_call_answer and one value above it.
     */
    public static int ic_arrow_back_black_24 = 2131165341;
    public static int ic_call_answer = 2131165342;
    public static int ic_call_answer_low = 2131165343;
    public static int ic_call_answer_video = 2131165344;
    public static int ic_call_answer_video_low = 2131165345;
    public static int ic_call_decline = 2131165346;
    public static int ic_call_decline_low = 2131165347;
    public static int ic_clear_black_24 = 2131165348;
    public static int ic_clock_black_24dp = 2131165349;
    public static int ic_keyboard_black_24dp = 2131165350;
    public static int ic_m3_chip_check = 2131165351;
    public static int ic_m3_chip_checked_circle = 2131165352;
    public static int ic_m3_chip_close = 2131165353;
    public static int ic_mtrl_checked_circle = 2131165354;
    public static int ic_mtrl_chip_checked_black = 2131165355;
    public static int ic_mtrl_chip_checked_circle = 2131165356;
    public static int ic_mtrl_chip_close_circle = 2131165357;
    public static int ic_search_black_24 = 2131165358;
    /**
     * Values jump by three here, from 2131165358 to 2131165361, and then by seven to
     * m3_avd_hide_password at 2131165368; no field holds the values in between.
     */
    public static int indeterminate_static = 2131165361;
    /**
     * From this entry through mtrl_tabs_default_indicator, the 58 values run without a gap from
     * 2131165368 to 2131165425.
     */
    public static int m3_avd_hide_password = 2131165368;
    public static int m3_avd_show_password = 2131165369;
    public static int m3_bottom_sheet_drag_handle = 2131165370;
    public static int m3_password_eye = 2131165371;
    public static int m3_popupmenu_background_overlay = 2131165372;
    public static int m3_radiobutton_ripple = 2131165373;
    public static int m3_selection_control_ripple = 2131165374;
    public static int m3_tabs_background = 2131165375;
    public static int m3_tabs_line_indicator = 2131165376;
    public static int m3_tabs_rounded_line_indicator = 2131165377;
    public static int m3_tabs_transparent_background = 2131165378;
    public static int material_cursor_drawable = 2131165379;
    public static int material_ic_calendar_black_24dp = 2131165380;
    public static int material_ic_clear_black_24dp = 2131165381;
    public static int material_ic_edit_black_24dp = 2131165382;
    public static int material_ic_keyboard_arrow_left_black_24dp = 2131165383;
    public static int material_ic_keyboard_arrow_next_black_24dp = 2131165384;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 2131165385;
    public static int material_ic_keyboard_arrow_right_black_24dp = 2131165386;
    public static int material_ic_menu_arrow_down_black_24dp = 2131165387;
    public static int material_ic_menu_arrow_up_black_24dp = 2131165388;
    public static int mtrl_bottomsheet_drag_handle = 2131165389;
    public static int mtrl_checkbox_button = 2131165390;
    /**
     * Because the order is by full name, mtrl_checkbox_button_checked_unchecked sorts before
     * mtrl_checkbox_button_icon, and the values follow that order: 2131165391 here and 2131165392
     * on the next line.
     */
    public static int mtrl_checkbox_button_checked_unchecked = 2131165391;
    public static int mtrl_checkbox_button_icon = 2131165392;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 2131165393;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 2131165394;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 2131165395;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165396;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 2131165397;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165398;
    public static int mtrl_checkbox_button_unchecked_checked = 2131165399;
    public static int mtrl_dialog_background = 2131165400;
    public static int mtrl_dropdown_arrow = 2131165401;
    public static int mtrl_ic_arrow_drop_down = 2131165402;
    public static int mtrl_ic_arrow_drop_up = 2131165403;
    public static int mtrl_ic_cancel = 2131165404;
    public static int mtrl_ic_check_mark = 2131165405;
    public static int mtrl_ic_checkbox_checked = 2131165406;
    public static int mtrl_ic_checkbox_unchecked = 2131165407;
    public static int mtrl_ic_error = 2131165408;
    public static int mtrl_ic_indeterminate = 2131165409;
    public static int mtrl_navigation_bar_item_background = 2131165410;
    public static int mtrl_popupmenu_background = 2131165411;
    public static int mtrl_popupmenu_background_overlay = 2131165412;
    /**
     * The ten mtrl_switch_thumb entries hold 2131165413 to 2131165422, again in name order, so the
     * _checked_pressed variant sits one above _checked.
     */
    public static int mtrl_switch_thumb = 2131165413;
    public static int mtrl_switch_thumb_checked = 2131165414;
    public static int mtrl_switch_thumb_checked_pressed = 2131165415;
    public static int mtrl_switch_thumb_checked_unchecked = 2131165416;
    public static int mtrl_switch_thumb_pressed = 2131165417;
    public static int mtrl_switch_thumb_pressed_checked = 2131165418;
    public static int mtrl_switch_thumb_pressed_unchecked = 2131165419;
    public static int mtrl_switch_thumb_unchecked = 2131165420;
    public static int mtrl_switch_thumb_unchecked_checked = 2131165421;
    public static int mtrl_switch_thumb_unchecked_pressed = 2131165422;
    public static int mtrl_switch_track = 2131165423;
    public static int mtrl_switch_track_decoration = 2131165424;
    public static int mtrl_tabs_default_indicator = 2131165425;
    /**
     * The gaps widen in this stretch: 2131165425 is followed by 2131165427, and the next two lines
     * jump to 2131165434 and then to 2131165439.
     */
    public static int navigation_empty_icon = 2131165427;
    public static int nnl_asm_launcher_icon = 2131165434;
    public static int nnl_asmsdk_decline_btn_shape = 2131165439;
    /**
     * From here through nnl_light_gray_background, the seven values run one apart from 2131165440
     * to 2131165446.
     */
    public static int nnl_border_background = 2131165440;
    public static int nnl_button_background = 2131165441;
    public static int nnl_cancel_icon = 2131165442;
    public static int nnl_cancel_x_icon = 2131165443;
    public static int nnl_dark_gray_background = 2131165444;
    public static int nnl_dark_round_corner_background = 2131165445;
    public static int nnl_light_gray_background = 2131165446;
    /**
     * This entry skips 2131165447; similar single-value breaks follow at 2131165451 before
     * nnl_pale_gray_background and at 2131165455 before nnl_red_background.
     */
    public static int nnl_message_bar_background = 2131165448;
    public static int nnl_mfac_uaf_toast_shape = 2131165449;
    public static int nnl_next_arrow = 2131165450;
    public static int nnl_pale_gray_background = 2131165452;
    public static int nnl_passkey_icon = 2131165453;
    public static int nnl_passkey_icon_layout = 2131165454;
    public static int nnl_red_background = 2131165456;
    public static int nnl_round_corner_background = 2131165457;
    /**
     * The notification_ and notify_ entries form one consecutive run of 13 values, from 2131165458
     * to 2131165470, continuing directly from nnl_round_corner_background at 2131165457.
     */
    public static int notification_action_background = 2131165458;
    public static int notification_bg = 2131165459;
    public static int notification_bg_low = 2131165460;
    public static int notification_bg_low_normal = 2131165461;
    public static int notification_bg_low_pressed = 2131165462;
    public static int notification_bg_normal = 2131165463;
    public static int notification_bg_normal_pressed = 2131165464;
    public static int notification_icon_background = 2131165465;
    public static int notification_oversize_large_icon_bg = 2131165466;
    public static int notification_template_icon_bg = 2131165467;
    public static int notification_template_icon_low_bg = 2131165468;
    public static int notification_tile_bg = 2131165469;
    public static int notify_panel_notification_icon_bg = 2131165470;
    /**
     * After a gap of two, the last numbered entries run from 2131165473 to 2131165475, which is
     * the largest literal in the table.
     */
    public static int test_level_drawable = 2131165473;
    public static int tooltip_frame_dark = 2131165474;
    public static int tooltip_frame_light = 2131165475;

    // Drawables of the app's own notifications (not numbered in the table above).
    public static int ic_launcher_foreground = R.drawable.ic_launcher_foreground;
    /**
     * Unlike the numbered entries above, this value is not a literal. It is copied from the field
     * of the same name in R.drawable when DrawableIds is initialized, so it holds whatever that
     * field held at that moment.
     */
    public static int ic_launcher_background = R.drawable.ic_launcher_background;
    /**
     * This follows the same pattern as the two lines above; each of these names matches its source
     * field in R.drawable, so looking up either name gives the same value right after
     * initialization.
     */
    public static int wifi_calling_notification = R.drawable.wifi_calling_notification;
}
