/*
 * Exposes seven string resource ids of the generated R class as static fields, each copied from R
 * when this class is initialized, so callers can refer to them through this class.
 */
package unnamed;

/** String ids of the RDD screens, read from the generated R class. */
public abstract class StringRes {
    public static int pdcannotconnect_airplanemode_on = R.string.pdcannotconnect_airplanemode_on;
    public static int pdcannotconnect_mobiledata_off = R.string.pdcannotconnect_mobiledata_off;
    public static int pdcannotconnect_notglobal_mode = R.string.pdcannotconnect_notglobal_mode;
    public static int pdcannotconnect_notincall = R.string.pdcannotconnect_notincall;
    public static int pdwelcometomyverizondiagnostics_self = R.string.pdwelcometomyverizondiagnostics_self;
    public static int tb_message_1 = R.string.tb_message_1;
    public static int tb_message_1_alt = R.string.tb_message_1_alt;
}
