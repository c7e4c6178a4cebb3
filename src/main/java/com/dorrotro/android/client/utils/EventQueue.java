/*
 * Runs submitted Runnables one at a time, in submission order, by wrapping each in an EventTask
 * kept in the shared tasks list, whose head is the task currently running. triggerEvent appends a
 * task and starts it only if the list was empty. When a runnable ends, whether it returns or
 * throws, the task finishes its optional proxy and calls onTaskCompleted, which removes the head
 * and starts the next task. Exceptions are logged and passed to the task's optional handler.
 */
package com.dorrotro.android.client.utils;

import java.util.ArrayList;

public class EventQueue {
  public interface ExceptionHandler {
    void handleException(RuntimeException exception);
  }

  public final ArrayList<EventTask> tasks = new ArrayList<>();

  public class EventTask extends BaseTask<Void> {
    public final String tag = EventTask.class.getSimpleName();

    public final ActivityProxy proxy;
    public final Runnable runnable;
    public final ExceptionHandler handler;

    public EventTask(ActivityProxy proxy, Runnable runnable, ExceptionHandler handler) {
      this.proxy = proxy;
      this.runnable = runnable;
      this.handler = handler;
    }

    @Override
    public void doInBackground(Void... args) {
      // The finally block advances the queue even when the runnable throws; without it, one
      // failing event would leave its task at the head and block every later task.
      try {
        runnable.run();
      }
      finally {
        if (proxy != null) {
          proxy.finish();
        }
        onTaskCompleted();
      }
    }

    @Override
    public void handleException(RuntimeException exception, Void... args) {
      Logger.e(tag, "Failed" + " to process event", exception);

      if (handler != null) {
        handler.handleException(exception);
      }
    }
  }


  // Drops the finished task and starts the next queued one, if any.
  public final synchronized void onTaskCompleted() {
    tasks.remove(0);
    if (!tasks.isEmpty()) {
      tasks.get(0).execute();
    }
  }

  public synchronized void triggerEvent(ActivityProxy proxy, Runnable runnable,
                                        EventQueue.ExceptionHandler handler) {
    final EventTask task = new EventTask(proxy, runnable, handler);

    // This is read before the add: an empty list means nothing is running, so this call has to
    // start the task. Otherwise onTaskCompleted starts it when its turn comes.
    final boolean shouldExecute = tasks.isEmpty();

    tasks.add(task);
    if (shouldExecute) {
      task.execute();
    }
  }
}
