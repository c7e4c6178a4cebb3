package unnamed;

/**
 * Constants of the single-SKU carrier-app download flow: its log tag and the values of the Reason
 * extra of com.pelvatix.mips.START_VZW_APPS_DOWNLOAD (compared ignoring case).
 */
public abstract class AppConstants {
    public static final String TAG = "MVS_SKU";

    /** First, second and third download stage of the setup: each downloads the profile and its apps. */
    public static final String REASON_FIRST = "FIRST";
    public static final String REASON_SECOND = "SECOND";
    public static final String REASON_THIRD = "THIRD";
    /** The device is an Android-for-Work (device owner) device: only the apps the profile allows there. */
    public static final String REASON_AFW = "AFW";
    /** A self-update trigger: the profile download is recorded as SU_TRIGGER. */
    public static final String REASON_SU_TRIGGER = "SU_TRIGGER";
}
