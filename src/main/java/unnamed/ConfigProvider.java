package unnamed;

import android.telephony.TelephonyManager;

/** What an SPC authentication needs from its caller: the SIM's TelephonyManager and its rate-limit key (subscription id). */
public interface ConfigProvider {
    int getRateLimitKey();

    TelephonyManager getTelephonyManager();
}
