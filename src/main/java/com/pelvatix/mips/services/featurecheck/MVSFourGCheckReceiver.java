/*
 * Runs a fourG check through FourGCheckManager on each broadcast. The boot-completed action gets
 * runMandatoryCheck and returns early; any other action, or a null action, falls through to
 * runCheck.
 */
package com.pelvatix.mips.services.featurecheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.featurecheck.model.FourGCheckManager;

import unnamed.FeatureLog;
import kotlin.jvm.internal.Intrinsics;

public final class MVSFourGCheckReceiver extends BroadcastReceiver {
    public MVSFourGCheckReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FeatureLog.log("MVSFourGCheckReceiver received broadcast" + (intent != null?intent.getAction():null));
        // A null intent throws here, although the log line above tolerates it.
        Intrinsics.checkNotNull(intent);
        String action = intent.getAction();
        if(action != null) {
            // The hashCode comparison is only a quick filter; equals makes the final decision, so
            // a hash collision cannot misroute another action.
            if(action.hashCode() == 798292259 && action.equals("android.intent.action.BOOT_COMPLETED")) {
                FeatureLog.log("MVSFourGCheckReceiver mandatory check on " + intent.getAction() + "  action");
                FourGCheckManager bootChecker = FourGCheckManager.Companion;
                Intrinsics.checkNotNull(context);
                bootChecker.runMandatoryCheck(context);
                return;
            }
        }

        // Reached for every non-boot action, so a broadcast this receiver is registered for runs
        // the ordinary check.
        FourGCheckManager checker = FourGCheckManager.Companion;
        Intrinsics.checkNotNull(context);
        checker.runCheck(context);
    }
}
