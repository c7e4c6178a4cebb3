/*
 * Runs a scheduled job by rebuilding an Intent from the job's persistable extras and handing it to
 * the setup wizard service starter, which decides how the request is actually run.
 */
package com.pelvatix.mips.tandc.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;

import com.pelvatix.mips.tandc.utils.SUWLog;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

public class MVSSUWJobService extends JobService {

    public MVSSUWJobService() {
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        final Intent intent = new Intent();
        // The job extras carry the intent action under the "action" key; if that key is absent the
        // action is null.
        intent.setAction(jobParameters.getExtras().getString("action"));

        Bundle extras = new Bundle();
        TandCNetworkUtils.convertPersistantBundleToBundle(jobParameters.getExtras(), extras);

        intent.putExtras(extras);

        SUWLog.d("Intent action is: " + intent.getAction() + " Bundle has been generated: " + extras.toString());
        MVSTandCSetupWizardService.startTandCSetupWizardService(getBaseContext(), intent);
        // Returning false reports the job as already finished, because the real work has been
        // handed to another service and nothing here keeps running.
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        return false;
    }
}
