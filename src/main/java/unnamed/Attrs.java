package unnamed;

/** Attribute ids of the RDD views, read from the generated R class. */
public abstract class Attrs {
    public static int roundRectButtonStyle = R.attr.roundRectButtonStyle;
}
