/*
 * Wraps a coordinator and a start request into a Runnable, so that the call to
 * ServiceCoordinator.handleStart can be queued and run later.
 */
package unnamed;

public final class ServiceStartTask implements Runnable {
    public final ServiceCoordinator owner;
    public final StartRequest argument;

    public ServiceStartTask(ServiceCoordinator owner, StartRequest argument) {
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        ServiceCoordinator.handleStart(owner, argument);
    }
}
