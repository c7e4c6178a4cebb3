/*
 * Cancels a channel after it has been consumed. A null cause cancels with null, and a
 * CancellationException cause is passed through unchanged. Any other cause is wrapped with a
 * consumer-failure message.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class ChannelsKt {
   public static final void cancelConsumed(ChannelHandle channel, Throwable cause) {
      CancellationException cancellation = null;
      if (cause != null) {
         CancellationException candidate = cause instanceof CancellationException ? (CancellationException)cause : null;
         if (candidate == null) {
            candidate = ExceptionsH.CancellationException("Channel was consumed, consumer had failed", cause);
         }

         cancellation = candidate;
      }

      channel.cancel(cancellation);
   }
}
