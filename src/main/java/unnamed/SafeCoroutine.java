/*
 * A coroutine whose exception handling passes any thrown error to cancelWithCause and returns that
 * call's result.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class SafeCoroutine extends BaseCoroutine {
  public SafeCoroutine(CoroutineContext coroutineContext, Continuation continuation) {
    super(coroutineContext, continuation);
  }

  @Override
  public boolean handleException(Throwable th) {
    return cancelWithCause(th);
  }
}
