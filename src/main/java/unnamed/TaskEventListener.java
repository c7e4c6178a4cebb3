/*
 * Receives removal and update callbacks for a task entry at a position.
 */
package unnamed;

public interface TaskEventListener {
    void onItemRemoved(TaskEntry entry, int position);

    void onItemUpdated(TaskEntry entry, int position, boolean notifyChange);
}
