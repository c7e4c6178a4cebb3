/*
 * Holds integer IDs for the sign-in button's images as public static fields. They are not final,
 * so other code can reassign them. For icon and text buttons, each dark and light style has a
 * base, focused, normal and normal-background entry, and each button type also has one disabled
 * entry. The values mostly run one after another, with a gap before the last two.
 */
package unnamed;

/** Class containing resource IDs needed by the sign-in button. */
public abstract class SignInDrawableIds {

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

    /**
     * These two entries sit apart from the button sets, at values that do not follow on from the
     * text-light group.
     */
    public static int googleg_disabled_color_18 = 2131165339;
    public static int googleg_standard_color_18 = 2131165340;

}
