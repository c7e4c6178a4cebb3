/*
 * Runs a UAF intent request on a background task and returns its result as this activity's result.
 * On first creation it gets an id from ActivityTracker, wraps itself in an ActivityProxy and hands
 * the incoming Intent to UafIntentProcessor through UafProcessorTask. The task posts the produced
 * Intent to the tracker's live data for that id. The activity observes that live data, then sets
 * RESULT_OK with the value and finishes. The id is saved across recreation, so a rebuilt instance
 * observes the same live data instead of starting a second request.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ActivityTracker;
import com.dorrotro.android.client.utils.BaseTask;
import com.dorrotro.android.client.utils.IntentQueue;
import com.dorrotro.android.client.utils.Logger;

import unnamed.ResultSink;

public class MfacIntentActivity extends ComponentActivity
{
    private static final String TAG = "MfacIntentActivity";

    /**
     * Key into ActivityTracker's live data. It is taken fresh from the tracker on first creation,
     * or restored from the saved bundle.
     */
    public int activityId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // A null bundle means first creation, the only case that starts a request. A recreated
        // instance only reattaches to the id it saved.
        if (null == savedInstanceState)
        {
            IntentQueue.startRequest();

            activityId = ActivityTracker.getInstance().onCreateActivity();
            ActivityProxy activityProxy = ActivityProxy.createFromActivity(this);
            new UafProcessorTask(activityId).execute(activityProxy);
        }
        else
        {
            // Must use the same key as onSaveInstanceState; if the key is absent, getInt returns
            // 0.
            activityId = savedInstanceState.getInt("activityId");
        }

        // Add observer for finishing the activity once the result is available.
        ActivityTracker.getInstance().getLiveData(activityId).observe(this, this::finishWithResult);

        // Add callback for back button. Set as enabled so that we can consume this event.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            // The empty body swallows back presses, so the activity normally closes only through
            // finishWithResult.
            @Override
            public void handleOnBackPressed()
            {
                // Do nothing
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Reports teardown for activityId together with this instance; this also runs on
        // recreation, while the id lives on in the saved bundle.
        ActivityTracker.getInstance().onDestroyActivity(activityId, this);
    }

    /**
     * Observer callback: ends the IntentQueue request begun in onCreate and returns the posted
     * value as the data Intent. A null posted by handleException still gives RESULT_OK, with no
     * data Intent.
     */
    private void finishWithResult(final Object result)
    {
        IntentQueue.finishRequest();
        setResult(RESULT_OK, (Intent) result);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the same key that onCreate reads back.
        savedInstanceState.putInt("activityId", activityId);
    }

    /**
     * Runs UafIntentProcessor against the proxy and routes the resulting Intent back through
     * ActivityTracker by activityId.
     */
    public static class UafProcessorTask extends BaseTask<ActivityProxy>
    {
        private final int activityId;

        public UafProcessorTask(int activityId)
        {
            this.activityId = activityId;
        }

        @Override
        public void doInBackground(ActivityProxy... activityProxyArg)
        {
            Logger.i(TAG, "Starting doInBackground");

            // Only the first argument is used; onCreate passes exactly one proxy.
            ActivityProxy activityProxy = activityProxyArg[0];
            Intent intent;
            try
            {
                intent = (new UafIntentProcessor()).processIntent(activityProxy.getIntent(), activityProxy.getApplicationContext(), activityProxy, false);
            }
            finally
            {
                // Runs even if processing throws, so the proxy is always finished; on a throw
                // handleException logs and posts an empty result so the activity still finishes.
                activityProxy.finish();
            }

            // Reached only when processing returned normally.
            postResult(intent);
        }

        private void postResult(Intent intent)
        {
            // The live data is looked up again by id, so whichever instance currently observes
            // that id gets the value; if there is no entry, the result is dropped.
            ResultSink activityLiveData = ActivityTracker.getInstance().getLiveData(activityId);
            if ( null != activityLiveData )
            {
                activityLiveData.postValue(intent);
            }
        }

        @Override
        public void handleException(RuntimeException e, ActivityProxy... params)
        {
            Logger.e(TAG, e.getMessage());

            // Posts null so the observing activity still finishes after a failure.
            postResult(null);
        }
    }
}
