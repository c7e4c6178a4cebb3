/*
 * The job-queue counterpart of ProactiveUnplugReceiverIntentService, used when the app is not
 * doze-whitelisted. It calls cancelProactiveAlarm and ignores the work intent.
 */
package com.cybemex.hss.myverizon.rdd.proactive;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.ProactiveUploader;
import unnamed.Log2;

public class ProactiveUnplugReceiverJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        try {
            Log2.log(ProactiveUploader.logTag, "ProactiveUnplugReceiverJobIntentService -> onHandleWork");
            ProactiveUnplugReceiver.cancelProactiveAlarm(this);
        } catch (Throwable t) {
            Log2.log(ProactiveUploader.logTag, "Exception in ProactiveUnplugReceiverJobIntentService onHandleWork : " + t.getMessage());
        }
    }
}
