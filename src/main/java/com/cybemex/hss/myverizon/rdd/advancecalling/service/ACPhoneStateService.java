/*
 * Carries phone-state events to PhoneStateHandler. reportPhoneState packs an event into an intent
 * aimed at this service, then either starts this IntentService or enqueues the same intent through
 * ACPhoneStateJobIntentService, depending on battery optimization.
 */
package com.cybemex.hss.myverizon.rdd.advancecalling.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.DeviceInfoUtils;
import unnamed.Log2;
import unnamed.PhoneStateHandler;

public class ACPhoneStateService extends IntentService {
    public ACPhoneStateService() {
        super("ACPhoneStateService");
    }

    /**
     * The extra keys mirror those ACPhoneStateReceiver reads from the broadcast, plus time_stamp
     * for the receipt time.
     */
    public static void reportPhoneState(Context context, String radio, String callType, String reason, String state, long timeStamp, String callId, String direction, boolean roaming) {
        Intent intent = new Intent(context, ACPhoneStateService.class);
        intent.putExtra("radio", radio);
        intent.putExtra("calltype", callType);
        intent.putExtra("reason", reason);
        intent.putExtra("state", state);
        intent.putExtra("time_stamp", timeStamp);
        intent.putExtra("call-id", callId);
        intent.putExtra("direction", direction);
        intent.putExtra("roaming", roaming);
        // Only one path runs per event: with optimization on, the service starts directly and the
        // method returns; otherwise the intent is enqueued as job work.
        if (DeviceInfoUtils.isBatteryOptimizationOn(context)) {
            Log2.info("RDD_AdvanceCalling", "Battery Optimization is true: Run ACPhoneStateService Intent Service");
            context.startService(intent);
            return;
        }
        Log2.info("RDD_AdvanceCalling", "Battery Optimization is false: Run ACPhoneStateJobIntentService Job Intent Service");
        ACPhoneStateJobIntentService.enqueueJob(context, intent);
    }

    @Override // android.app.IntentService
    public void onHandleIntent(Intent intent) {
        new PhoneStateHandler().handleIntent(intent, this);
    }
}
