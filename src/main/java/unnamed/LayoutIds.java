package unnamed;

/**
 * Layout resource ids as fields.
 */
public abstract class LayoutIds {
    public static int lc_message_dialog = R.layout.lc_message_dialog;
}
