/*
 * Job-queue variant that receives the work enqueued by MVSBPDownloadService.start and passes
 * itself and the intent to a new MVSDownloadHandler.
 */
package com.pelvatix.mips.services.basicphone.services;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.BasicPhoneLogger;
import unnamed.MVSDownloadHandler;

public class MVSBPDownloadJobIntentService extends BaseJobIntentService {

	@Override
	public void onHandleWork(Intent intent)
	{
		BasicPhoneLogger.log("MVSBPDownloadJobIntentService -> onHandleWork");
		new MVSDownloadHandler().handle(this, intent);
	}

}
