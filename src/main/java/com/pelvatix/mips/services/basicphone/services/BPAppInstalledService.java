/*
 * Passes intents to a new BPAppInstalledHandler on the plain IntentService path. Its static start
 * method builds the request with the package name and status extras and routes it either to this
 * service or to the job-queue variant, depending on the battery optimization check.
 */
package com.pelvatix.mips.services.basicphone.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BPAppInstalledHandler;
import unnamed.BaseJobIntentService;
import unnamed.BasicPhoneLogger;
import unnamed.BatteryUtils;

public class BPAppInstalledService extends IntentService {

    public BPAppInstalledService() {
        super("BPAppInstalledService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        BasicPhoneLogger.log("BPAppInstalledService -> onHandleIntent");
        new BPAppInstalledHandler().handle(this, intent);
    }

	/**
	 * When the app is not battery optimized the intent goes straight to startService; otherwise it
	 * is enqueued to the job-queue variant, and both intents carry the same "PACKAGENAME" and
	 * "STATUS" extras.
	 */
	public static void start(Context context, int status, String packageName)
	{
		if (BatteryUtils.isNotOptimizedForBattery(context))
		{
			BasicPhoneLogger.log("BPAppInstalledService : MVS is not optimized for battery");
			Intent intent = new Intent(context, BPAppInstalledService.class);
			intent.putExtra("PACKAGENAME", packageName);
			intent.putExtra("STATUS", status);
			context.startService(intent);
		}
		else
		{
			BasicPhoneLogger.log("BPAppInstalledService : MVS is optimized for battery");
			Intent intent = new Intent(context, BPAppInstalledJobIntentService.class);
			intent.putExtra("PACKAGENAME", packageName);
			intent.putExtra("STATUS", status);
			// Job id 1400 keeps this queue separate from the download queue, which uses 1401.
			BaseJobIntentService.enqueueWork(context, BPAppInstalledJobIntentService.class,
					1400, intent);
		}
	}

}
