package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Concession-line helpers of the account receivers: start the validation, tell a new SIM from the
 * one seen last, and start over for a new SIM.
 */
public abstract class AccountHelper {
    public static final Impl instance = new Impl();

    public static final class Impl {
        static final String SIM_KEY = "concession_sim_id";

        public void onAccountDetailAction(Context context) {
            ConcessionAlarmManager.instance.startAlarm(context, false);
        }

        /** True when the SIM (its IMSI) is the one seen last or the first one seen; remembers a readable IMSI. */
        public boolean isSameSim(Context context) {
            String current = SubscriberInfo.getSubscriberId(context);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String last = preferences.getString(SIM_KEY, null);
            if (current != null) {
                preferences.edit().putString(SIM_KEY, current).apply();
            }
            return last == null || last.equals(current);
        }

        /** Forgets the retries made for the old SIM and validates the new one. */
        public void resetConcession(Context context) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(context.getString(ConcessionResources.mvs_concession_alarm_retry_count), 0).apply();
            ConcessionAlarmManager.instance.cancelAlarm(context);
            ConcessionAlarmManager.instance.startAlarm(context, false);
        }
    }
}
