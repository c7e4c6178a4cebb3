package unnamed;

/** Drawable ids of the AVS part. */
public abstract class DrawableIds2 {
    public static int ic_stat_4udi3l = R.drawable.ic_stat_4udi3l;
}
