package unnamed;

/** The login client's JobScheduler alarms; one job per type (JobSchedulerAlarm). */
public enum AlarmType {
    /** The renewal of the stored tokens (RefreshJob, one stored time per SIM). */
    TokenRenew,
    /** The device's periodic token refresh (RefreshAlarm). */
    TokenRefresh;

    public int nextJobId() {
        return JobIdBase.TOKEN_ALARM.getValue() + ordinal();
    }
}
