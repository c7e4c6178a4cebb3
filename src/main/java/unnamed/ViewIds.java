package unnamed;

/**
 * View ids as fields.
 */
public abstract class ViewIds {
    public static int button = R.id.button;
    public static int checkbox_disable = R.id.checkbox_disable;
    public static int btn_dismiss = R.id.btn_dismiss;
    public static int btn_activate = R.id.btn_activate;
    public static int pdwcMsg = R.id.pdwcMsg;
}
