/*
 * Broadcast receiver that reacts to its delivered broadcast by logging the intent action,
 * recording a boot-completed event and then notifying UpdateScheduler through onBootCompleted. It
 * holds no state; all follow-up behaviour lives in the scheduler.
 */
package com.pelvatix.mips.services.selfupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.EventLogger;
import unnamed.SelfUpdateLogger;
import unnamed.UpdateScheduler;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SelfUpdateLogger.info("onReceive: " + intent.getAction());
        EventLogger.logEvent(context, "BYOD_boot_completed", "BYOD_Boot_Completed");
        UpdateScheduler.getInstance(context).onBootCompleted();
    }
}
