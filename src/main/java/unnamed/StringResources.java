package unnamed;

/** String resource ids of the app, read from the generated R class. */
public abstract class StringResources {
    public static int mvd_fg_notif_text = R.string.mvd_fg_notif_text;
    public static int notification_channel_description = R.string.notification_channel_description;
    public static int prov_lib_build_time = R.string.prov_lib_build_time;
    public static int eps_permission_rationale_msg = R.string.eps_permission_rationale_msg;
    public static int eps_permission_rationale_grant = R.string.eps_permission_rationale_grant;
    public static int eps_permission_rationale_deny = R.string.eps_permission_rationale_deny;
}
