/*
 * After boot, re-arms the feature-check alarm through FeatureCheckManager, because AlarmManager
 * alarms do not survive a reboot.
 */
package com.pelvatix.mips.services.featurecheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FeatureLog;
import kotlin.jvm.internal.Intrinsics;

public final class MVSFeatureCheckRetryBootReceiver extends BroadcastReceiver {
    public MVSFeatureCheckRetryBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FeatureLog.log("MVSFeatureCheckRetryBootReceiver for alarm reschedule");
        // Other actions, and a null intent, are ignored.
        if("android.intent.action.BOOT_COMPLETED".equals(intent != null?intent.getAction():null)) {
            FeatureCheckManager manager = FeatureCheckManager.Companion.getInstance();
            Intrinsics.checkNotNull(context);
            FeatureCheckManager.scheduleAlarmWithDefaults(manager, context, false, 2, null);
        }

    }
}
