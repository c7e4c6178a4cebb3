package com.cybemex.hss.myverizon.rdd.proactive;

import android.app.IntentService;
import android.content.Intent;

import unnamed.ProactiveUploader;
import unnamed.Log2;

/**
 * Doze-exempt path that runs execute on the IntentService worker thread. Errors are only logged.
 */
public class ProactivePluginReceiverIntentService extends IntentService {

	public ProactivePluginReceiverIntentService() {
		super("ProactivePluginReceiverIntentService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		try {
			Log2.log(ProactiveUploader.logTag, "ProactivePluginReceiverIntentService -> onHandleIntent");
			// Receives no intent data, because execute reads all of its state from preferences.
			ProactivePluginReceiver.execute(this);
		} catch (Throwable t) {
			Log2.log(ProactiveUploader.logTag, "Exception in ProactivePluginReceiverIntentService onHandleIntent: " + t.getMessage());
		}

	}

}
