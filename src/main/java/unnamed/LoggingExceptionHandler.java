package unnamed;

import kotlin.coroutines.CoroutineContext;

/** Coroutine that passes job exceptions to {@link CrashLogger} and reports them as handled. */
public class LoggingExceptionHandler extends AbstractCoroutine {
  public LoggingExceptionHandler(CoroutineContext context, boolean active) {
    super(context, true, active);
  }

  /**
   * Returning true marks the exception as handled, so it is not passed on to other handlers.
   */
  @Override
  public boolean handleJobException(Throwable cause) {
    CrashLogger.handleException(getContext(), cause);
    return true;
  }
}
