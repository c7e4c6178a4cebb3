/*
 * Starts an upgrade connection with the flag set to true for any broadcast, except on devices that
 * ConnectivityUtils reports as feature phones, where it returns early. Throwable is caught, so
 * even errors are only logged.
 */
package com.pelvatix.mips.services.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.services.MVSUpgradeConnectionService;

import unnamed.ConnectivityUtils;
import unnamed.Logger;

public class MVSForceTriggerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (ConnectivityUtils.isFeaturePhone(context.getApplicationContext())) {
                Logger.info("MVSForceTriggerReceiver : App upgrade is not available for feature phone. Return");
                return;
            }
            MVSUpgradeConnectionService.triggerUpgradeConnection(context, true);
        } catch (Throwable e) {
            Logger.error("Exception in MVSForceTriggerReceiver : " + e.getMessage());
        }
    }
}
