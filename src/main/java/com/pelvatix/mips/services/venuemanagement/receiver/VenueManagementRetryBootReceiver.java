/*
 * Re-arms the venue sync alarm after the device finishes booting, because alarms do not survive a
 * reboot. For any other action, or a null intent, it only logs.
 */
package com.pelvatix.mips.services.venuemanagement.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.venuemanagement.network.VenueManagementUtility;

import unnamed.VenueLog;

public final class VenueManagementRetryBootReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        VenueLog.log("VenueManagementRetryBootReceiver for alarm reschedule");

        // Comparing from the constant side, with a null-guarded action, lets a null intent simply
        // fail the check.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent != null ? intent.getAction() : null)) {
            VenueManagementUtility.scheduleAlarm$default(VenueManagementUtility.Companion.getInstance(), context, false, 2, null);
        }
    }
}
