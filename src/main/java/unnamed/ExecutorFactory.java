/*
 * Creates single-thread executors, each wrapped in ExecutorWrapper before it is returned.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class ExecutorFactory {
  public static Executor newSingleThreadExecutor() {
    return new ExecutorWrapper(Executors.newSingleThreadExecutor());
  }
}
