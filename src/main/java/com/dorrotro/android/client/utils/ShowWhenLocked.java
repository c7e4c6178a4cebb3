package com.dorrotro.android.client.utils;

import android.app.Activity;

/**
 * Lets an activity show over the lock screen and wake the screen.
 */
public class ShowWhenLocked {
    public static void enable(Activity activity) {
        activity.setShowWhenLocked(true);
        activity.setTurnScreenOn(true);
    }
}
