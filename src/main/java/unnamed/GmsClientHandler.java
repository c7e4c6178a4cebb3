/*
 * Processes messages for a BaseGmsClient on the given looper. arg1 carries the connection
 * sequence, and messages from another sequence are not handled; any connection message among them
 * is just completed. Current messages update the client's state and report failures or
 * disconnections through its callbacks, with arg2 holding a status or cause code.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public final class GmsClientHandler extends Handler2 {
   public final BaseGmsClient client;

   public GmsClientHandler(BaseGmsClient client, Looper looper) {
      super(looper);
      this.client = client;
   }

   /**
    * Casts obj to ConnectionMessage and calls release before finish.
    */
   public static final void completeMessage(Message message) {
      ConnectionMessage connectionMessage = (ConnectionMessage)message.obj;
      connectionMessage.release();
      connectionMessage.finish();
   }

   /**
    * Types 1, 2 and 7 are treated as carrying a ConnectionMessage in obj.
    */
   public static final boolean isConnectionMessage(Message message) {
      int what = message.what;
      boolean result;
      if (what != 2 && what != 1 && what != 7) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   @Override
   public final void handleMessage(Message message) {
      if (this.client.connectionSequence.get() != message.arg1) {
         if (isConnectionMessage(message)) {
            completeMessage(message);
         }

      } else {
         int what = message.what;
         // Unless the client has a pending failure, types 1, 7 and 5, and type 4 while not
         // connecting, skip handling and are just completed. Everything else is dispatched below.
         if (what != 1 && what != 7 && (what != 4 || this.client.isConnecting()) && message.what != 5 || this.client.hasPendingFailure()) {
            what = message.what;
            if (what != 4) {
               if (what == 5) {
                  BaseGmsClient client = this.client;
                  ConnectionResult result;
                  if (BaseGmsClient.getConnectionResult(client) != null) {
                     result = BaseGmsClient.getConnectionResult(client);
                  } else {
                     // With no stored result, a result with code 8 is reported instead.
                     result = new ConnectionResult(8);
                  }

                  this.client.onConnectionFailed.onConnectionFailed(result);
                  this.client.notifyConnectionFailed(result);
               } else if (what == 3) {
                  Object obj = message.obj;
                  PendingIntent pendingIntent;
                  if (obj instanceof PendingIntent) {
                     pendingIntent = (PendingIntent)obj;
                  } else {
                     pendingIntent = null;
                  }

                  // Type 3: the failure code comes from arg2, and obj is attached only when it is
                  // a PendingIntent.
                  ConnectionResult result = new ConnectionResult(message.arg2, pendingIntent);
                  this.client.onConnectionFailed.onConnectionFailed(result);
                  this.client.notifyConnectionFailed(result);
               } else if (what == 6) {
                  // Type 6: moves to state 5, passes the cause in arg2 to the remote callbacks and
                  // listeners, then sets state 5 again with flag 1.
                  BaseGmsClient.setState(this.client, 5, null);
                  BaseGmsClient client = this.client;
                  if (BaseGmsClient.getRemoteCallbacks(client) != null) {
                     BaseGmsClient.getRemoteCallbacks(client).onDisconnected(message.arg2);
                  }

                  this.client.notifyUnavailable(message.arg2);
                  BaseGmsClient.setStateWithFlag(this.client, 5, 1, null);
               } else if (what == 2 && !this.client.isConnected()) {
                  completeMessage(message);
               } else if (isConnectionMessage(message)) {
                  ((ConnectionMessage)message.obj).complete();
               } else {
                  Log.wtf("GmsClient", "Don't know how to handle message: " + message.what, new Exception());
               }

            } else {
               // Type 4: stores a result built from arg2. A retryable client without a retry limit
               // moves to state 3 and returns. Otherwise the stored result is reported as a
               // failure.
               BaseGmsClient.setConnectionResult(this.client, new ConnectionResult(message.arg2));
               if (BaseGmsClient.isRetryable(this.client)) {
                  BaseGmsClient client = this.client;
                  if (!BaseGmsClient.hasRetryLimit(client)) {
                     BaseGmsClient.setState(client, 3, null);
                     return;
                  }
               }

               BaseGmsClient client = this.client;
               ConnectionResult result;
               if (BaseGmsClient.getConnectionResult(client) != null) {
                  result = BaseGmsClient.getConnectionResult(client);
               } else {
                  result = new ConnectionResult(8);
               }

               this.client.onConnectionFailed.onConnectionFailed(result);
               this.client.notifyConnectionFailed(result);
            }
         } else {
            completeMessage(message);
         }
      }
   }
}
