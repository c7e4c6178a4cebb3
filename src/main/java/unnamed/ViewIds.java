/*
 * Holds eleven view ids copied from R.id into static fields.
 */
package unnamed;

/**
 * View ids as fields.
 */
public abstract class ViewIds {
    /**
     * Each field takes its R.id value once, when the class is initialized; the fields are not
     * final, so an assignment changes only the copy here.
     */
    public static int button = R.id.button;
    public static int checkbox_disable = R.id.checkbox_disable;
    public static int btn_dismiss = R.id.btn_dismiss;
    public static int btn_activate = R.id.btn_activate;
    public static int pdwcMsg = R.id.pdwcMsg;
    public static int lc_messageBody = R.id.lc_messageBody;
    public static int lc_messageCode = R.id.lc_messageCode;
    public static int lc_messageDlgButton1 = R.id.lc_messageDlgButton1;
    public static int lc_messageDlgButton2 = R.id.lc_messageDlgButton2;
    public static int lc_messageTitle = R.id.lc_messageTitle;
    public static int lc_smallimg = R.id.lc_smallimg;
}
