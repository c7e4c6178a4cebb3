/*
 * Forwards every broadcast it receives to MVSTandCSetupWizardService. For the setup-complete page
 * action it first cancels the scheduled job with SUW_JOB_ID. It also resets the stored flags to
 * not uploaded, retry component enabled and already synced, so the service starts from that state.
 */
package com.pelvatix.mips.tandc.receiver;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;
import com.pelvatix.mips.tandc.services.MVSTandCSetupWizardService;
import com.pelvatix.mips.tandc.utils.SUWLog;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

/**
 * This receiver launches MVSTandCSetupWizardService when triggered
 */
public class MVSSetupWizardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            SUWLog.d("onReceive: " + intent.getAction());

            if (SetupWizardTandCConstants.INTENT_ACTION_PAGE_SETUP_COMPLETE.equalsIgnoreCase(intent.getAction())) {
                try {
                    final JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // A failed cancel is only logged, so the flag updates and the service start
                    // still run.
                    jobScheduler.cancel(SetupWizardTandCConstants.SUW_JOB_ID);
                } catch (final Exception e) {
                    SUWLog.e("job cancel failed");
                }

                TandCNetworkUtils.setUploaded(context, false);
                TandCNetworkUtils.setRetryComponent(context, true);
                TandCNetworkUtils.setIsAlreadySynced(context, true);
            }

            MVSTandCSetupWizardService.startTandCSetupWizardService(context, intent);
        } catch (final Exception e) {
            SUWLog.e(e.getMessage());
        }
    }

}
