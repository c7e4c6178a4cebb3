/*
 * Checks, on any broadcast it receives, whether a subscriber is present and whether the account
 * database still holds pending requests. Only when a subscriber exists and the pending list is
 * empty does it start the concession alarm in its non-retry mode (false); a non-empty list only
 * logs.
 */
package com.pelvatix.mips.services.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.account.database.AccountDatabase;

import java.util.List;

import unnamed.AppLogger;
import unnamed.ConcessionAlarmManager;
import kotlin.jvm.internal.Intrinsics;
import unnamed.SubscriberInfo;

public final class ConcessionLineReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogger.Companion appLogger = AppLogger.instance;
        // The action is appended with no separator, and a null intent logs as "null".
        appLogger.log("ConcessionLineReceiver  broadcast" + (intent != null ? intent.getAction() : null));
        Intrinsics.checkNotNull(context);
        // Without a subscriber nothing more happens and the database is not read.
        if (SubscriberInfo.hasSubscriber(context)) {

            AccountDatabase.Companion accountDatabase = AccountDatabase.instance;
            List list = accountDatabase.getPendingRequests(context);
            appLogger.log("ConcessionLineReceiver value " + list);
            // A null list from the database fails here instead of being treated as empty.
            Intrinsics.checkNotNull(list);
            if (list.isEmpty()) {
                appLogger.log("ConcessionLineReceiver value isEmpty");
                // The false flag is the non-retry mode; the retry receiver calls the same method
                // with true.
                ConcessionAlarmManager.instance.startAlarm(context, false);
                return;
            }
            appLogger.log("ConcessionLineReceiver value not empty");
        }

    }

}
