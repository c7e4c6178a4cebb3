package unnamed;

/**
 * A row of the jobs table: a scheduled job (system job id), the data row it works on, its type
 * and status.
 */
public class Job {
    private long id;
    private int jobId;
    private long dataId;
    private JobType type;
    private JobStatus status;

    public Job(int jobId, long dataId, JobType type, JobStatus status) {
        this.jobId = jobId;
        this.dataId = dataId;
        this.type = type;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public long getDataId() {
        return dataId;
    }

    public JobType getType() {
        return type;
    }

    public JobStatus getStatus() {
        return status;
    }

    public void setStatus(JobStatus status) {
        this.status = status;
    }
}
