package com.cybemex.hss.myverizon.rdd.analytics.service.midnightService;

import android.app.IntentService;
import android.content.Intent;

import unnamed.MidnightIntentHandler;

/**
 * IntentService to handle broadcast messages for Midnight Service events
 * This file defines a service that runs on a background thread to handle the broadcasting receiver's calls
 *
 */
public class RDDAnalyticsMidnightService extends IntentService {

    /**
     * A constructor is required, here calling super with the class name
     */
    public RDDAnalyticsMidnightService() {
        // The name given here becomes the worker thread's name.
        super(RDDAnalyticsMidnightService.class.getSimpleName());
    }


    /**
     * Runs on the single worker thread; intents are handled one after another, never in parallel.
     */
    @Override
    public void onHandleIntent(Intent intent) {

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
