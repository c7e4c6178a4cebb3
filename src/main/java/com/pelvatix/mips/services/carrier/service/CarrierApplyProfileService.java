/*
 * Applies the stored updated profile off the main thread, reached through scheduleApplyProfile.
 * That method picks the route: a plain started IntentService when the app ignores battery
 * optimization, otherwise a queued job on CarrierApplyProfileJobIntentService. Both routes read
 * the "updatedProfile" preference and pass it to ProfileApplier in UPDATED mode.
 */
package com.pelvatix.mips.services.carrier.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.CarrierLog;
import unnamed.CarrierPreferences;
import unnamed.CarrierUtils;
import unnamed.ProfileApplier;
import unnamed.ProfileApplyMode;

public class CarrierApplyProfileService extends IntentService {
    /**
     * Job id passed to enqueueWork; work for one id must always go to the same service class, so
     * keep it distinct from 7012 and 7013 in CarrierGetProfileService.
     */
    public static int applyProfileJobId = 7014;

    public CarrierApplyProfileService() {
        super("CarrierApplyProfileService");
    }

    public static void scheduleApplyProfile(Context context) {
        // Apps exempt from battery optimization start this service directly; all others go through
        // the job queue, which runs the same apply step.
        if(CarrierUtils.isIgnoringBatteryOptimization(context)) {
            CarrierLog.debug("CarrierApplyProfileService : MVS is not optimized for battery");
            context.startService(new Intent(context, CarrierApplyProfileService.class));
        } else {
            CarrierLog.debug("CarrierApplyProfileService : MVS is optimized for battery");
            Class<CarrierApplyProfileJobIntentService> jobClass = CarrierApplyProfileJobIntentService.class;
            Intent jobIntent = new Intent(context, CarrierApplyProfileJobIntentService.class);
            BaseJobIntentService.enqueueWork(context, jobClass, applyProfileJobId, jobIntent);
        }

    }

    @Override
    public void onHandleIntent(Intent intent) {
        String prefString = CarrierPreferences.getString(this.getApplicationContext(), "updatedProfile");
        ProfileApplier.getInstance().applyProfile(this.getApplicationContext(), prefString, ProfileApplyMode.UPDATED);
    }
}
