/*
 * Job-queue path for retries, run for job 1306: gives RetryHandler the intent, whose action is the
 * one passed to enqueueRetry.
 */
package com.pelvatix.mips.services.sku.service;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.Logger;
import unnamed.RetryHandler;

public class SKURetryJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        Logger.log("SKURetryJobIntentService -> onHandleWork");
        RetryHandler handler = new RetryHandler();
        handler.handle(this, intent);
    }
}
