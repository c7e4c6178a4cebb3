/*
 * Carries an install result, a package name and an installer status, from AppInstalledReceiver to
 * AppInstalledHandler. enqueueAppInstalled picks the route with BatteryUtils.isBatteryOptimized.
 * When it returns true, this IntentService is started. When it returns false, job 1301 is enqueued
 * on SKUAppInstalledJobIntentService. Both intents carry the same "packageName" and "status"
 * extras, so the handler reads identical keys whichever service delivers the work.
 */
package com.pelvatix.mips.services.sku.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.AppInstalledHandler;
import unnamed.BaseJobIntentService;
import unnamed.BatteryUtils;
import unnamed.Logger;

public class SKUAppInstalledService extends IntentService {

    public SKUAppInstalledService() {
        super("SKUAppInstalledService");
    }

    /**
     * Both branches put the extras under the same two keys; changing a key in one branch alone
     * would affect only that route.
     */
    public static void enqueueAppInstalled(Context context, int status, String packageName) {
        if (BatteryUtils.isBatteryOptimized(context)) {
            Logger.log("SKUAppInstalledService : MVS is not optimized for battery");
            Intent intent = new Intent(context, SKUAppInstalledService.class);
            intent.putExtra("packageName", packageName);
            intent.putExtra("status", status);
            context.startService(intent);
        } else {
            Intent intent = new Intent(context, SKUAppInstalledJobIntentService.class);
            intent.putExtra("packageName", packageName);
            intent.putExtra("status", status);
            Logger.log("SKUAppInstalledService : MVS is optimized for battery");
            BaseJobIntentService.enqueueWork(context, SKUAppInstalledJobIntentService.class, 1301, intent);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log("SKUAppInstalledService -> onHandleIntent");
        AppInstalledHandler handler = new AppInstalledHandler();
        handler.handle(this, intent);
    }
}
