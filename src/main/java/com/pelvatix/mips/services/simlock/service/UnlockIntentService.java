/*
 * Routes unlock intents to one of two services and runs the unlock work on the direct-start path.
 * route reads a payload for the unlock and payload actions. It then starts this IntentService when
 * the app is exempt from battery optimization, or else enqueues UnlockJobIntentService. Either
 * way, UnlockWorker.process receives the copied action and the payload under "content".
 */
package com.pelvatix.mips.services.simlock.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.Logger;
import unnamed.PayloadHelper;
import unnamed.UnlockConstants;
import unnamed.UnlockWorker;

public class UnlockIntentService extends IntentService {
	public UnlockIntentService() {
		super("UnlockIntentService");
	}

	public static void route(Context context, Intent intent) {
		// Stays null for any other action, or when reading the payload throws; the forwarded
		// intent then carries no "content" extra.
		String payload = null;

		try {
				if (UnlockConstants.ACTION_UNLOCK.equals(intent.getAction())) {
				payload = PayloadHelper.getPayload(intent);
			}

			if (UnlockConstants.ACTION_PAYLOAD.equals(intent.getAction())) {
				payload = PayloadHelper.getPayloadFromExtras(intent);
			}
		} catch (Throwable t) {
			Logger.log("Exception in getting payload. UnlockIntentService-> : " + t.getMessage());
		}

		if (PayloadHelper.isNotOptimizedForBattery(context)) {
			Logger.log("UnlockIntentService : MVS is not optimized for battery, Start Intent Service.");
			Intent intentRetry = new Intent(context, UnlockIntentService.class);
			if (payload != null) {
				intentRetry.putExtra("content", payload);
			}
			intentRetry.setAction(intent.getAction());
			context.startService(intentRetry);
		} else {
			Logger.log("UnlockIntentService : MVS is optimized for battery, Start Job Intent Service.");
			Intent intentRetry = new Intent(context, UnlockJobIntentService.class);
			if (payload != null) {
				intentRetry.putExtra("content", payload);
			}
			intentRetry.setAction(intent.getAction());
			// 1700 is the fixed id handed to enqueueWork for all unlock work.
			BaseJobIntentService.enqueueWork(context, UnlockJobIntentService.class, 1700, intentRetry);
		}
	}

	/**
	 * This method will start the process unlock service processing the
	 * UnlockIntentService.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker thread, so UnlockWorker.process may block here.
		try {
			Logger.log("UnlockIntentService -> onHandleIntent");
			UnlockWorker.process(this, intent);
		} catch (Throwable t) {
			Logger.error("UnlockIntentService -> onHandleIntent : " + t.getMessage());
		}
	}
}
