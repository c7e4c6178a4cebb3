/*
 * Broadcast receiver that logs the received intent action and a fixed build marker, then hands
 * control to UpdateScheduler.onPhoneStateChanged. It reads nothing from the intent beyond its
 * action and keeps no state.
 */
package com.pelvatix.mips.services.selfupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.SelfUpdateLogger;
import unnamed.UpdateScheduler;

public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SelfUpdateLogger.info("onReceive: " + intent.getAction());

        SelfUpdateLogger.info("MVS-Lite phone state commit hash  is 81b161d");
        
        UpdateScheduler.getInstance(context).onPhoneStateChanged();
    }
}
