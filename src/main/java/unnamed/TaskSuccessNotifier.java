/*
 * Runnable that, while holding the holder's lock, passes the captured task's result to the
 * holder's success listener. Nothing happens when no listener is set.
 */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class TaskSuccessNotifier implements Runnable {
    public final PendingTaskHolder owner;
    public final Task task;

    public TaskSuccessNotifier(PendingTaskHolder holder, Task task) {
        this.owner = holder;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (PendingTaskHolder.getLock(this.owner)) {
            PendingTaskHolder holder = this.owner;
            if (PendingTaskHolder.getListener(holder) != null) {
                OnSuccessListener listener = PendingTaskHolder.getListener(holder);

                // Task.getResult throws if the task is not complete or has failed. Such an
                // exception would escape run.
                Object result = this.task.getResult();

                listener.onSuccess(result);
            }
        }
    }
}
