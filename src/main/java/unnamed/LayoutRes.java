/*
 * Copies the RDD screens' layout ids from R.layout into static fields when the class initializes.
 * Inflating one of these fields has the same effect as using R.layout directly.
 */
package unnamed;

/** Layout ids of the RDD screens, read from the generated R class. */
public abstract class LayoutRes {
    /**
     * Each field carries its layout's name, so renaming a layout file means renaming its field
     * here too.
     */
    public static int activity_rdddata_usage = R.layout.activity_rdddata_usage;
    public static int guidednav_activity = R.layout.guidednav_activity;
    public static int locationrequest = R.layout.locationrequest;
    public static int pdcancelled = R.layout.pdcancelled;
    public static int pddatausage = R.layout.pddatausage;
    public static int pdfail = R.layout.pdfail;
    public static int pdloading = R.layout.pdloading;
    public static int pdsuccess = R.layout.pdsuccess;
    public static int pdwelcome = R.layout.pdwelcome;
    public static int rddtransparent = R.layout.rddtransparent;
    public static int talkback_popup_1 = R.layout.talkback_popup_1;
}
