package com.pelvatix.mips.services.testdevices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;

import unnamed.Logger;

/**
 * The Class MVSWAPReceiver.
 */
public class MVSWAPReceiver extends BroadcastReceiver
{
    /**
     * Gets the message.
     *
     * @param body the body
     * @return the message
     */
    public final String extractMessage(String body)
    {
        String msg = null;
        try
        {
            // indexOf returns -1 when the header is absent, which makes substring throw and the
            // method return null.
            msg = body.substring(body.indexOf("//VZWMVS;"));
            // Skip the 9-character header
            msg = msg.substring(9);
        }
        catch (Exception e)
        {
            Logger.info("Exception in: getMessage()");
        }

        return msg;
    }

    /**
     * Extract payload. Gets PDUs and gets Message body from it
     *
     * @param intent the intent
     * @return the string
     */
    public final String extractPayload(Intent intent)
    {
        String str = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // Retrieve messages of Object Array PDUs.
            Object[] pdusObj = (Object[]) bundle.get("pdus");
            if (pdusObj != null && pdusObj.length > 0)
            {
                Logger.info("pdusObj[0]");
                // Each PDU's raw bytes are decoded with the platform default charset, not parsed
                // as SMS PDUs.
                str = new String((byte[]) pdusObj[0]);
                for (int i = 1; i < pdusObj.length; i++)
                {
                    Logger.info("pdusObj[" + i + "]");
                    if (str != null)
                    {
                        // PDUs are joined in array order with no separator, so a header split
                        // across PDUs is still found.
                        str = str.concat(new String((byte[]) pdusObj[i]));
                    }
                    else
                    {
                        str = new String((byte[]) pdusObj[i]);
                    }
                }
           }
        }
        Logger.info("payload: " + str);
        return str;
    }

    /**
     * Handle message. Invoked if the message contains the expected header; starts the test device service.
     *
     * @param msg the msg
     * @param context the context
     */
    public final void handleMessage(String msg, Context context)
    {
        try
        {
            MVSTestDeviceService.start(context);
        }
        catch (Throwable th)
        {
            Logger.warning("Exception in MVSWAPReceiver handleMessage : " + th.getMessage());
        }
    }

    /**
     * On receive.
     *
     * @param context the context
     * @param intent the intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Logger.info("MVSWAPReceiver Intent :" + intent.getAction());
            if (Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION.equals(intent.getAction()))
            {
                String payload = extractPayload(intent);
                Logger.info("payload: " + payload);
                if (payload != null)
                {
                    payload = payload.trim();
                    if (payload.contains("//VZWMVS;"))
                    {
                        String msg = extractMessage(payload);
                        Logger.info("Msg: " + msg);
                        // An empty remainder after the header is not null, so a bare header still
                        // starts the service.
                        if (msg != null)
                        {
                            handleMessage(msg, context);
                        }
                        
                        // Only matched messages are aborted; this takes effect for ordered
                        // broadcasts, so lower-priority receivers never see them.
                        abortBroadcast();
                    }
                }
            }
        }
        catch (Throwable th)
        {
            Logger.warning("Exception in MVSWAPReceiver : " + th.getMessage());
        }
    }
}
