/*
 * On the broadcast it is registered for, it checks the SIM state without looking at the intent or
 * its action. When the state reads 5 or 10, it applies a stored profile or else requests one via
 * CarrierUtils.
 */
package com.pelvatix.mips.services.carrier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import unnamed.CarrierLog;
import unnamed.CarrierUtils;

public class CarrierBootCompleteReceiver extends BroadcastReceiver {
    public final String logTag = "CarrierBootCompleteReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context != null) {
            TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            if(tm != null) {
                CarrierLog.debug( logTag + "getSimState() " + tm.getSimState());
                // Makes the same decision as CarrierAppEnabledReceiver and
                // CarrierServerRetryJobScheduler, except that requestPending is not reset first.
                if(tm.getSimState() == 5 || tm.getSimState() == 10) {
                    if(CarrierUtils.hasStoredProfile(context)) {
                        CarrierUtils.startApplyProfile(context);
                    } else {
                        CarrierUtils.startGetProfile(context);
                    }
                }
            }
        }

    }
}
