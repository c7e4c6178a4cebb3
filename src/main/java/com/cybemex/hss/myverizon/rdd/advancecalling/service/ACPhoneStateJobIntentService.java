/*
 * Provides the job-based path for phone-state work: enqueueJob queues the intent under job id
 * 13003, and onHandleWork passes it to a new PhoneStateHandler, as the IntentService variant does.
 */
package com.cybemex.hss.myverizon.rdd.advancecalling.service;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.Log2;
import unnamed.PhoneStateHandler;

public class ACPhoneStateJobIntentService extends BaseJobIntentService {
    public static void enqueueJob(Context context, Intent intent) {
        Log2.debug("enqueueJob ACPhoneStateJobIntentService Job Intent Service");
        BaseJobIntentService.enqueueWork(context, ACPhoneStateJobIntentService.class, 13003, intent);
    }

    @Override // unnamed.BaseJobIntentService
    public void onHandleWork(Intent intent) {
        new PhoneStateHandler().handleIntent(intent, this);
    }
}
