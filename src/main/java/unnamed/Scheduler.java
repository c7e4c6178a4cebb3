package unnamed;

/** A job that the login client schedules on its job service (JobScheduling). */
public interface Scheduler {

    /** Stores the next run time and, when scheduleJob is true, schedules the job for it. */
    boolean schedule(boolean scheduleJob);

    void cancel();

    boolean isScheduled();

    /** Whether a next run time is stored. */
    boolean hasStoredTime();

    /** Schedules the job again for its stored time (at once when that time passed). */
    boolean reschedule();
}
