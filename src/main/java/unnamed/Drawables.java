/*
 * Exposes the secured and left MVA drawables, each in landscape and portrait, as four constants
 * read from R.
 */
package unnamed;

/** Drawables that code holds by name. */
public abstract class Drawables {
    public static final int secured_mva_landscape = R.drawable.secured_mva_landscape;
    public static final int secured_mva_portrait = R.drawable.secured_mva_portrait;
    public static final int left_mva_landscape = R.drawable.left_mva_landscape;
    public static final int left_mva_portrait = R.drawable.left_mva_portrait;
}
