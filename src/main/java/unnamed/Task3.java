package unnamed;

/** One SPC exchange run for a parent operation. */
public abstract class Task3 {
    public final ParentTask parentTask;

    public Task3(ParentTask parentTask) {
        this.parentTask = parentTask;
    }

    public abstract NetworkResult authenticate();

    public NetworkResult perform() {
        return authenticate();
    }
}
