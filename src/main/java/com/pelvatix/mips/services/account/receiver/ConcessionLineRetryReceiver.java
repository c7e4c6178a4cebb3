/*
 * Starts the concession alarm in retry mode (true) when it receives the server-retry action,
 * compared ignoring case; any other action is only logged.
 */
package com.pelvatix.mips.services.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppLogger;
import unnamed.ConcessionAlarmManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ConcessionLineRetryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogger.Companion appLogger = AppLogger.instance;
        // The null check here only protects the log line; a null intent still fails at the check
        // just below.
        String action = intent != null ? intent.getAction() : null;
        appLogger.logTagged("ConcessionLineRetryReceiver ", "received broadcast" + action);
        Intrinsics.checkNotNull(intent);
        if (StringsKt.equals("com.pelvatix.mips.services.CONCESSION_CHECK_SERVER_RETRY", intent.getAction(), true)) {
            ConcessionAlarmManager alarmManager = ConcessionAlarmManager.instance;
            Intrinsics.checkNotNull(context);
            // Passing true selects the retry mode, unlike the non-retry false used by the line and
            // boot receivers.
            alarmManager.startAlarm(context, true);
            return;
        }


    }

}
