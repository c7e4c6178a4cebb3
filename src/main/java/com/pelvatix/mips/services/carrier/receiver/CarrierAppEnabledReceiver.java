/*
 * Reacts to the carrier APP_ENABLED broadcast, matched ignoring case. Once getSimState reads 5 or
 * 10, it applies a profile already stored, or else starts a fetch, through CarrierUtils.
 */
package com.pelvatix.mips.services.carrier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import unnamed.CarrierLog;
import unnamed.CarrierUtils;

public class CarrierAppEnabledReceiver extends BroadcastReceiver {
    /**
     * The tag text names a different receiver, so log searches for this class must use that
     * string.
     */
    public final String logTag = "CarrierPhoneStateChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        if(intent != null && !TextUtils.isEmpty(intent.getAction())) {
            action = intent.getAction();
            CarrierLog.info( logTag + "action " + action);
            if("com.google.android.carrier.action.APP_ENABLED".equalsIgnoreCase(action)) {
                TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
                if(tm != null) {
                    CarrierLog.debug(logTag + "getSimState() " + tm.getSimState());
                    // Any other SIM state does nothing, and nothing is rescheduled here, so a
                    // later broadcast has to trigger the work.
                    if(tm.getSimState() == 5 || tm.getSimState() == 10) {
                        if(CarrierUtils.hasStoredProfile(context)) {
                            CarrierUtils.startApplyProfile(context);
                        } else {
                            // Resets the shared CarrierUtils.requestPending flag before asking for
                            // a fetch; the boot and job-retry paths leave the flag untouched.
                            CarrierUtils.requestPending = false;
                            CarrierUtils.startGetProfile(context);
                        }
                    }
                }
            }
        }

    }
}
