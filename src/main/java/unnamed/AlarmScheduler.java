package unnamed;

/** A token refresh alarm (RefreshAlarm, RefreshJob). */
public interface AlarmScheduler {
    boolean setAlarm(boolean replace);

    /** true once a due time is set. */
    boolean isAlarmDue();

    /** true while the set due time is still ahead. */
    boolean isEligible();

    void reset();

    void cancel();
}
