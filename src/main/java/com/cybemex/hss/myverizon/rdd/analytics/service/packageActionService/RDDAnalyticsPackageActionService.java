package com.cybemex.hss.myverizon.rdd.analytics.service.packageActionService;

import android.app.IntentService;
import android.content.Intent;

import unnamed.Log2;
import unnamed.PackageActionIntentHandler;

/**
 * IntentService to handle broadcast messages for Package Action events
 * This file defines a service that runs on a background thread to handle the broadcasting receiver's calls
 *
 */
public class RDDAnalyticsPackageActionService extends IntentService {

    /**
     * A constructor is required, here calling super with the class name
     */
    public RDDAnalyticsPackageActionService() {
        // The name passed to the parent names the worker thread that runs onHandleIntent.
        super(RDDAnalyticsPackageActionService.class.getSimpleName());
    }

    /**
     * Here is how we can monitor the service start and destroy lifecycle
     */
    @Override
    public void onCreate() {
        // The parent call comes first so the worker thread exists before the log line.
        super.onCreate();
        Log2.debug("RDDAnalyticsPackageActionService onCreate()");
    }

    /**
     * Here is how we can monitor the service start and destroy lifecycle
     */
    @Override
    public void onDestroy() {
        // The parent call stops the worker thread; the service is destroyed once every queued
        // intent has been handled.
        super.onDestroy();
        Log2.debug("RDDAnalyticsPackageActionService onDestroy()");
    }

    /**
     * Runs on the worker thread, one intent at a time, and blocks the next intent until the
     * handler returns.
     */
    @Override
    public void onHandleIntent(Intent intent) {

        /**
         * Create a handler for the Action Service events receiver to process and handle.
         */
        PackageActionIntentHandler packageAddRemoveHandler = new PackageActionIntentHandler(this);

        /**
         * Pass intent to action service intent handler for processing
         */
        packageAddRemoveHandler.handle(intent);
    }
}
