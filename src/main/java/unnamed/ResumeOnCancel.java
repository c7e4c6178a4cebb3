/*
 * invoke casts its argument to Throwable and forwards it to onCancellation. onCancellation
 * discards the cause and resumes the continuation with a successful Unit result, so the waiting
 * coroutine continues normally instead of throwing.
 */
package unnamed;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Resumes the wrapped continuation with Unit when invoked.
 */
public final class ResumeOnCancel extends CancellationHandler {
   public final Continuation continuation;

   public ResumeOnCancel(Continuation continuation) {
      this.continuation = continuation;
   }

   @Override
   public void onCancellation(Throwable cause) {
      Continuation target = this.continuation;
      target.resumeWith(Result.constructor_impl(Unit.INSTANCE));
   }

   @Override
   public Object invoke(Object p1) {
      this.onCancellation((Throwable)p1);
      return Unit.INSTANCE;
   }
}
