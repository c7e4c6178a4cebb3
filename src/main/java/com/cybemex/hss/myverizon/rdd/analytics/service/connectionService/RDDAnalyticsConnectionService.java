package com.cybemex.hss.myverizon.rdd.analytics.service.connectionService;

import android.app.IntentService;
import android.content.Intent;

import unnamed.ConnectionIntentHandler;

/**
 * IntentService to handle broadcast messages for Connection Service events
 * This file defines a service that runs on a background thread to handle the broadcasting receiver's calls
 *
 */
public class RDDAnalyticsConnectionService extends IntentService {

    /**
     * A constructor is required, here calling super with the class name
     */
    public RDDAnalyticsConnectionService() {
        // The name passed to the parent names the single worker thread that runs onHandleIntent.
        super(RDDAnalyticsConnectionService.class.getSimpleName());
    }


    /**
     * Runs on the worker thread, one intent at a time in arrival order, and the service stops
     * itself once the queue is empty.
     */
    @Override
    public void onHandleIntent(Intent intent) {

        /**
         * Create a handler for the Connection Service events receiver to process and handle.
         */
        ConnectionIntentHandler connectionServiceHandler = new ConnectionIntentHandler(this);

        /**
         * Pass inent to connection service intent handle for processing
         */
        connectionServiceHandler.handle(intent);
    }



}
