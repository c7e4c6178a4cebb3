package com.pelvatix.mips.services.carrier.profiledefault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseWorkRequest;
import unnamed.CarrierLog;
import unnamed.NullChecks;
import unnamed.SingleWorkRequest;
import unnamed.UniqueWorkPolicy;
import unnamed.WorkScheduler;

/**
 * Broadcast entry point that forces the carrier profile to be reapplied by queueing
 * MVSCarrierProfileWorkManager as unique work.
 */
public final class CarrierForceApplyProfileReceiver extends BroadcastReceiver {
    public CarrierForceApplyProfileReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure while building or queueing the work is logged and swallowed, so the
        // broadcast never crashes the process.
        try {
            CarrierLog.debug("CarrierForceApplyProfileReceiver ");
            BaseWorkRequest.Builder builder = new SingleWorkRequest.Builder(MVSCarrierProfileWorkManager.class);
            builder.addTag("MVSCarrierProfileWorkManager");
            SingleWorkRequest request = (SingleWorkRequest) builder.build();
            WorkScheduler.Companion scheduler = WorkScheduler.Companion;
            NullChecks.checkNotNull(context);
            // REPLACE cancels any pending run under the same unique name, so repeated broadcasts
            // leave at most one queued profile apply.
            scheduler.getInstance(context).enqueueUniqueWork("MVSCarrierProfileWorkManager", UniqueWorkPolicy.REPLACE, request);
        } catch (Exception e) {
            CarrierLog.info("Error in request " + e.getMessage());
        }
    }
}
