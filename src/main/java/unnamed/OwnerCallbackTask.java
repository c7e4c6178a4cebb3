package unnamed;

/**
 * Notifies its owner when the task runs.
 */
public final class OwnerCallbackTask extends BaseTask {

    public final Controller owner;

    public OwnerCallbackTask(Controller owner, TaskHost timeoutInfo) {
        super(timeoutInfo);
        this.owner = owner;
    }

    @Override
    public final void onRun() {
        owner.handleTask();
    }
}
