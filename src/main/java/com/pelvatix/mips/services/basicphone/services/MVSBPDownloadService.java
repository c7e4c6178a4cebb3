/*
 * Passes intents to a new MVSDownloadHandler on the plain IntentService path. Its static start
 * method copies only the action of the triggering intent into a new request and routes it either
 * to this service or to the job-queue variant, depending on the battery optimization check.
 */
package com.pelvatix.mips.services.basicphone.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.BasicPhoneLogger;
import unnamed.BatteryUtils;
import unnamed.MVSDownloadHandler;

public class MVSBPDownloadService extends IntentService {

    public MVSBPDownloadService() {
        super("MVSBPDownloadService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        BasicPhoneLogger.log("MVSBPDownloadService -> onHandleIntent");
        new MVSDownloadHandler().handle(this, intent);
    }

	/**
	 * Extras of the given intent are not copied, only its action, so the handler sees the action
	 * alone whichever path is taken.
	 */
	public static void start(Context context, Intent i)
	{
		if (BatteryUtils.isNotOptimizedForBattery(context))
		{
			BasicPhoneLogger.log("MVSBPDownloadService : MVS is not optimized for battery");
			Intent intent = new Intent(context, MVSBPDownloadService.class);
			intent.setAction(i.getAction());
			context.startService(intent);
		}
		else
		{
			BasicPhoneLogger.log("BPAppInstalledService : MVS is optimized for battery");
			Intent intent = new Intent(context, MVSBPDownloadJobIntentService.class);
			intent.setAction(i.getAction());
			// Job id 1401 keeps this queue separate from the app-installed queue, which uses 1400.
			BaseJobIntentService.enqueueWork(context, MVSBPDownloadJobIntentService.class,
					1401, intent);
		}
	}

}
