package com.pelvatix.mips.services.featurecheck.model;

import android.content.Context;

import com.pelvatix.mips.services.featurecheck.FeatureCheckManager;

/**
 * When the 4G check runs: after each boot (mandatory: the server's answer may have changed), and
 * otherwise only while the "4G_Device" value is not known.
 */
public final class FourGCheckManager {
    public static final FourGCheckManager Companion = new FourGCheckManager();

    public void runMandatoryCheck(Context context) {
        FeatureCheckManager.Companion.getInstance().startFeatureCheck(context, false, FeatureCheckManager.CHECK_FOURG);
    }

    public void runCheck(Context context) {
        int value = MVSFeatureCheckDataBase.Companion.getInstance(context).getFeatureDao()
                .getFeatureValue(FeatureCheckManager.FOURG_FEATURE);
        if (value == 0) {
            FeatureCheckManager.Companion.getInstance().startFeatureCheck(context, false, FeatureCheckManager.CHECK_FOURG);
        }
    }
}
