/*
 * On the boot-completed action it starts the concession alarm through the shared alarm manager's
 * default-argument entry point, passing false; other actions, or a null intent, only produce the
 * log line.
 */
package com.pelvatix.mips.services.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppLogger;
import unnamed.ConcessionAlarmManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * This receiver will receive BOOT_COMPLETE and reschedule the concession Alarm.
 */
public final class ConcessionLineBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogger.instance.log("ConcessionLineBootReceiver for alarm reschedule");
        // A null intent gives a null action, which cannot equal the boot action, so no alarm is
        // started.
        String action = intent != null ? intent.getAction() : null;
        if (Intrinsics.areEqual(Intent.ACTION_BOOT_COMPLETED, action)) {
            ConcessionAlarmManager concessionalarmmanager = ConcessionAlarmManager.instance;
            Intrinsics.checkNotNull(context);
            ConcessionAlarmManager.startAlarmDefault((concessionalarmmanager), context, false, 2, null);
        }
    }

}
