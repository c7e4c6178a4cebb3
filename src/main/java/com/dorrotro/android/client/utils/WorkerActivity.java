package com.dorrotro.android.client.utils;

import android.os.Bundle;

import unnamed.BaseAppActivity;

/**
 * Base class for activities that are driven through an ActivityProxy
 */

public class WorkerActivity extends BaseAppActivity {
    /** Reference to the event proxy */
    public ActivityProxy activityProxy = null;

    /**
     * Retrieves the ActivityProxy
     *
     * @return the ActivityProxy
     */
    public ActivityProxy getActivityProxy() {
        return activityProxy;
    }

    /**
     * Framework method for onCreate lifecycle callback
     *
     * @param savedInstanceState state passed to this activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Call super onCreate
        super.onCreate(savedInstanceState);
        activityProxy = ActivityProxy.onActivityCreate(this, savedInstanceState);
    }

    /**
     * Framework method for onDestroy lifecycle callback. When onDestroy is called we need to destroy
     * the ActivityProxy
     */
    @Override
    public void onDestroy() {
        // Call super onDestroy
        super.onDestroy();

        if (activityProxy == null) {
            // The proxy was already removed before this activity instance was destroyed
            Logger.e("WorkerActivity", "Activity recreated after proxy removed");
            return;
        }

        // On activity destroy be sure to destroy the event proxy
        activityProxy.onActivityDestroy(this);
    }
}
