package unnamed;

/** Style ids of the RDD views, read from the generated R class. */
public abstract class Styles {
    public static int RoundRectButtonStyleLarge = R.style.RoundRectButtonStyleLarge;
    public static int Theme_AppCompat_Light_Dialog_Alert = R.style.Theme_AppCompat_Light_Dialog_Alert;
}
