/*
 * Receives an out-of-band message, hands it to the OobReceiver singleton for processing, and by
 * default reports the result with a toast and closes itself. onCreate reads the message from one
 * of three sources: intent extras, an app-link URI whose "link_data" parameter carries base64
 * JSON, or any other data URI, whose full text is treated as QR content. messageType and
 * messageData are set there and read later by the inner completion listener. The ActivityProxy and
 * the progress observer follow the activity lifecycle: create and restore, resume, save state,
 * destroy.
 */
package com.dorrotro.android.client.oobsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.IProgressObserver;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ProgressObserverFactory;
import com.dorrotro.android.client.utils.ToastMessage;

import androidx.appcompat.app.AppCompatActivity;

public class OOBHandlerActivity extends unnamed.HostActivity
{
   public static final String TAG = "OOBHandlerActivity";
   /**
    * Created in onCreate and enabled on every resume, but disabled only when the activity is
    * really finishing, so a configuration change leaves it active.
    */
   public IProgressObserver progressObserver;
   /**
    * Set once in onCreate; the completion listener reads it through getMessageType to choose the
    * toast rules and the finish style.
    */
   public OobReceiver.MessageType messageType;
   public String messageData;
   public ActivityProxy activityProxy = null;

   /**
    * Wrapper listener
    */
   public class OOBCompletionListener implements OobReceiver.ICompletionListener
   {
      public final OobReceiver.ICompletionListener wrappedListener;

      public OOBCompletionListener(final OobReceiver.ICompletionListener listener)
      {
         this.wrappedListener = listener;
      }

      @Override
      public void onComplete(final ActivityProxy activityProxy, final ResultType status, final String regNames, final AppSDK2.Operation oobOp)
      {
         if (wrappedListener != null)
         {
            wrappedListener.onComplete(activityProxy, status, regNames, oobOp);
         }
         else
         {
            try
            {
               // Runs against whichever activity instance the proxy currently holds. If the proxy
               // cannot reach one, the IllegalStateException is only logged, so the result is
               // dropped quietly.
               activityProxy.executeInActivity(activity -> showResultAndFinish(status, oobOp, activityProxy, activity));
            }
            catch (IllegalStateException e)
            {
               Logger.e(TAG, "Failed to finish activity", e);
            }
         }
      }

      /**
       * For app links a toast appears only on failure. For SUCCESS or CANCELED nothing is shown.
       * Other sources always get a toast: SUCCESS on OOB_REG shows "Device is activated", NO_MATCH
       * on OOB_AUTH shows "No registrations found", and any other status shows its own message. A
       * null status skips the toast but still finishes.
       */
      public final void showResultAndFinish(final ResultType status, final AppSDK2.Operation oobOp, final ActivityProxy activityProxy, final Activity activity)
      {
         String msg = null;

         if (status != null)
         {
            if (OobReceiver.MessageType.OOB_APPLINK.equals(getMessageType(OOBHandlerActivity.this)))
            {
               if (status != ResultType.SUCCESS && status != ResultType.CANCELED)
               {
                  msg = status.getMessage(OOBHandlerActivity.this);
                  ToastMessage.show(OOBHandlerActivity.this.getApplicationContext(), msg);
               }
            }
            else
            {
               if (status == ResultType.SUCCESS && oobOp == AppSDK2.Operation.OOB_REG)
               {
                  msg = "Device is activated";
               }
               else if (status == ResultType.NO_MATCH && oobOp == AppSDK2.Operation.OOB_AUTH)
               {
                  msg = "No registrations found";
               }

               if (msg == null)
               {
                  msg = status.getMessage(OOBHandlerActivity.this);
               }

               ToastMessage.show(OOBHandlerActivity.this.getApplicationContext(), msg);
            }
         }

         // finishAffinity also closes the activities below this one in the task that share its
         // affinity; other sources close only this screen.
         if (OobReceiver.MessageType.OOB_APPLINK.equals(getMessageType(OOBHandlerActivity.this)))
            activity.finishAffinity();
         else
            activity.finish();

         // Reported after finishing, with no result payload, so the proxy is released.
         activityProxy.onResult(null);
      }
   }

   /**
    * Static accessor used by the inner listener to read the outer instance's message type.
    */
   public static OobReceiver.MessageType getMessageType(OOBHandlerActivity oobHandlerActivity) {
      return oobHandlerActivity.messageType;
   }

   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Receives savedInstanceState so the proxy can rebuild its state after recreation.
      activityProxy = ActivityProxy.onActivityCreate(this, savedInstanceState);

      progressObserver = ProgressObserverFactory.getInstance().createProgressObserver(this);

      Intent intent = getIntent();

      // No data URI means the activity was started internally with the message and its type passed
      // as extras.
      if (intent.getData()==null)
      {
         messageData = intent.getStringExtra("process_message");
         messageType = (OobReceiver.MessageType)intent.getSerializableExtra("message_type");
      }
      else
      {
         // link_data is base64url without padding or wraps and holds JSON with an "oobData"
         // string. Any decode or parse failure is logged, messageData stays null, and processing
         // still goes ahead as OOB_APPLINK.
         String linkData = intent.getData().getQueryParameter("link_data");
         if (linkData != null)
         {
            try {
               messageData = JsonParser.parseString(new String(Base64.decode(linkData, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), Charsets.utf8Charset))
                       .getAsJsonObject().get("oobData").getAsString();
            } catch (IllegalArgumentException | JsonParseException | IllegalStateException | NullPointerException e) {
               Logger.e(TAG, e.getMessage());
            }

            messageType = OobReceiver.MessageType.OOB_APPLINK;
         }
         else
         {
            // The whole URI becomes the message; parseQrMessage accepts URLs carrying an
            // "nnl-oobdata=" parameter.
            messageData = intent.getData().toString();
            messageType = OobReceiver.MessageType.OOB_QR_CODE;
         }
      }

      final OobReceiver.IStartListener startListener = OobReceiver.instance().getStartListener();

      // App links skip the start listener. For other sources, a false return stops here before any
      // processing starts.
      if (startListener != null && !OobReceiver.MessageType.OOB_APPLINK.equals(messageType))
      {
         if (!startListener.onStart(this, messageType, messageData))
               return;
      }

      // May be null; the wrapper then falls back to its own toast and finish.
      final OobReceiver.ICompletionListener listener = OobReceiver.instance().getCompletionListener();

      // Wrapping completion listener
      OobReceiver.instance().processMessage(activityProxy, messageData, new OOBCompletionListener(listener));
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // Only a real finish turns the observer off, which matches enabling it again in onResume.
      if (isFinishing())
         progressObserver.disable();
      activityProxy.onActivityDestroy(this);
   }

   @Override
   public void onResume()
   {
      super.onResume();
      progressObserver.enable(this);
   }

   @Override
   public void onSaveInstanceState(final Bundle savedState)
   {
      super.onSaveInstanceState(savedState);
      activityProxy.onActivitySaveSate(savedState);
   }
}
