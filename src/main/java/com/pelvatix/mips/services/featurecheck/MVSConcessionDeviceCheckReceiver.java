/*
 * Runs on a broadcast, and only when a carrier SIM or carrier network is present. It reads the
 * stored value for the concession-device feature from the feature database. Unless that value is
 * 1, it starts a feature check through the FeatureCheckManager singleton.
 */
package com.pelvatix.mips.services.featurecheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.featurecheck.model.MVSFeatureCheckDataBase;

import com.pelvatix.mips.services.featurecheck.model.FeatureDao;
import unnamed.FeatureLog;
import kotlin.jvm.internal.Intrinsics;
import unnamed.R;
import unnamed.SubscriberInfo;

public final class MVSConcessionDeviceCheckReceiver extends BroadcastReceiver {
    public MVSConcessionDeviceCheckReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FeatureLog.log("MVSConcessionDeviceCheck Receiver received broadcast " + (intent != null?intent.getAction():null));
        // A null context fails here with an exception, before any database access.
        Intrinsics.checkNotNull(context);
        if(SubscriberInfo.hasCarrierSim(context) || SubscriberInfo.hasCarrierNetwork(context)) {
            FeatureDao feature = MVSFeatureCheckDataBase.Companion.getInstance(context).getFeatureDao();
            String featureKey = context.getString(R.string.mvs_feature_concession_device);
            Intrinsics.checkNotNullExpressionValue(featureKey, "getString(...)");
            int featureValue = feature.getFeatureValue(featureKey);
            FeatureLog.log("MVSConcessionDeviceCheck feature  value " + featureValue);
            // Any value other than 1 triggers the check; the arguments false and 2 go to
            // startFeatureCheck unchanged.
            if(featureValue != 1) {
                FeatureCheckManager.Companion.getInstance().startFeatureCheck(context, false, 2);
            }
        }

    }
}
