/*
 * Job-queue route for fetching a profile: each work item is handed, together with this service, to
 * a new ProfileRequestHandler.
 */
package com.pelvatix.mips.services.carrier.service;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.CarrierLog;
import unnamed.ProfileRequestHandler;

public class CarrierGetProfileJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        CarrierLog.debug("MVSUpgradeConnectionJobIntentService -> onHandleWork");
        (new ProfileRequestHandler()).handle(this, intent);
    }
}
