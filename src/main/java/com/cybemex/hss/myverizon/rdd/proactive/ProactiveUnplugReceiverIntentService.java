/*
 * Runs ProactiveUnplugReceiver.cancelProactiveAlarm on an IntentService worker thread when the app
 * is doze-whitelisted. The intent is not used, and any exception is logged.
 */
package com.cybemex.hss.myverizon.rdd.proactive;

import android.app.IntentService;
import android.content.Intent;

import unnamed.ProactiveUploader;
import unnamed.Log2;

public class ProactiveUnplugReceiverIntentService extends IntentService {

    public ProactiveUnplugReceiverIntentService() {
        // The name given to IntentService is used for its worker thread.
        super("ProactiveUnplugReceiverIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            Log2.log(ProactiveUploader.logTag, "ProactiveUnplugReceiverIntentService -> onHandleIntent");
            ProactiveUnplugReceiver.cancelProactiveAlarm(this);
        } catch (Throwable t) {
            Log2.log(ProactiveUploader.logTag, "Exception in ProactiveUnplugReceiverIntentService onHandleIntent: " + t.getMessage());
        }
    }
}
