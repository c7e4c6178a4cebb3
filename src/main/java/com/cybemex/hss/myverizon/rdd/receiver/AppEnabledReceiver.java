/*
 * Forwards the carrier app-enabled broadcast, with its original intent, into the registration
 * receiver's shared handling, which then schedules the delayed registration alarm; any other
 * action is only logged and ignored.
 */
package com.cybemex.hss.myverizon.rdd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Log2;

public class AppEnabledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d("AppEnabledReceiver onReceive action: " + intent.getAction());

        if ("com.google.android.carrier.action.APP_ENABLED".equalsIgnoreCase(intent.getAction())) {
            RDDRegistrationReceiver.startReceiverActions(context, intent);
        } else {
            Log2.d("incorrect action. returning...");
        }
    }
}
