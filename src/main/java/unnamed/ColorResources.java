package unnamed;

/** Color resource ids of the app, read from the generated R class. */
public abstract class ColorResources {
    public static int black = R.color.black;
}
