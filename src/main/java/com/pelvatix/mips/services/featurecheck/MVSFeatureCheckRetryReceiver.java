/*
 * Handles the server-retry broadcast by starting a feature check through FeatureCheckManager with
 * true as its flag.
 */
package com.pelvatix.mips.services.featurecheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FeatureLog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MVSFeatureCheckRetryReceiver extends BroadcastReceiver {

    public MVSFeatureCheckRetryReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FeatureLog.Companion.logWithTag("MVSFeatureCheckRetryReceiver ", "received broadcast" + (intent != null?intent.getAction():null));
        // The log line above tolerates a null intent, but this check throws on one.
        Intrinsics.checkNotNull(intent);
        // The action is compared ignoring case, so any casing of the retry action triggers the
        // check.
        if(StringsKt.equals("com.pelvatix.mips.services.FEATURE_CHECK_SERVER_RETRY", intent.getAction(), true)) {
            FeatureCheckManager manager = FeatureCheckManager.Companion.getInstance();
            Intrinsics.checkNotNull(context);
            FeatureCheckManager.startFeatureCheckWithDefaults(manager, context, true, 0, 4, null);
        }

    }
}
