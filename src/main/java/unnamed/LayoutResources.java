package unnamed;

/**
 * Layout resource ids as fields.
 */
public abstract class LayoutResources {
    public static int self_wifi_calling_activity = R.layout.self_wifi_calling_activity;
}
