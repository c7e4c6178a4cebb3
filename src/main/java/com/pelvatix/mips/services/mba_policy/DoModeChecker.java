package com.pelvatix.mips.services.mba_policy;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * Whether the phone runs in device-owner (DO) mode: some app is its device owner.
 */
public final class DoModeChecker {
    public static final Companion companion = new Companion();

    public static final class Companion {
        public boolean isDoMode(Context context) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            return dpm != null && dpm.isDeviceOwnerApp(context.getPackageName());
        }
    }
}
