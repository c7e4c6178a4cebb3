package unnamed;

/** The first job ids of the login client's scheduled jobs, above Dispatcher2's task jobs. */
public enum JobIdBase {
    /** 5G-experience plan Refresh / ErrorRetry of a subscription: + subId % 100 (JobScheduling). */
    PLAN_REFRESH(Dispatcher2.JOB_ID_BASE + 0x10100),
    /** The first 5G-experience plan check (InitialSyncJob). */
    PLAN_INIT(Dispatcher2.JOB_ID_BASE + 0x10200),
    /** Token refresh alarms: + AlarmType ordinal (JobSchedulerAlarm). */
    TOKEN_ALARM(Dispatcher2.JOB_ID_BASE + 0x10300);

    private final int value;

    JobIdBase(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
