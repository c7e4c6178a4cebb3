/*
 * Fetch counterpart of CarrierApplyProfileService. scheduleGetProfile starts this IntentService
 * directly when battery optimization is ignored, and otherwise enqueues
 * CarrierGetProfileJobIntentService under getProfileJobId. Both routes pass the intent to a new
 * ProfileRequestHandler.
 */
package com.pelvatix.mips.services.carrier.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.CarrierLog;
import unnamed.CarrierUtils;
import unnamed.ProfileRequestHandler;

public class CarrierGetProfileService extends IntentService {
    /**
     * Job id for the queued fetch route; it must not clash with applyProfileJobId 7014, since one
     * id maps to one job service class.
     */
    public static int getProfileJobId = 7012;
    public static int retryProfileJobId = 7013;

    public CarrierGetProfileService() {
        super("CarrierGetProfileService");
    }

    public static void scheduleGetProfile(Context context) {
        if(CarrierUtils.isIgnoringBatteryOptimization(context)) {
            CarrierLog.debug("CarrierGetProfileService : MVS is not optimized for battery");
            context.startService(new Intent(context, CarrierGetProfileService.class));
        } else {
            CarrierLog.debug("CarrierGetProfileService : MVS is optimized for battery");
            Class<CarrierGetProfileJobIntentService> jobClass = CarrierGetProfileJobIntentService.class;
            Intent jobIntent = new Intent(context, CarrierGetProfileJobIntentService.class);
            BaseJobIntentService.enqueueWork(context, jobClass, getProfileJobId, jobIntent);
        }

    }

    @Override
    public void onHandleIntent(Intent intent) {
        (new ProfileRequestHandler()).handle(this, intent);
    }
}
