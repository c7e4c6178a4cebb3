/*
 * Job-queue path for installation, run for job 1305: passes the intent with its
 * retry_midnight_trigger flag to InstallHandler.
 */
package com.pelvatix.mips.services.sku.service;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.InstallHandler;
import unnamed.Logger;

public class SKUInstallJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        Logger.log("SKUInstallJobIntentService -> onHandleWork");
        InstallHandler handler = new InstallHandler();
        handler.handle(this, intent);
    }
}
