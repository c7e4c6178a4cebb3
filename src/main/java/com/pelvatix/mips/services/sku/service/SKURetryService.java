/*
 * Runs a retry in the background through RetryHandler. SKURetryReceiver calls it with the
 * broadcast's own action, and SKURequestDownloadreceiver calls it with the REQUEST_DOWNLOAD
 * action. enqueueRetry copies the action onto a new intent and routes by
 * BatteryUtils.isBatteryOptimized. When it returns true, this IntentService is started. When it
 * returns false, job 1306 is enqueued on SKURetryJobIntentService.
 */
package com.pelvatix.mips.services.sku.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.BatteryUtils;
import unnamed.Logger;
import unnamed.RetryHandler;

public class SKURetryService extends IntentService {

    public SKURetryService() {
        super("SKURetryService");
    }

    /**
     * The action is the only data carried; no extras from the original broadcast are copied, so
     * the handler can tell callers apart only by action.
     */
    public static void enqueueRetry(Context context, String action) {
        if (BatteryUtils.isBatteryOptimized(context)) {
            Logger.log("SKURetryService : MVS is not optimized for battery");
            Intent retryIntent = new Intent(context, SKURetryService.class);
            retryIntent.setAction(action);
            context.startService(retryIntent);
        } else {
            Logger.log("SKURetryService : MVS is optimized for battery");
            Intent retryIntent = new Intent(context, SKURetryJobIntentService.class);
            retryIntent.setAction(action);
            BaseJobIntentService.enqueueWork(context, SKURetryJobIntentService.class, 1306, retryIntent);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log("SKURetryService -> onHandleIntent");
        RetryHandler handler = new RetryHandler();
        handler.handle(this, intent);
    }
}
