package unnamed;

/**
 * JobStatus to and from the int that the jobs table stores.
 */
public abstract class JobStatusConverter {

    public static int toCode(JobStatus status) {
        return status.ordinal();
    }

    public static JobStatus fromCode(int code) {
        return JobStatus.values()[code];
    }
}
