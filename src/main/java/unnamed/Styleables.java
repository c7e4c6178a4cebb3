/*
 * Exposes the RoundRectButtonAttrs styleable of the generated R class: the attribute id array and
 * the index of each attribute within it, all copied when this class is initialized.
 */
package unnamed;

/** The RoundRectButton styleable of the generated R class. */
public abstract class Styleables {
    /**
     * Passed to obtainStyledAttributes; the returned TypedArray holds the attribute values in this
     * array's order.
     */
    public static int[] RoundRectButtonAttrs = R.styleable.RoundRectButtonAttrs;
    /**
     * Each index field picks its attribute's value out of that TypedArray, for example
     * getColor(RoundRectButtonAttrs_rrb_borderColor, fallback); an index matches only the array it
     * was generated with.
     */
    public static int RoundRectButtonAttrs_rrb_borderColor = R.styleable.RoundRectButtonAttrs_rrb_borderColor;
    public static int RoundRectButtonAttrs_rrb_borderColorDisabled = R.styleable.RoundRectButtonAttrs_rrb_borderColorDisabled;
    public static int RoundRectButtonAttrs_rrb_borderColorPressed = R.styleable.RoundRectButtonAttrs_rrb_borderColorPressed;
    public static int RoundRectButtonAttrs_rrb_borderWidth = R.styleable.RoundRectButtonAttrs_rrb_borderWidth;
    public static int RoundRectButtonAttrs_rrb_buttonState = R.styleable.RoundRectButtonAttrs_rrb_buttonState;
    public static int RoundRectButtonAttrs_rrb_defaultColor = R.styleable.RoundRectButtonAttrs_rrb_defaultColor;
    public static int RoundRectButtonAttrs_rrb_focusColor = R.styleable.RoundRectButtonAttrs_rrb_focusColor;
    public static int RoundRectButtonAttrs_rrb_fontName = R.styleable.RoundRectButtonAttrs_rrb_fontName;
    public static int RoundRectButtonAttrs_rrb_radius = R.styleable.RoundRectButtonAttrs_rrb_radius;
    public static int RoundRectButtonAttrs_rrb_saveEnabled = R.styleable.RoundRectButtonAttrs_rrb_saveEnabled;
    public static int RoundRectButtonAttrs_rrb_text = R.styleable.RoundRectButtonAttrs_rrb_text;
    public static int RoundRectButtonAttrs_rrb_textColor = R.styleable.RoundRectButtonAttrs_rrb_textColor;
    public static int RoundRectButtonAttrs_rrb_text_focusedColor = R.styleable.RoundRectButtonAttrs_rrb_text_focusedColor;
}
