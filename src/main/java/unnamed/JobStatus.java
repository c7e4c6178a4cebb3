package unnamed;

/**
 * State of a stored job.
 */
public enum JobStatus {
    SCHEDULED,
    RUNNING,
    PAUSED
}
