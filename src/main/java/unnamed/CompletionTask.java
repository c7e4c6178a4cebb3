/*
 * Packages the outcome of a request (URL, response code, error, body and headers) so it can be run
 * later as a Runnable. run passes all of them unchanged to the listener in one onComplete call.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Map;

public final class CompletionTask implements Runnable {
   public final Map headers;
   public final Throwable error;
   public final byte[] body;
   public final CompletionListener listener;
   public final int responseCode;
   public final String url;

   public CompletionTask(String url, CompletionListener listener, int responseCode, Throwable error, byte[] body, Map headers) {
      // Only the listener is checked, because run dereferences it; the other arguments are stored
      // without checks.
      Preconditions.checkNotNull(listener);
      this.listener = listener;
      this.responseCode = responseCode;
      this.error = error;
      this.body = body;
      this.url = url;
      this.headers = headers;
   }

   public final void run() {
      this.listener.onComplete(this.url, this.responseCode, this.error, this.body, this.headers);
   }

   /**
    * This overload ignores its extra marker argument and delegates to the main constructor.
    */
   public CompletionTask(String url, CompletionListener listener, int responseCode, Throwable error, byte[] body, Map headers, ConstructorMarker3 marker) {
      this(url, listener, responseCode, error, body, headers);
   }
}
