/*
 * Holds the colour resource ids for a round-rect button's background, border and text in its
 * default, disabled and focused states, each copied from the generated R class when this class is
 * first loaded.
 */
package unnamed;

/** Color resource ids of the RDD buttons, read from the generated R class. */
public abstract class Colors {
    /**
     * The fields are static but not final, so any code may reassign them; a new value changes the
     * id that every later reader uses, not R itself.
     */
    public static int round_rect_btn_bg_color_default = R.color.round_rect_btn_bg_color_default;
    public static int round_rect_btn_bg_color_disabled = R.color.round_rect_btn_bg_color_disabled;
    public static int round_rect_btn_bg_color_focused = R.color.round_rect_btn_bg_color_focused;
    public static int round_rect_btn_border_color_default = R.color.round_rect_btn_border_color_default;
    public static int round_rect_btn_border_color_disabled = R.color.round_rect_btn_border_color_disabled;
    public static int round_rect_btn_border_color_focused = R.color.round_rect_btn_border_color_focused;
    public static int round_rect_btn_text_color_default = R.color.round_rect_btn_text_color_default;
    public static int round_rect_btn_text_color_disabled = R.color.round_rect_btn_text_color_disabled;
    public static int round_rect_btn_text_color_focused = R.color.round_rect_btn_text_color_focused;
    public static int round_rect_btn_text_color_normal_disabled = R.color.round_rect_btn_text_color_normal_disabled;
}
