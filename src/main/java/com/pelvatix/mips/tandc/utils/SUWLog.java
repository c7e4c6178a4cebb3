package com.pelvatix.mips.tandc.utils;

import android.util.Log;

import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;

/**
 * Log of the setup-wizard T&C client, under the tag SetupWizardTandCConstants.SUW_TAG unless a tag
 * is given.
 */
public class SUWLog {

    public static void d(String msg) {
        Log.d(SetupWizardTandCConstants.SUW_TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(SetupWizardTandCConstants.SUW_TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
