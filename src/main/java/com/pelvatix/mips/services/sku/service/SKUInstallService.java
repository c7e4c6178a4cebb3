/*
 * Starts installation work in the background through InstallHandler. enqueueInstall stores the
 * boolean m as the retry_midnight_trigger extra and routes by BatteryUtils.isBatteryOptimized.
 * When it returns true, this IntentService is started. When it returns false, job 1305 is enqueued
 * on SKUInstallJobIntentService.
 */
package com.pelvatix.mips.services.sku.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.BatteryUtils;
import unnamed.InstallHandler;
import unnamed.Logger;

public class SKUInstallService extends IntentService {

    public SKUInstallService() {
        super("SKUInstallService");
    }

    /**
     * The flag is passed through without being read in this class; its meaning is left to
     * InstallHandler.
     */
    public static void enqueueInstall(Context context, boolean m) {
        if (BatteryUtils.isBatteryOptimized(context)) {
            Logger.log("SKUInstallService : MVS is not optimized for battery");
            Intent installIntent = new Intent(context, SKUInstallService.class);
            installIntent.putExtra("retry_midnight_trigger", m);
            context.startService(installIntent);
        } else {
            Logger.log("SKUInstallService : MVS is optimized for battery");
            Intent installIntent = new Intent(context, SKUInstallJobIntentService.class);
            installIntent.putExtra("retry_midnight_trigger", m);
            BaseJobIntentService.enqueueWork(context, SKUInstallJobIntentService.class, 1305, installIntent);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log("SKUInstallService -> onHandleIntent");
        InstallHandler handler = new InstallHandler();
        handler.handle(this, intent);
    }
}
