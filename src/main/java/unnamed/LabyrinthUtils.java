package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cybemex.hss.myverizon.rdd.labyrinth.LabyrinthConnectityChangeReceiver;

import java.util.Calendar;

/**
 * Helpers of the Labyrinth collection and the daily uploads that sample devices by MDN: a device
 * uploads on the days where its MDN's number and the day of the year agree modulo the server's day
 * modulus.
 */
public abstract class LabyrinthUtils {
    public static final String NO_SIGNAL_ALARM = "com.pelvatix.mips.services.NO_SIGNAL_ALARM";
    /** How long after a loss of signal the no-signal check runs. */
    public static final long NO_SIGNAL_DELAY = 15 * 60 * 1000L;

    /** Ten or more digits, not all zeros. */
    public static boolean isValidMdn(String mdn) {
        return mdn != null && mdn.matches("\\d{10,}") && !mdn.matches("0+");
    }

    /** The MDN's last four digits as a number. */
    public static int getModNumber(String mdn) {
        return Integer.parseInt(mdn.substring(mdn.length() - 4));
    }

    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public static String getAppVersion(Context context) {
        return ConnectivityUtils.getAppVersion(context, context.getPackageName());
    }

    /** A new network event comes before the upload job that was waiting: that job is dropped. */
    public static void cancelPendingUploads(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(13011);
    }

    /** The network the phone is registered on is in the USA. */
    public static boolean isDeviceInsideUsa(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return "us".equalsIgnoreCase(telephonyManager.getNetworkCountryIso());
    }

    /** Signal is back: the pending no-signal check is cancelled. */
    public static void onNetworkConnected(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(noSignalIntent(context));
        LabyrinthPreferences.setNoSignalAlarmTime(context, 0L);
    }

    /**
     * Signal is lost: unless a check is already pending (alarmTime still ahead), the collection
     * looks again after NO_SIGNAL_DELAY, through the NO_SIGNAL_ALARM broadcast.
     */
    public static void scheduleNoSignalCheck(Context context, long alarmTime) {
        long now = System.currentTimeMillis();
        if (alarmTime > now) {
            return;
        }
        long time = now + NO_SIGNAL_DELAY;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, time, noSignalIntent(context));
        LabyrinthPreferences.setNoSignalAlarmTime(context, time);
    }

    static PendingIntent noSignalIntent(Context context) {
        Intent intent = new Intent(NO_SIGNAL_ALARM).setClass(context, LabyrinthConnectityChangeReceiver.class);
        return PendingIntent.getBroadcast(context, 91, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** Collection is switched off: the next upload tells the server so. */
    public static void onCollectionDisabled(Context context) {
        LabyrinthPreferences.setDisabledFlag(context, 1);
    }
}
