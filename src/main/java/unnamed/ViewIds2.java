/*
 * Holds twelve view ids copied from R.id into static fields.
 */
package unnamed;

/** View ids of the RDD screens, read from the generated R class. */
public abstract class ViewIds2 {
    /**
     * The copy is made once, at class initialization; because the fields are not final,
     * reassigning one does not affect R.id or the layouts that use the id.
     */
    public static int btn_left = R.id.btn_left;
    public static int btn_right = R.id.btn_right;
    public static int buttonok = R.id.buttonok;
    public static int footerBtnContainer = R.id.footerBtnContainer;
    public static int guidedNavTitle = R.id.guidedNavTitle;
    public static int pdfailText = R.id.pdfailText;
    public static int pdfailTextHeader = R.id.pdfailTextHeader;
    public static int pdfailTitle = R.id.pdfailTitle;
    public static int pdloadingProgressbar = R.id.pdloadingProgressbar;
    public static int pdloadingTextHeader = R.id.pdloadingTextHeader;
    public static int pdsuccessTextHeader = R.id.pdsuccessTextHeader;
    public static int tbTitle = R.id.tbTitle;
}
