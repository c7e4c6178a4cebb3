package com.cybemex.hss.myverizon.rdd.analytics.service.pluginBootCompleteService;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.Log2;
import unnamed.PluginBootCompleteIntentHandler;

/**
 * JobIntentService to handle broadcast messages for Plugin and Boot Complete Events
 */
public class RDDAnalyticsPlugINAndBootCompleteJobIntentService extends BaseJobIntentService {

    /**
     * Convenience method for enqueueWork work in to this service.
     */
    public static void enqueue(Context context, Intent intent) {
        Log2.debug("Enqueuing Job for RDDAnalyticsPlugINAndBootCompleteJobIntentService ");
        // Uses job ID 13017, which must stay unique among the job services and fixed for this
        // class.
        enqueueWork(context, RDDAnalyticsPlugINAndBootCompleteJobIntentService.class, 13017, intent);
    }

    /**
     * Runs on a background thread after enqueue has returned; each intent gets a new handler.
     */
    @Override
    public void onHandleWork(Intent intent) {

        /**
         * Create a handler for the Plug IN and Boot Complete events receiver to process and handle.
         */
        PluginBootCompleteIntentHandler pluginBootCompleteIntentHandler = new PluginBootCompleteIntentHandler(this);

        /**
         * Pass intent to plug in and boot complete intent handler for processing
         */
        pluginBootCompleteIntentHandler.handle(intent);

    }
}
