package com.cybemex.hss.myverizon.rdd.analytics.service.settingsChangeService;

import android.app.IntentService;
import android.content.Intent;

import unnamed.SettingsChangeIntentHandler;

/**
 * IntentService to handle broadcast messages for SETTINGS CHANGED events
 * This file defines a service that runs on a background thread to handle the broadcasting receiver's calls
 *
 */
public class RDDAnalyticsSettingsChangeService extends IntentService {

    /**
     * A constructor is required, here calling super with the class name
     */
    public RDDAnalyticsSettingsChangeService() {
        // The name passed to the parent names the worker thread.
        super(RDDAnalyticsSettingsChangeService.class.getSimpleName());
    }

    /**
     * Runs on the worker thread; intents are handled one after another in arrival order.
     */
    @Override
    public void onHandleIntent(Intent intent) {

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
