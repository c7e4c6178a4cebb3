package unnamed;

import java.util.concurrent.Executor;

/**
 * An Executor with an additional status check.
 */
public interface IdleExecutor extends Executor {

  /**
   * Reports whether submitted tasks are still waiting to run.
   */
  boolean hasPendingWork();
}
