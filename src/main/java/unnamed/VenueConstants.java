/*
 * Each method returns a fixed value, so every caller that reads or writes the same preference, or
 * logs the same event, uses one spelling. The condition-not-met event comes with both its
 * parameter name and the single value given here. The exception and success events supply only a
 * parameter name, and the caller fills in the value.
 */
package unnamed;

/**
 * Preference keys, alarm type and analytics names of the venue-management part.
 */
public abstract class VenueConstants {
    public static String lastSyncTimestampKey() {
        return "venue_last_sync_timestamp";
    }

    public static String syncIntervalDaysKey() {
        return "venue_sync_interval_days";
    }

    public static String syncEnabledKey() {
        return "venue_sync_enabled";
    }

    public static String alarmRetryCountKey() {
        return "venue_alarm_retry_count";
    }

    public static String profileVersionKey() {
        return "venue_profile_version";
    }

    /** The schedule type of the daily sync check. */
    public static int alarmScheduleType() {
        return 1;
    }

    public static String conditionNotMetEvent() {
        return "venue_sync_condition_not_met";
    }

    public static String conditionNotMetParam() {
        // The parameter of conditionNotMetEvent. The value it carries is conditionNotMetValue.
        return "reason";
    }

    public static String conditionNotMetValue() {
        return "no_concession_or_consent";
    }

    public static String exceptionEvent() {
        return "venue_sync_exception";
    }

    public static String exceptionParam() {
        return "message";
    }

    public static String syncSuccessEvent() {
        return "venue_sync_success";
    }

    public static String syncSuccessParam() {
        return "profile_version";
    }
}
