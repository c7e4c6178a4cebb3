/*
 * Turns the earliest of one or more stored due times into a delayed, non-persisted JobScheduler
 * job that runs ScheduledJobService. setAlarm saves a new due time, set one period after the
 * trusted clock's now, and schedules a job only when asked to. reschedule schedules from whatever
 * is already stored. findNextRunTime passes each stored time through computeNextRunTime, which may
 * move it into range with random jitter and save it back; the smallest result, minus now, becomes
 * the job's latency. Job ids come from the alarm type, and cancel and isScheduled match pending
 * jobs against that id and an optional secondary id.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.zaltavo.verizon.loginclient.ScheduledJobService;
import com.zaltavo.verizon.loginclient.util.LcAppLogger;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

/**
 * Schedules alarms through JobScheduler.
 */
public abstract class JobSchedulerAlarm implements AlarmScheduler {
  private static final long ONE_HOUR_IN_MS = 3600000L;
  /**
   * MAX_JITTER is 3600000 / 30 = 120000 ms, so randomJitter adds between 0 and 119999 ms.
   */
  private static final int MAX_JITTER = (int) (ONE_HOUR_IN_MS / 30L);

  public final Random random = new SecureRandom();
  public final Context context;
  /**
   * This is fetched once, in the constructor, and is used by cancel and isScheduled. scheduleJob
   * looks the service up again and checks that result for null.
   */
  public final JobScheduler jobScheduler;

  public JobSchedulerAlarm(Context context) {
    this.context = context;
    this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
  }

  public abstract AlarmType getAlarmType();

  public abstract int getNetworkType();

  public abstract long getPeriodMillis();

  public abstract String getKey();

  public abstract Map getStoredTimes();

  public abstract long getStoredTime(String key);

  public abstract String getTag();

  public abstract String getOperationName();

  public abstract Integer getSecondaryJobId();

  public abstract boolean saveTime(String key, long timeInMs);

  public abstract boolean setLastRun(long timeInMs);

  /**
   * Scheduling, cancelling and the pending-job check all take their id from this call, so they
   * agree only as far as the alarm type returns the same id each time.
   */
  private int nextJobId() {
    return getAlarmType().nextJobId();
  }

  /**
   * The argument is a delay from now, not an absolute time. The marker -1 and any other negative
   * delay return false without building a job.
   */
  private boolean scheduleJob(long timeInFutureMs) {
    if (timeInFutureMs == -1L) {
      return false;
    }

    if (timeInFutureMs < 0L) {
      return false;
    }

    ComponentName serviceName = new ComponentName(this.context, ScheduledJobService.class);
    JobInfo.Builder builder = new JobInfo.Builder(nextJobId(), serviceName);

    builder.setRequiresCharging(true);

    builder.setRequiresDeviceIdle(false);

    // Specify the minimum time to wait to ensure that the job isn't run immediately
    builder.setMinimumLatency(timeInFutureMs);

    // Do not persist this job across device reboots
    builder.setPersisted(false);

    // Set the service to only run on the network type that has been setup
    int networkType = getNetworkType();
    // A network type of 0 sets no network constraint and leaves the builder's default in place.
    if (networkType != 0) {
      builder.setRequiredNetworkType(networkType);
    }

    // Tell the job service which operation to run
    PersistableBundle extras = new PersistableBundle();
    extras.putString("operation", getOperationName());
    builder.setExtras(extras);

    JobInfo jobInfo = builder.build();

    int resultCode = -1;
    JobScheduler jobScheduler = (JobScheduler)
          this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler == null) {
      throw new IllegalStateException("jobscheduler cannot be null");
    }
    // A rejected JobInfo raises IllegalArgumentException. Catching it leaves resultCode at -1, so
    // the failure branch below runs and the method returns false instead of throwing.
    try {
      resultCode = jobScheduler.schedule(jobInfo);
    } catch (IllegalArgumentException iae) {
      // The unchanged result code is handled below.
    }

    if (resultCode != JobScheduler.RESULT_SUCCESS) {
      LcAppLogger.error("Result Code: "
          + ErrorResult.ErrorType.enqueue_failure.getCode());
      return false;
    }

    return true;
  }

  @Override
  public void cancel() {
    int jobId = nextJobId();
    // Jobs are cancelled only when one of the two ids is pending. The secondary id is cancelled
    // only in that same case.
    if (isScheduled()) {
      this.jobScheduler.cancel(jobId);
      if (getSecondaryJobId() != null) {
        this.jobScheduler.cancel(getSecondaryJobId());
      }
    }
    // This runs whether or not a job was pending, so every cancel resets the last-run record to
    // -1.
    setLastRun(-1L);
  }

  @Override
  public boolean isScheduled() {
    int jobId = nextJobId();
    Integer secondaryJobId = getSecondaryJobId();

    for (JobInfo jobInfo : this.jobScheduler.getAllPendingJobs()) {
      if (jobInfo.getId() == jobId) {
        return true;
      }
      if (secondaryJobId != null && jobInfo.getId() == secondaryJobId) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setAlarm(boolean startImmediately) {
    TrustedTimeClient trustedTimeClient = TrustedTimeClient.getInstance(this.context);
    long nowInMs = trustedTimeClient.now();
    // For example, if now is 1,000,000 and the period is 3,600,000, the time saved under getKey()
    // is 4,600,000.
    long nextAlarmTimeInMs = nowInMs + getPeriodMillis();
    if (!saveTime(getKey(), nextAlarmTimeInMs)) {
      AppLog.error(getTag(), "setAlarm - data set failed.  Not setting/updating alarm type '"
          + getAlarmType()
          + "'");
      return false;
    }

    // With false, only the stored time changes, and a later reschedule or setAlarm(true) turns it
    // into a job.
    if (!startImmediately) {
      return true;
    }

    boolean isPersistent = trustedTimeClient.isPersistent();
    // The run time is the minimum over all stored times, not just the one saved above, so an
    // earlier time under another key wins.
    long calculatedAlarmTimeInMs = findNextRunTime(nowInMs, isPersistent);

    if (calculatedAlarmTimeInMs == -1L) {
      AppLog.warn(getTag(), "setAlarm - unable to determine alarm runtime. Not setting alarm for "
          + "type '"
          + getAlarmType()
          + "'");
      return false;
    }

    return scheduleJob(calculatedAlarmTimeInMs - nowInMs);
  }

  @Override
  public boolean isAlarmInFuture() {
    // A negative stored value, such as -1, counts as no alarm.
    long calculatedAlarmTime = getStoredTime(getKey());
    if (calculatedAlarmTime < 0L)
      return false;
    TrustedTimeClient trustedTimeClient = TrustedTimeClient.getInstance(this.context);

    return calculatedAlarmTime > trustedTimeClient.now();
  }

  @Override
  public boolean reschedule() {
    TrustedTimeClient trustedTimeClient = TrustedTimeClient.getInstance(this.context);
    long nowInMs = trustedTimeClient.now();
    long calculatedAlarmTime = findNextRunTime(nowInMs, trustedTimeClient.isPersistent());

    if (calculatedAlarmTime == -1L) {
      return false;
    }

    return scheduleJob(calculatedAlarmTime - nowInMs);
  }

  /**
   * Moves a stored time that already passed, or lies more than one interval ahead, to a new
   * jittered time, and saves the new time if requested.
   */
  public final long computeNextRunTime(
      String tag, long storedTime, long nowInMs, boolean isTrustedTimePersistent) {
    long interval = getInterval();

    long nextTime;
    // Take now = 1,000,000 and interval = 3,600,000. A stored time of 900,000 has passed, so it
    // becomes 1,120,000 plus jitter. A stored time of 2,000,000 is within 4,600,000, so it is
    // kept. A stored time of 5,000,000 is too far ahead, so it becomes 4,600,000 plus jitter.
    if (storedTime < nowInMs) {
      nextTime = nowInMs + 120000L + randomJitter();
    } else if (storedTime <= nowInMs + interval) {
      nextTime = storedTime;
    } else {
      nextTime = nowInMs + interval + randomJitter();
    }

    // Unchanged times aren't rewritten. A moved time is saved only when trusted time is
    // persistent; otherwise it lives only in the return value.
    if (storedTime == nextTime) {
      return storedTime;
    }
    if (isTrustedTimePersistent) {
      saveTime(tag, nextTime);
    }
    return nextTime;
  }

  /**
   * Subclasses can override this to change the window used by computeNextRunTime. setAlarm still
   * adds getPeriodMillis directly.
   */
  public long getInterval() {
    return getPeriodMillis();
  }

  public final long findNextRunTime(long nowInMs, boolean isTrustedTimePersistent) {
    // Long.MAX_VALUE marks that nothing has been found yet. An empty map, or one where every time
    // is -1, yields -1.
    long calculatedAlarmTime = Long.MAX_VALUE;
    for (Map.Entry<String, Long> entry : ((Map<String, Long>) getStoredTimes()).entrySet()) {
      String tag = (String) entry.getKey();
      long nextTime = ((Long) entry.getValue()).longValue();
      if (nextTime == -1L) {
        continue;
      }

      // This call may save a moved time back under the entry's tag as a side effect.
      nextTime = computeNextRunTime(tag, nextTime, nowInMs, isTrustedTimePersistent);

      if (nextTime < calculatedAlarmTime) {
        calculatedAlarmTime = nextTime;
      }
    }
    return (calculatedAlarmTime == Long.MAX_VALUE) ? -1L : calculatedAlarmTime;
  }

  /** Returns a random delay, in ms, below {@code MAX_JITTER}. */
  public final long randomJitter() {
    return this.random.nextInt(MAX_JITTER);
  }
}
