/*
 * Decides whether a registration job should be queued when work arrives. onHandleWork reads the
 * disable value, and for 1, 0 or -1 it queues RDDRegistrationJobIntentService only when
 * isLastUpdatedWithinPast5Minutes reports a recent last-updated time. Any other disable value
 * falls through with only log output.
 */
package com.cybemex.hss.myverizon.rdd.service;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.DeviceInfoUtils;
import unnamed.Log2;

public class ForceEnableJobIntentService extends BaseJobIntentService {
    /**
     * Window in milliseconds: 5 * 60 * 1000 = 300000. It is public and non-final, so any caller
     * can change it for every later check.
     */
    public static long lastUpdateWindowMillis = 5 * 60 * 1000; // 5 minutes
    /**
     * Only these three disable values lead to a registration check; any other value reaches the
     * end log without queuing anything.
     */
    public static int disableValueOn = 1;
    public static int disableValueOff = 0;
    public static int disableValueUnset = -1;
    public static String logTag = "RDD_ForceEnable";

    /**
     * Treats -1 as never updated. Example: lastUpdated 1000000 and now 1250000 gives 250000 <=
     * 300000, so true; now 1400000 gives 400000, so false. A lastUpdated later than now gives a
     * negative difference, which also counts as within the window.
     */
    public static boolean isLastUpdatedWithinPast5Minutes(Context context) {
        try {
            long lastUpdated = DeviceInfoUtils.getLastUpdatedTime(context);
            long currentTime = System.currentTimeMillis();
            Log2.logWithTag(logTag, "lastUpdated: " + lastUpdated + ", currentTime: " + currentTime);
            if (lastUpdated != -1 && currentTime - lastUpdated <= lastUpdateWindowMillis) {
                Log2.logWithTag(logTag, "lastUpdate time was within past 5 minutes");
                return true;
            } else {
                Log2.logWithTag(logTag, "lastUpdate time was NOT within past 5 minutes");
                return false;
            }
        } catch (Throwable ex) {
            // Any Throwable, including an Error, is logged and reads as false, so the caller
            // queues no registration.
            Log2.logWithTag(logTag, "Exception in isLastUpdatedInPast5Minutes, returning false: " + ex.getMessage());
        }
        return false;
    }

    @Override
    public void onHandleWork(Intent intent) {
        Log2.logWithTag(logTag, "Entered ForceEnableJobIntentService onHandleWork");
        Context context = this.getApplicationContext();
        try {
            int disableValue = DeviceInfoUtils.getDisableValue(context);
            if (disableValue == disableValueOn) {
                //MVD is currently disabled, registration starts only after a recent update
                if (isLastUpdatedWithinPast5Minutes(context)) {
                    Log2.logWithTag(logTag, "disableValue is 1, starting Registration");
                    Intent i = new Intent();
                    // Trigger is an int extra, and the reason is the current millis followed by "
                    // 99", e.g. "1234 99".
                    i.putExtra("trigger", 3);
                    i.putExtra("reason", System.currentTimeMillis() + " 99");
                    RDDRegistrationJobIntentService.enqueue(context, i);
                } else {
                    Log2.logWithTag(logTag, "MVD is already disabled, not starting Registration");
                }
            } else if (disableValue == disableValueOff || disableValue == disableValueUnset) {
                //MVD is currently enabled, registration starts only after a recent update
                if (isLastUpdatedWithinPast5Minutes(context)) {
                    Log2.logWithTag(logTag, "disableValue is 0, starting Registration");
                    Intent i = new Intent();
                    i.putExtra("trigger", 3);
                    i.putExtra("reason", System.currentTimeMillis() + " 99");
                    RDDRegistrationJobIntentService.enqueue(context, i);
                } else {
                    Log2.logWithTag(logTag, "MVD is already enabled, not starting Registration");
                }
            }
            Log2.logWithTag(logTag, "end of ForceEnableJobIntentService");
        } catch (Throwable ex) {
            Log2.logWithTag(logTag, "Exception in ForceEnableJobIntentService: " + ex.getMessage());
        }
    }
}
