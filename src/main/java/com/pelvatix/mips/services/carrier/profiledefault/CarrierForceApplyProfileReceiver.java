/*
 * On any broadcast it receives, it queues one run of MVSCarrierProfileWorkManager through
 * WorkManager as unique work under the name "MVSCarrierProfileWorkManager". As a result, repeated
 * broadcasts collapse into a single request instead of piling up.
 */
package com.pelvatix.mips.services.carrier.profiledefault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkRequest;
import unnamed.CarrierLog;
import kotlin.jvm.internal.Intrinsics;
import androidx.work.OneTimeWorkRequest;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

public final class CarrierForceApplyProfileReceiver extends BroadcastReceiver {
    public CarrierForceApplyProfileReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            CarrierLog.debug("CarrierForceApplyProfileReceiver ");
            WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MVSCarrierProfileWorkManager.class);
            builder.addTag("MVSCarrierProfileWorkManager");
            OneTimeWorkRequest request = (OneTimeWorkRequest) builder.build();
            Intrinsics.checkNotNull(context);
            // REPLACE cancels any pending or running request with the same unique name and queues
            // this one, so the newest broadcast wins.
            WorkManager.getInstance(context).enqueueUniqueWork("MVSCarrierProfileWorkManager", ExistingWorkPolicy.REPLACE, request);
        } catch (Exception e) {
            // Any failure, including a null context failing checkNotNull, is only logged; the
            // broadcast is not retried.
            CarrierLog.info("Error in request " + e.getMessage());
        }
    }
}
