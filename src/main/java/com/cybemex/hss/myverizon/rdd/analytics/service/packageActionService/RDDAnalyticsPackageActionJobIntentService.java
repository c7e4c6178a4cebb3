package com.cybemex.hss.myverizon.rdd.analytics.service.packageActionService;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.Log2;
import unnamed.PackageActionIntentHandler;

/**
 * JobIntentService to handle broadcast messages for Package Add Remove Message
 */
public class RDDAnalyticsPackageActionJobIntentService extends BaseJobIntentService {

    /**
     * Convenience method for enqueueWork work in to this service.
     */
    public static void enqueue(Context context, Intent intent) {
        Log2.debug("Enqueuing Job for RDDAnalyticsPackageActionJobIntentService ");
        // Uses job ID 13016, which must differ from the other job services' IDs and stay the same
        // on every call for this class.
        enqueueWork(context, RDDAnalyticsPackageActionJobIntentService.class, 13016, intent);
    }

    /**
     * Runs on a background thread after enqueue returns; each intent gets its own handler.
     */
    @Override
    public void onHandleWork(Intent intent) {

        /**
         * Create a handler for the Package Action events receiver to process and handle.
         */
        PackageActionIntentHandler packageActionHandler = new PackageActionIntentHandler(this);

        /**
         * Pass intent to action service intent handler for processing
         */
        packageActionHandler.handle(intent);

    }
}
