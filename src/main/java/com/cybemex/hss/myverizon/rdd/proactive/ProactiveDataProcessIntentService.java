/*
 * Processes data on an IntentService worker thread when the app is doze-whitelisted. Each intent
 * is handed to a new ProactiveDataGatherer's processData. Exceptions are logged and go no further.
 */
package com.cybemex.hss.myverizon.rdd.proactive;

import android.app.IntentService;
import android.content.Intent;

import unnamed.ProactiveDataGatherer;
import unnamed.ProactiveUploader;
import unnamed.Log2;

public class ProactiveDataProcessIntentService extends IntentService {

	public ProactiveDataProcessIntentService() {
		// The name given to IntentService is used for its worker thread.
		super("ProactiveDataProcessIntentService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		try {
			Log2.log(ProactiveUploader.logTag, "ProactiveDataProcessIntentService -> onHandleIntent");
			ProactiveDataGatherer gatherer = new ProactiveDataGatherer(this);
			gatherer.processData(intent);
		} catch (Throwable t) {
			Log2.log(ProactiveUploader.logTag, "exception in ProactiveDataProcessIntentService onHandleIntent: " + t.getMessage());
		}
	}
	
	
}
