package com.cybemex.hss.myverizon.rdd.analytics.service.connectionService;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.ConnectionIntentHandler;
import unnamed.Log2;

/**
 * JobIntentService to handle broadcast messages for Connection Service events
 */
public class RDDAnalyticsConnectionJobIntentService extends BaseJobIntentService {

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueue(Context context, Intent intent) {
        // The job ID must stay fixed for this class and differ from the IDs of the other job
        // services (13015 to 13018), because work enqueued under one ID is grouped under one job.
        Log2.debug("Enqueuing Job for RDDAnalyticsConnection Job Intent ");
        // Work is queued and run later in onHandleWork on a background thread, so this returns at
        // once.
        enqueueWork(context, RDDAnalyticsConnectionJobIntentService.class, 13014, intent);
    }

    /**
     * A new handler is built for each intent, so no state carries over from one piece of work to
     * the next.
     */
    @Override
    public void onHandleWork(Intent intent) {

        /**
         * Create a handler for the Connection Service events receiver to process and handle.
         */
        ConnectionIntentHandler connectionServiceHandler = new ConnectionIntentHandler(this);

        /**
         * Pass intent to connection service intent handle for processing
         */
        connectionServiceHandler.handle(intent);

    }
}
