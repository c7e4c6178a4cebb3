/*
 * Job-queue path for install results: for job 1301 it passes the enqueued intent, carrying the
 * packageName and status extras, to AppInstalledHandler.
 */
package com.pelvatix.mips.services.sku.service;

import android.content.Intent;

import unnamed.AppInstalledHandler;
import unnamed.BaseJobIntentService;
import unnamed.Logger;

public class SKUAppInstalledJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        Logger.log("SKUAppInstalledJobIntentService -> onHandleWork");
        AppInstalledHandler handler = new AppInstalledHandler();
        handler.handle(this, intent);
    }
}
