/*
 * Job-scheduled path for the unlock: UnlockIntentService.route enqueues work here when battery
 * optimization applies, and each work intent goes to UnlockWorker.process, with failures only
 * logged.
 */
package com.pelvatix.mips.services.simlock.service;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.Logger;
import unnamed.UnlockWorker;

public class UnlockJobIntentService extends BaseJobIntentService {	
	@Override
	public void onHandleWork(Intent intent) {
		try {
			Logger.log("UnlockJobIntentService -> onHandleWork");
			UnlockWorker.process(this, intent);
		} catch (Throwable t) {
			Logger.error("UnlockJobIntentService -> onHandleWork : " + t.getMessage());
		}
	}
}
