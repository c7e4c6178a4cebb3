/*
 * Wraps a Runnable as a timed task for a TaskScheduler. run executes the action and then calls
 * release on the scheduler even if the action throws. toString reports the action, its identity
 * hash, the time and the scheduler.
 */
package unnamed;

public final class DelayedRunnableTask extends TimedTask {
    public final Runnable runnable;

    public void run() {
        try {
            runnable.run();
        } finally {
            scheduler.release();
        }
    }

    public DelayedRunnableTask(Runnable runnable, long j, TaskScheduler taskScheduler) {
        super(j, taskScheduler);
        this.runnable = runnable;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Task[");
        sb.append(ObjectDescriber.describe(this.runnable));
        sb.append("@");
        sb.append(ObjectDescriber.identityHash(this.runnable));
        sb.append(", ");
        sb.append(this.time);
        sb.append(", ");
        sb.append(this.scheduler);
        sb.append("]");
        return sb.toString();
    }
}
