/*
 * Starts the AFW installer in the background by one of two routes, chosen by
 * BatteryUtils.isBatteryOptimized. When it returns true, this IntentService is started directly.
 * Otherwise job 1300 is enqueued on SKUAFWJobIntentService. Both routes make the same AfwInstaller
 * call on their service context, so they differ only in how the work is scheduled.
 */
package com.pelvatix.mips.services.sku.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.AfwInstaller;
import unnamed.BaseJobIntentService;
import unnamed.BatteryUtils;
import unnamed.Logger;

public class SKUAFWService extends IntentService {

    public SKUAFWService() {
        super("SKUAFWService");
    }

    public static void startAfw(Context context) {
        if (BatteryUtils.isBatteryOptimized(context)) {
            Logger.log("SKUAFWService : MVS is not optimized for battery");
            context.startService(new Intent(context, SKUAFWService.class));
        } else {
            Logger.log("SKUAFWService : MVS is optimized for battery");
            BaseJobIntentService.enqueueWork(context, SKUAFWJobIntentService.class, 1300, new Intent(context, SKUAFWJobIntentService.class));
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log("SKUAFWService -> onHandleIntent");
        AfwInstaller installer = new AfwInstaller();
        installer.install(this);
    }
}
