package com.cybemex.hss.myverizon.rdd.proactive;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.ProactiveUploader;
import unnamed.Log2;

/**
 * JobIntentService path for execute, used when the app is not exempt from doze.
 */
public class ProactivePluginReceiverJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        try {
            Log2.log(ProactiveUploader.logTag, "ProactivePluginReceiverJobIntentService -> onHandleWork");
            // Any Throwable escaping execute is logged here rather than crashing the job.
            ProactivePluginReceiver.execute(this);

        } catch (Throwable t) {
            Log2.log(ProactiveUploader.logTag, "Exception in ProactivePluginReceiverJobIntentService onHandleWork : " + t.getMessage());
        }
    }
}
