/*
 * Runs each scheduled job through Dispatcher2 on its own thread and reports it finished once that
 * work ends.
 */
package com.zaltavo.verizon.loginclient;

import android.app.job.JobParameters;
import android.app.job.JobService;

import unnamed.Dispatcher2;

/** Runs the login client's scheduled task bundles (Dispatcher2) off the main thread. */
public class ScheduledJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new Thread(() -> {
            try {
                Dispatcher2.run(getApplicationContext(), params.getExtras());
            } finally {
                // In finally so the job is released even when Dispatcher2 throws; false asks the
                // scheduler not to reschedule it.
                jobFinished(params, false);
            }
        }, "com.cybemex.eap.job-" + params.getJobId()).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
