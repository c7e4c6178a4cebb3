package com.cybemex.hss.myverizon.rdd.analytics.service.pluginBootCompleteService;

import android.app.IntentService;
import android.content.Intent;

import unnamed.Log2;
import unnamed.PluginBootCompleteIntentHandler;

/**
 * IntentService to handle broadcast messages for Plugin and Boot Complete events
 * This file defines a service that runs on a background thread to handle the broadcasting receiver's calls
 *
 */
public class RDDAnalyticsPlugINAndBootCompleteService extends IntentService {

    /**
     * A constructor is required, here calling super with the class name
     */
    public RDDAnalyticsPlugINAndBootCompleteService() {
        // The name given here becomes the worker thread's name.
        super(RDDAnalyticsPlugINAndBootCompleteService.class.getSimpleName());
    }

    /**
     * Here is how we can monitor the service start and destroy lifecycle
     */
    @Override
    public void onCreate() {
        // The parent call sets up the worker thread before anything else runs.
        super.onCreate();
        Log2.debug("RDDAnalyticsPlugINAndBootCompleteService onCreate()");
    }

    /**
     * Here is how we can monitor the service start and destroy lifecycle
     */
    @Override
    public void onDestroy() {
        // The parent call shuts down the worker thread; this runs after the last queued intent has
        // finished.
        super.onDestroy();
        Log2.debug("RDDAnalyticsPlugINAndBootCompleteService onDestroy()");
    }
    /**
     * Runs on the single worker thread, so each intent is handled in turn and never in parallel.
     */
    @Override
    public void onHandleIntent(Intent intent) {

        /**
         * Create a handler for the Plug IN and  Boot Complete  events receiver to process and handle.
         */
        PluginBootCompleteIntentHandler plugINAndBootCompleteIntentHandler = new PluginBootCompleteIntentHandler(this);

        /**
         * Pass intent to plug in and boot complete intent handler for processing
         */
        plugINAndBootCompleteIntentHandler.handle(intent);
    }
}
