/*
 * Job-queue variant that receives the work enqueued by BPAppInstalledService.start and passes
 * itself and the intent to a new BPAppInstalledHandler, the same handling the plain service uses.
 */
package com.pelvatix.mips.services.basicphone.services;

import android.content.Intent;

import unnamed.BPAppInstalledHandler;
import unnamed.BaseJobIntentService;
import unnamed.BasicPhoneLogger;

public class BPAppInstalledJobIntentService extends BaseJobIntentService {

	@Override
	public void onHandleWork(Intent intent) {
		BasicPhoneLogger.log("BPAppInstalledJobIntentService -> onHandleWork");
        new BPAppInstalledHandler().handle(this, intent);
	}

}
