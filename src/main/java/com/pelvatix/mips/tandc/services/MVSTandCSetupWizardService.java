/*
 * Runs setup wizard server requests either as a plain IntentService or through a queued job intent
 * service, choosing between them when the work is started. Callers go through
 * startTandCSetupWizardService, which copies the given intent's action and extras into a new
 * intent aimed at the chosen service, so both paths hand the same data to
 * MVSTandCSetupWizardServerRequestExecution.
 */
package com.pelvatix.mips.tandc.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.tandc.utils.SUWLog;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

import unnamed.BaseJobIntentService;

public class MVSTandCSetupWizardService extends IntentService {

    public MVSTandCSetupWizardService() {
        super("MVSTandCSetupWizardService");
    }

    public MVSTandCSetupWizardService(String name) {
        super(name);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        new MVSTandCSetupWizardServerRequestExecution().execute(getBaseContext(), intent);
    }

    public static void startTandCSetupWizardService(Context applicationContext, Intent intent) {
        try {
            // If the app ignores battery optimization, this service is started directly; otherwise
            // the work is enqueued on MVSTandCSetupWizardJobIntentService under job id 2052.
            if (TandCNetworkUtils.isBatteryOptimizationIgnored(applicationContext)) {
                SUWLog.d("MVSTandCSetupWizardService : MVS is not optimized for battery");
                Intent service = new Intent(applicationContext, MVSTandCSetupWizardService.class);
                service.setAction(intent.getAction());
                service.putExtras(intent);
                applicationContext.startService(service);
            } else {
                SUWLog.d("MVSTandCSetupWizardService : MVS is optimized for battery");
                Intent work = new Intent(applicationContext, MVSTandCSetupWizardJobIntentService.class);
                work.setAction(intent.getAction());
                work.putExtras(intent);
                BaseJobIntentService.enqueueWork(applicationContext, MVSTandCSetupWizardJobIntentService.class, 2052, work);
            }
        } catch (Exception e) {
            SUWLog.e("Exception in starting service: " + e.getMessage());
        }
    }
}
