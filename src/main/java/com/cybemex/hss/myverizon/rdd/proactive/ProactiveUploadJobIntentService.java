/*
 * Runs the upload on the job queue. startUpload enqueues work under job id 13980, and onHandleWork
 * hands it to a new ProactiveUploader. All three upload branches of
 * ProactivePluginReceiver.execute2 start it. Failures to enqueue or to upload are logged and
 * dropped.
 */
package com.cybemex.hss.myverizon.rdd.proactive;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.ProactiveUploader;
import unnamed.Log2;

public class ProactiveUploadJobIntentService extends BaseJobIntentService {

    /**
     * Always uses the job queue, with no doze-whitelist branch, and sends an intent with no
     * extras.
     */
    public static void startUpload(Context context) {
        try {
            BaseJobIntentService.enqueueWork(context, ProactiveUploadJobIntentService.class, 13980,
                    new Intent(context, ProactiveUploadJobIntentService.class));
        } catch (Throwable t) {
            Log2.log(ProactiveUploader.logTag, "exception in startProactiveUploadJobIntentService : " + t.getMessage());
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        try {
            Log2.log(ProactiveUploader.logTag, "ProactiveUploadJobIntentService -> onHandleWork");
            // A new uploader is created for each work item, and the intent is not passed to it.
            ProactiveUploader uploader = new ProactiveUploader();
            uploader.upload(this);
        } catch (Throwable t) {
            Log2.log(ProactiveUploader.logTag, "exception in ProactiveUploadJobIntentService onHandleWork : " + t.getMessage());
        }
    }
}
