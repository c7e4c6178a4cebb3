package unnamed;

/** String resource ids of the app, read from the generated R class. */
public abstract class StringResources {
    public static int mvd_fg_notif_text = R.string.mvd_fg_notif_text;
    public static int notification_channel_description = R.string.notification_channel_description;
}
