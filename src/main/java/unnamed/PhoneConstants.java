package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Server addresses and dial codes of the remote device diagnostics (RDD). The URLs are plain static
 * fields so that a build, the start or a test can point them at another server.
 */
public abstract class PhoneConstants {
    /** The #DIAG dial code ("#3424") that opens the diagnostic screens. */
    public static String POUND_CODE = "#3424";
    /** The same code as dialled for diagnostics; registration does not react to it. */
    public static String DIAG_NUMBER = POUND_CODE;

    // Registration: the job tries one at random, then the other.
    public static String primaryRegistrationUrl = "https://rdd1.carrier.example/rdd/register";
    public static String secondaryRegistrationUrl = "https://rdd2.carrier.example/rdd/register";

    // Status reports, by the site ("e" or "w") that the wake-up message names.
    public static String reportUrlSiteE = "https://rdd1.carrier.example/rdd/report";
    public static String reportUrlSiteW = "https://rdd2.carrier.example/rdd/report";

    /** The live-session (dashboard) server, used until the server gives another one. */
    public static String dashboardUrl = "https://rdd1.carrier.example:8443/rdd/session";

    // Collection uploads (Advanced Calling, Labyrinth, Wi-Fi data).
    public static String UPLOAD_URL = "https://rdd1.carrier.example/rdd/upload";
    public static String UPLOAD_URL_BACKUP = "https://rdd2.carrier.example/rdd/upload";
    public static String PRIMARY_URL = UPLOAD_URL;
    public static String BACKUP_URL = UPLOAD_URL_BACKUP;
    public static String primaryUrl = UPLOAD_URL;
    public static String fallbackUrl = UPLOAD_URL_BACKUP;

    /** Settings tracked when the system gives no list of its own. */
    public static ArrayList<String> DEFAULT_SUPPORTED_KEYS = new ArrayList<String>(Arrays.asList(
            "vowifi_allowed", "volte_allow_provisioning", "ca_bands_supported", "ca_bands_enabled",
            "ca_bands_requested", "wifi_ip_addresses", "doze_enabled", "volume_music_speaker",
            "volume_notification_speaker", "volume_system_speaker", "volume_alarm_speaker",
            "volume_bluetooth_sco", "software_version", "sys_update_available_timestamp",
            "sys_update_downloaded_timestamp", "last_sys_update_timestamp", "security_software_version",
            "ims_reg_status", "prl_version", "phone_software_status", "hardware_version"));

    /**
     * True when the servers are reached over the ordinary connection instead of the carrier's app
     * APN (a device without the APN, or a test server).
     */
    public static boolean apnBypassed = false;

    public static boolean isApnBypassed() {
        return apnBypassed;
    }

    /** The connection to the session server needs no APN to be brought up first. */
    public static boolean isApnReady() {
        return apnBypassed;
    }
}
