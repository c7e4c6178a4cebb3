package com.cybemex.hss.myverizon.rdd.analytics.service.midnightService;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.Log2;
import unnamed.MidnightIntentHandler;

/**
 * JobIntentService to handle broadcast messages for Midnight Service events
 */
public class RDDAnalyticsMidnightJobIntentService extends BaseJobIntentService {

    /**
     * Convenience method for enqueuing work into this service.
     */
    public static void enqueue(Context context, Intent intent) {
        Log2.debug("Enqueuing Job for RDDAnalyticsMidnightJobIntentService ");

        // Uses job ID 13015, which must stay distinct from the other job services' IDs and fixed
        // for this class.
        enqueueWork(context, RDDAnalyticsMidnightJobIntentService.class, 13015, intent);
    }

    /**
     * A fresh handler per intent keeps separate pieces of work from sharing state; the call runs
     * off the main thread.
     */
    @Override
    public void onHandleWork(Intent intent) {

        /**
         * Create a handler for the MidNight Service events receiver to process and handle.
         */
        MidnightIntentHandler midnightIntentHandler = new MidnightIntentHandler(this);

        /**
         * Pass intent to midnight service intent handler for processing
         */
        midnightIntentHandler.handle(intent);

    }
}
