/*
 * Runs the out-of-band flow for a scanned QR payload on a worker task and reports the outcome to a
 * completion listener. The caller sets processor, listener, content and params through the chained
 * setters before the task runs. doInBackground parses the content, runs the flow, reports SUCCESS
 * or the exception's result type, and then finishes the proxy's activity. A RuntimeException goes
 * to handleException, which reports FAILURE with whatever parse data was collected.
 */
package com.dorrotro.android.client.oobsdk;

import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.BaseTask;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;

class ProcessQRTask extends BaseTask<ActivityProxy> {
    //===================================================================================================================
    public String qrContent;
    public OobReceiver.ICompletionListener completionListener;
    public OOBRequestProcessor processor;
    /**
     * Kept as a field so handleException can report the reference ID reached before a runtime
     * failure.
     */
    public OOBRequestProcessor.OobData oobData;
    /**
     * Name-value parameters forwarded to runOobFlow; the varargs of doInBackground shadow this
     * name, hence this.params there.
     */
    public HashMap params;

    //===================================================================================================================
    final private static String LOG_TAG = "ProcessQRTask";

    //===================================================================================================================
    public ProcessQRTask() {
    }
    //-------------------------------------------------------------------------------------------------------------------
    public final ProcessQRTask setProcessor(OOBRequestProcessor processor) {
        this.processor = processor;
        return this;
    }
    //-------------------------------------------------------------------------------------------------------------------
    public final ProcessQRTask setCompletionListener(OobReceiver.ICompletionListener completionListener) {
        this.completionListener = completionListener;
        return this;
    }
    //-------------------------------------------------------------------------------------------------------------------
    public final ProcessQRTask setQrContent(String qrContent) {
        this.qrContent = qrContent;
        return this;
    }
    //-------------------------------------------------------------------------------------------------------------------
    public final ProcessQRTask setParams(HashMap params) {
        this.params = params;
        return this;
    }
    //===================================================================================================================
    @Override
    public void doInBackground(ActivityProxy... params) {
        Logger.i(LOG_TAG, "doInBackground()");
        ActivityProxy activity = params[0];
        // Starts with an empty OobData so a failed parse still leaves processResult a non-null
        // object to read the reference ID from.
        oobData = new OOBRequestProcessor.OobData();
        try {
            oobData = processor.parseQrMessage(qrContent);
            processor.runOobFlow(activity, oobData, this.params);
            // Reported before the finally block finishes the activity, so a listener using the
            // default onComplete can still reach the worker activity through the proxy.
            processResult(activity, oobData, ResultType.SUCCESS);
        } catch (AppSDKException e) {
            Logger.e(LOG_TAG, "OOB proccess failed", e);
            processResult(activity, oobData, e.getResultType());
        } finally {
            // Runs after success and after an AppSDKException; a RuntimeException skips the catch
            // but still passes through here before it propagates.
            activity.finish();
        }
    }
    //-------------------------------------------------------------------------------------------------------------------
    @Override
    public void handleException(RuntimeException exception, ActivityProxy... params) {
        Logger.e(LOG_TAG, "OOB proccess failed", exception);
        processResult(params[0], oobData, ResultType.FAILURE);
    }
    //-------------------------------------------------------------------------------------------------------------------
    public void processResult(ActivityProxy activity, OOBRequestProcessor.OobData oobData, ResultType resultType) {
        Logger.i(LOG_TAG, "refID: " + oobData.oobRefId);
        // Without a listener the result is only logged.
        if (completionListener == null) {
            Logger.w(LOG_TAG, "OobSDKListener is not initialized");
            return;
        }
        completionListener.onComplete(activity, resultType, oobData.oobRefId, oobData.operation);
    }
}
