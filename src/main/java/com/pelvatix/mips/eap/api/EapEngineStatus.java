package com.pelvatix.mips.eap.api;

import android.content.Context;

import com.zaltavo.verizon.loginclient.util.LcAppLogger;

import unnamed.FiveGExperiencePlanManager;

/**
 * Class to report on the status of the SDK.
 */
public class EapEngineStatus {
    /**
     * Static helper to see if 5G Experience is currently enabled and the device is 5G capable.
     *
     * @param context
     * @return true if the 5G Experience is enabled AND the device is capable, false otherwise.
     */
    public static boolean is5gExperienceAvailable(Context context) {
        // Both checks must pass; the second is not evaluated when the first is false.
        FiveGExperiencePlanManager fivegMgr = FiveGExperiencePlanManager.getInstance();

        return fivegMgr.isEnabled(context, false) && fivegMgr.isDeviceCapable(context);
    }

    /**
     * Statically returns whether debug logging should be enabled for the SDK.
     *
     * @return true if debug logging is enabled, false otherwise.
     */
    public static boolean isDebugLoggingEnabled() {
        return LcAppLogger.isDebugEnabled();
    }
}
