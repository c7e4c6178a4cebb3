package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.pelvatix.mips.services.carrier.service.CarrierApplyProfileService;
import com.pelvatix.mips.services.carrier.service.CarrierGetProfileService;
import com.pelvatix.mips.services.carrier.service.CarrierServerRetryJobScheduler;

/**
 * Entry points of the carrier default-profile part: fetch the profile, apply the stored one, and
 * retry a failed fetch through CarrierServerRetryJobScheduler once a network is back.
 */
public abstract class CarrierUtils {
    /** True while a profile fetch is queued or running, so a second trigger does not fetch again. */
    public static volatile boolean requestPending;

    /** Delay before the retry job may run after a failed fetch. */
    public static long retryDelayMillis = 60 * 60 * 1000L;

    public static boolean hasStoredProfile(Context context) {
        return !TextUtils.isEmpty(CarrierPreferences.getString(context, "updatedProfile"));
    }

    public static boolean isIgnoringBatteryOptimization(Context context) {
        return BatteryUtils.isNotOptimizedForBattery(context);
    }

    public static void startApplyProfile(Context context) {
        CarrierApplyProfileService.scheduleApplyProfile(context);
    }

    public static void startGetProfile(Context context) {
        if (requestPending) {
            CarrierLog.debug("CarrierUtils: profile request already pending");
            return;
        }
        requestPending = true;
        CarrierGetProfileService.scheduleGetProfile(context);
    }

    /** Schedules CarrierServerRetryJobScheduler under the retry job id, to run on any network. */
    public static void scheduleRetry(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        JobInfo job = new JobInfo.Builder(CarrierGetProfileService.retryProfileJobId,
                new ComponentName(context, CarrierServerRetryJobScheduler.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(retryDelayMillis)
                .setPersisted(false)
                .build();
        scheduler.schedule(job);
    }
}
