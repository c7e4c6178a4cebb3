package unnamed;

/** One SPC exchange run for a parent operation. */
public abstract class Task3 implements RequestOperation {
    public final ParentTask parentTask;

    public Task3(ParentTask parentTask) {
        this.parentTask = parentTask;
    }

    public abstract NetworkResult authenticate();

    @Override
    public NetworkResult perform() {
        return authenticate();
    }
}
