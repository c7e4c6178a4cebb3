/*
 * Broadcast entry point that decides whether to start a server sync for venue events. It reads two
 * concession flags from DeviceSettings and a location consent from SubscriberInfo. It then
 * compares the whole days since the stored last-sync timestamp with a stored day interval. If the
 * sync is not yet due, or neither eligibility check holds, it only logs. Otherwise it requests
 * event details when at least one of the three flags is set, and records an analytics event when
 * none is. Any exception is logged and reported, with a long message shortened.
 */
package com.pelvatix.mips.services.venuemanagement.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;
import android.content.BroadcastReceiver;

import com.pelvatix.mips.services.venuemanagement.network.VenueManagementUtility;

import unnamed.AnalyticsLogger;
import kotlin.jvm.internal.Intrinsics;
import unnamed.DeviceSettings;
import kotlin.text.StringsKt;
import unnamed.SubscriberInfo;
import unnamed.VenueConstants;
import unnamed.VenueLog;

@SuppressLint({"RestrictedApi"})
public final class VenueManagementReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        DeviceSettings cl = DeviceSettings.INSTANCE;


        boolean isConcessionline = cl.getBoolean(context, "IS_CONCESSION_LINE");
        boolean concessionDevice = cl.getBoolean(context, "Concession_Device");
        boolean suw_loc_consents = SubscriberInfo.hasSuwLocationConsent(context);

        VenueLog.log("VenueManagementReceiver concession line " + isConcessionline + " concessionDevice " + concessionDevice + " SUW_LOC Consent " + suw_loc_consents);
        try {
            long currentTimestamp = System.currentTimeMillis();
            // A missing timestamp reads as 0, which the skip test below treats as never synced.
            long syncTimestamp = PreferenceManager.getDefaultSharedPreferences(context).getLong(VenueConstants.lastSyncTimestampKey(), 0);
            // The interval defaults to 1 day when unset.
            int date_diff_check = PreferenceManager.getDefaultSharedPreferences(context).getInt(VenueConstants.syncIntervalDaysKey(), 1);
            VenueLog.log("VenueManagementReceiver currentTimestamp " + currentTimestamp + "  syncTimestamp  " + syncTimestamp);
            long date_diff_in_millis = currentTimestamp - syncTimestamp;
            // Integer division by 86,400,000 ms per day truncates, so 47 hours since the last sync
            // gives 1 day, not 2.
            long DateDiff = date_diff_in_millis / ((long) 86400000);
            VenueLog.log("VenueManagementReceiver dateDiff " + DateDiff + " ");
            // && binds tighter than ||, so this skips when the sync is recent and one has happened
            // before, or when both eligibility checks fail. With interval 1, a difference of 1 day
            // skips and 2 days proceeds; a zero timestamp never counts as recent.
            if (DateDiff <= ((long) date_diff_check) && syncTimestamp != 0
                    || !SubscriberInfo.isSyncEligible(context) && !SubscriberInfo.isSyncEligibleAlternate(context)) {
                VenueLog.log("VenueManagementReceiver Skipping server sync as Day mod not exceeds");
            } else if (isConcessionline || concessionDevice || suw_loc_consents) {

                VenueLog.log("VenueManagementReceiver get event details from server");
                VenueManagementUtility.Companion.getInstance().requestEventDetails(context, false, VenueConstants.alarmScheduleType());
            } else {
                // Reached only when the sync is due and eligible but no concession flag or
                // location consent is set.
                AnalyticsLogger.INSTANCE.logEvent(context, VenueConstants.conditionNotMetEvent(), VenueConstants.conditionNotMetParam(), VenueConstants.conditionNotMetValue());
                VenueLog.log("VenueManagementReceiver condition not satisfied to get data from server");
            }

        } catch (Exception ex) {
            String trimmedMessage = ex.getMessage();

            if (trimmedMessage != null) {
                String message = ex.getMessage();
                // A message of 100 or more characters is cut to its first 99, so a 150-character
                // message becomes 99 characters and an 80-character one is kept whole. A null
                // message stays null.
                int length = message.length();
                // only messages of 100 characters or more are shortened
                if (length < 100) {
                    message = null;
                }
                if (message != null) {
                    trimmedMessage = StringsKt.take(message, 99);
                }
                if (trimmedMessage == null) {
                    trimmedMessage = ex.getMessage();
                }
            } else {
                trimmedMessage = ex.getMessage();

            }
            VenueLog.log("VenueManagementReceiver Exception " + ex.getMessage() + "  trimmed one " + trimmedMessage);
            // String.valueOf turns a null message into the text "null" for the analytics value.
            AnalyticsLogger.INSTANCE.logEvent(context, VenueConstants.exceptionEvent(), VenueConstants.exceptionParam(), String.valueOf(trimmedMessage));
        }
    }
}
