package com.pelvatix.mips.services.featurecheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FeatureLog;
import unnamed.NullChecks;
import unnamed.StringCompare;

/**
 * Handles the server-retry broadcast by starting a feature check with the retry flag set.
 */
public final class MVSFeatureCheckRetryReceiver extends BroadcastReceiver {

    public MVSFeatureCheckRetryReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FeatureLog.Companion.logWithTag("MVSFeatureCheckRetryReceiver ", "received broadcast" + (intent != null?intent.getAction():null));
        NullChecks.checkNotNull(intent);
        // The action is compared ignoring case. Other actions are ignored.
        if(StringCompare.matches("com.pelvatix.mips.services.FEATURE_CHECK_SERVER_RETRY", intent.getAction(), true)) {
            FeatureCheckManager manager = FeatureCheckManager.Companion.getInstance();
            NullChecks.checkNotNull(context);
            FeatureCheckManager.startFeatureCheckWithDefaults(manager, context, true, 0, 4, null);
        }

    }
}
