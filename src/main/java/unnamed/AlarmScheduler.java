package unnamed;

/** A JobScheduler alarm of the login client (JobSchedulerAlarm: RefreshJob, RefreshAlarm). */
public interface AlarmScheduler {
    /** Stores the next time (now + period) and, when startImmediately is true, schedules the job. */
    boolean setAlarm(boolean startImmediately);

    boolean isScheduled();

    /** true while the stored time is still ahead. */
    boolean isAlarmInFuture();

    /** Schedules the job again from the stored times. */
    boolean reschedule();

    void cancel();

    /** The job is set (AccountTokenStore's name). */
    default boolean isAlarmDue() {
        return isScheduled();
    }

    /** AccountTokenStore's name of isAlarmInFuture. */
    default boolean isEligible() {
        return isAlarmInFuture();
    }

    /** AccountTokenStore's name of reschedule. */
    default void reset() {
        reschedule();
    }
}
