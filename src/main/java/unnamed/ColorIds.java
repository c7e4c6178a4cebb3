package unnamed;

/**
 * Colour resource ids as fields.
 */
public abstract class ColorIds {
    public static int colorPrimary = R.color.colorPrimary;
}
