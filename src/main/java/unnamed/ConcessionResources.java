package unnamed;

/**
 * Resource ids of the concession-line part (preference keys kept as strings).
 */
public abstract class ConcessionResources {
    public static final int mvs_concession_alarm_retry_count = R.string.mvs_concession_alarm_retry_count;
}
