/*
 * Listens for the server-retry action and, on a case-insensitive match, asks
 * VenueManagementUtility to request a server retry; other broadcasts only produce a log line.
 */
package com.pelvatix.mips.services.venuemanagement.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.venuemanagement.network.VenueManagementUtility;

import kotlin.text.StringsKt;
import unnamed.VenueLog;

public final class VenueManagementRetryReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {

        // The action is null-guarded for the log, so a null intent prints as "null" here.
        VenueLog.INSTANCE.log("VenueManagementRetryReceiver ", "received broadcast" + (intent != null ? intent.getAction() : null));

        // StringsKt.equals with true ignores letter case, so any casing of the retry action
        // triggers the request.
        if (StringsKt.equals("com.pelvatix.mips.services.VENUE_MANAGEMENT_SERVER_RETRY", intent.getAction(), true)) {
            VenueManagementUtility.requestServerRetry$default(VenueManagementUtility.Companion.getInstance(), context, true, 0, 4, null);
        }
    }
}
