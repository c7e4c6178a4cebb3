/*
 * Provides the job-based path for connectivity-change work: enqueueJob queues the intent under job
 * id 13001, and onHandleWork hands it to a new ConnectivityChangeHandler, the same handler the
 * IntentService variant uses.
 */
package com.cybemex.hss.myverizon.rdd.advancecalling.service;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.ConnectivityChangeHandler;
import unnamed.Log2;

public class ACConnectivityChangeJobIntentService extends BaseJobIntentService {
    public static void enqueueJob(Context context, Intent intent) {
        Log2.debug("enqueueJob ACConnectivityChange Job Intent Service");
        BaseJobIntentService.enqueueWork(context, ACConnectivityChangeJobIntentService.class, 13001, intent);
    }

    @Override // unnamed.BaseJobIntentService
    public void onHandleWork(Intent intent) {
        new ConnectivityChangeHandler().handleIntent(intent, this);
    }
}
