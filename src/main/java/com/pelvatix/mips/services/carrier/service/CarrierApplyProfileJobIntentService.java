/*
 * Job-queue route of the apply step: it reads the string saved under the preference key
 * "updatedProfile" and hands it to ProfileApplier in UPDATED mode, exactly as
 * CarrierApplyProfileService.onHandleIntent does.
 */
package com.pelvatix.mips.services.carrier.service;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.CarrierPreferences;
import unnamed.ProfileApplier;
import unnamed.ProfileApplyMode;

public class CarrierApplyProfileJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        String prefString = CarrierPreferences.getString(this.getApplicationContext(), "updatedProfile");
        ProfileApplier.getInstance().applyProfile(this.getApplicationContext(), prefString, ProfileApplyMode.UPDATED);
    }
}
