/*
 * Forwards call-state broadcasts to ACPhoneStateService once a chain of gates passes. On multi-SIM
 * devices the subscription extra must be present and name a carrier SIM. isMvmApp must be false
 * (if it is true, the RDD components are disabled), isCarrierDeviceOrSim must hold, the stored
 * Advance Calling state must be 0, and the action must be the phone-state-modify action. The
 * accepted extras are repacked through reportPhoneState. Any Throwable is caught and only logged.
 */
package com.cybemex.hss.myverizon.rdd.advancecalling.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybemex.hss.myverizon.rdd.advancecalling.service.ACPhoneStateService;

import unnamed.AcPreferences;
import unnamed.DeviceInfoUtils;
import unnamed.Log2;

public class ACPhoneStateReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        try {
            Log2.info("RDD_AdvanceCalling", "ACPhoneStateReceiver Receiver detected.");
            // Unlike the connectivity receiver, no subscription id is exempt here, and -999 means
            // the extra was missing.
            if (DeviceInfoUtils.isMultiSim(context)) {
                int subId = intent.getIntExtra("com.pelvatix.provider.Settings.EXTRA_SIM_SUBID", -999);
                Log2.debug("ACPhoneStateReceiver extraSubID: " + subId);
                if (subId == -999) {
                    Log2.debug("ACPhoneStateReceiver is default -999, returning...");
                    return;
                } else if (!DeviceInfoUtils.isCarrierSim(context, subId)) {
                    Log2.debug("ACPhoneStateReceiver extraSubID is not a Acme Sim. returning...");
                    return;
                }
            }
            if (DeviceInfoUtils.isMvmApp(context)) {
                Log2.info("RDD_AdvanceCalling", "App is MVM. Disabling RDD Receivers in AcmeApp");
                if (DeviceInfoUtils.disableRddComponents(context)) {
                    Log2.info("RDD_AdvanceCalling", "Disabling RDD components in MVM is successful.");
                }
                Log2.info("RDD_AdvanceCalling", "Donot handle.. Just return.");
                return;
            } else if (!DeviceInfoUtils.isCarrierDeviceOrSim(context)) {
                Log2.info("RDD_AdvanceCalling", "Not a acme device or sim. Just return");
                return;
            } else if (AcPreferences.getAdvanceCallingState(context) != 0) {
                Log2.info("RDD_AdvanceCalling", "Advance Calling is not enabled.");
                return;
            } else {
                String action = intent.getAction();
                Log2.info("RDD_AdvanceCalling", "Action : " + action);
                // The action is tested after the preference checks, so those lookups run for every
                // broadcast this receiver gets.
                if (!action.equals("com.pelvatix.provider.Settings.PHONE_STATE_MODIFY")) {
                    Log2.info("RDD_AdvanceCalling", "Not PHONE_STATE_MODIFY..Just return.");
                    return;
                }
                // The time is taken at receipt and passed on as the event's timestamp, so a later
                // queuing delay does not shift it.
                long currentTimeMillis = System.currentTimeMillis();
                String state = intent.getStringExtra("state");
                String callId = intent.getStringExtra("call-id");
                String direction = intent.getStringExtra("direction");
                // Roaming defaults to false when absent, and missing string extras stay null and
                // are forwarded as null.
                boolean roaming = intent.getBooleanExtra("roaming", false);
                String callType = intent.getStringExtra("calltype");
                String radio = intent.getStringExtra("radio");
                String reason = intent.getStringExtra("reason");
                Log2.info("RDD_AdvanceCalling", "state : " + state + " reason : " + reason + " callType : " + callType + " radio : " + radio + " callId : " + callId + " direction : " + direction + " roaming : " + roaming);
                ACPhoneStateService.reportPhoneState(context, radio, callType, reason, state, currentTimeMillis, callId, direction, roaming);
            }
        } catch (Throwable e) {
            Log2.error("RDD_AdvanceCalling", "Exception in ACPhoneStateReceiver : " + e);
        }
    }
}
