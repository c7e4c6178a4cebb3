package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.receiver.MVSSilentUpgradeAlarmReceiver;

/**
 * The silent MVS upgrade on power connection: while an upgrade is pending (an FCM campaign) it runs
 * the upgrade connection now; if the upgrade is still pending it sets the alarm for the campaign's
 * end (MVSSilentUpgradeAlarmReceiver), which upgrades even off the charger after two failed downloads.
 */
public class SilentUpgradeWorker {
    public void process(Context context, Intent intent) {
        if (TimeUtils.getUpgradeFlag(context)) {
            Logger.info(AppConstants.TAG, "No MVS upgrade pending");
            return;
        }
        new ProfileDownloadWorker().process(context, new Intent());
        long end = TimeUtils.getNextAlarm(context);
        if (!TimeUtils.getUpgradeFlag(context) && end > System.currentTimeMillis()) {
            Intent alarm = new Intent(context, MVSSilentUpgradeAlarmReceiver.class)
                    .putExtra("isFailed2Times", TimeUtils.getRetryTime(context) >= 2);
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarm,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, end, pending);
            Logger.info(AppConstants.TAG, "Silent upgrade alarm set for " + end);
        }
    }
}
