/*
 * Re-applies the carrier profile. When CarrierUtils reports a stored profile, the string under
 * updatedProfile goes to ProfileApplier in DEFAULT mode; otherwise CarrierUtils starts fetching
 * one. The single instance is created lazily by Companion.getInstance.
 */
package com.pelvatix.mips.services.carrier.profiledefault;

import android.content.Context;

import unnamed.CarrierLog;
import unnamed.CarrierPreferences;
import unnamed.CarrierUtils;
import unnamed.ProfileApplier;
import unnamed.ProfileApplyMode;

/**
 * Applies the carrier profile again on demand (FORCE_DEFAULT_PROFILE_APPLY): the stored profile
 * when there is one, otherwise a fetch from the server.
 */
public final class ProfileManager {
    public static final Companion Companion = new Companion();
    private static ProfileManager instance;

    public static final class Companion {
        /**
         * Synchronized on the Companion object, so concurrent first calls create only one
         * ProfileManager.
         */
        public synchronized ProfileManager getInstance() {
            if (instance == null) {
                instance = new ProfileManager();
            }
            return instance;
        }
    }

    public void applyProfile(Context context) {
        if (CarrierUtils.hasStoredProfile(context)) {
            ProfileApplier.getInstance().applyProfile(context,
                    CarrierPreferences.getString(context, "updatedProfile"), ProfileApplyMode.DEFAULT);
        } else {
            CarrierLog.debug("ProfileManager: no stored profile, fetching one");
            CarrierUtils.startGetProfile(context);
        }
    }
}
