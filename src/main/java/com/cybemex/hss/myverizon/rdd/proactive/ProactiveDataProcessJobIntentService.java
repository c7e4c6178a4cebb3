/*
 * The job-queue counterpart of ProactiveDataProcessIntentService, used when the app is not
 * doze-whitelisted. Each work item carries the alarm's intent and goes to a fresh
 * ProactiveDataGatherer.
 */
package com.cybemex.hss.myverizon.rdd.proactive;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.ProactiveDataGatherer;
import unnamed.ProactiveUploader;
import unnamed.Log2;

public class ProactiveDataProcessJobIntentService extends BaseJobIntentService {

	
	@Override
	public void onHandleWork(Intent intent) {
		try {
			Log2.log(ProactiveUploader.logTag, "ProactiveDataProcessJobIntentService -> onHandleWork");
            // A new gatherer is created for each work item, so this class keeps no state between
            // items.
            ProactiveDataGatherer gatherer = new ProactiveDataGatherer(this);
            gatherer.processData(intent);
		} catch (Throwable t) {
			Log2.log(ProactiveUploader.logTag, "Exception in ProactiveDataProcessJobIntentService onHandleWork : " + t.getMessage());
		}
	}
	
	
}
