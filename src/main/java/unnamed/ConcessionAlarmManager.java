package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.pelvatix.mips.services.account.receiver.ConcessionLineRetryReceiver;
import com.pelvatix.mips.services.account.worker.AccountValidationWorker;

/**
 * Starts the concession account validation (AccountValidationWorker) and, once WorkManager's
 * retries are used up, retries it by an alarm that sends CONCESSION_CHECK_SERVER_RETRY.
 */
public final class ConcessionAlarmManager {
    public static final ConcessionAlarmManager instance = new ConcessionAlarmManager();
    public static final String RETRY_ACTION = "com.pelvatix.mips.services.CONCESSION_CHECK_SERVER_RETRY";
    /** Time from a failed validation to the alarm's retry. */
    public static long retryIntervalMillis = 6 * AlarmManager.INTERVAL_HOUR;

    /** Kotlin's default-argument bridge: bit 2 of mask leaves isAlarmTask at its default, false. */
    public static void startAlarmDefault(ConcessionAlarmManager manager, Context context, boolean isAlarmTask, int mask, Object marker) {
        if ((mask & 2) != 0) {
            isAlarmTask = false;
        }
        manager.startAlarm(context, isAlarmTask);
    }

    /** Queues the validation work; isAlarmTask marks a run that the retry alarm started. */
    public void startAlarm(Context context, boolean isAlarmTask) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AccountValidationWorker.class)
                .setInputData(new Data.Builder().putBoolean("isAlarmTask", isAlarmTask).build())
                .addTag("AccountValidationWorker")
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("AccountValidationWorker", ExistingWorkPolicy.REPLACE, request);
    }

    /** Sets the retry alarm; a retry (isRetry) counts one more alarm try. */
    public void scheduleAlarm(Context context, boolean isRetry) {
        if (isRetry) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String key = context.getString(ConcessionResources.mvs_concession_alarm_retry_count);
            preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryIntervalMillis, retryIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(retryIntent(context));
    }

    static PendingIntent retryIntent(Context context) {
        Intent intent = new Intent(RETRY_ACTION).setClass(context, ConcessionLineRetryReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
