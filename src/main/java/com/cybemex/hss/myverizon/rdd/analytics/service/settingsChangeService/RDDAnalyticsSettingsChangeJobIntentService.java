package com.cybemex.hss.myverizon.rdd.analytics.service.settingsChangeService;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.Log2;
import unnamed.SettingsChangeIntentHandler;

/**
 * JobIntentService to handle broadcast messages for Settings Service events
 */
public class RDDAnalyticsSettingsChangeJobIntentService extends BaseJobIntentService {

    /**
     * Convenience method for enqueuing work into this service.
     */
    public static void enqueue(Context context, Intent intent) {
        Log2.debug("Enqueuing Job for RDDAnalyticsSettingsChangeJobIntentService ");
        // Uses job ID 13018, which must differ from the IDs of the other job services and stay
        // fixed for this class.
        enqueueWork(context, RDDAnalyticsSettingsChangeJobIntentService.class, 13018, intent);
    }

    /**
     * Runs on a background thread after enqueue returns; each intent gets a fresh handler.
     */
    @Override
    public void onHandleWork(Intent intent) {

        /**
         * Create a handler for the Settings Change events receiver to process and handle.
         */
        SettingsChangeIntentHandler settingsChangeIntentHandler = new SettingsChangeIntentHandler(this);

        /**
         * Pass intent to settings change intent handler for processing
         */
        settingsChangeIntentHandler.handle(intent);

    }
}
