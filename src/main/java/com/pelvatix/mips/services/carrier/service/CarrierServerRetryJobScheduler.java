/*
 * JobService whose job repeats the boot decision synchronously inside onStartJob. When the SIM
 * state reads 5 or 10, it applies a stored profile or starts a fetch via CarrierUtils.
 */
package com.pelvatix.mips.services.carrier.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.telephony.TelephonyManager;

import unnamed.CarrierLog;
import unnamed.CarrierUtils;

public class CarrierServerRetryJobScheduler extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        CarrierLog.debugWithTag("CarrierGetProfileService", "Job Started successfully!");
        TelephonyManager tm = (TelephonyManager)this.getApplicationContext().getSystemService("phone");
        if(tm != null) {
            CarrierLog.debug( "CarrierGetProfileService getSimState() " + tm.getSimState());
            if(tm.getSimState() == 5 || tm.getSimState() == 10) {
                if(CarrierUtils.hasStoredProfile(this.getApplicationContext())) {
                    CarrierUtils.startApplyProfile(this.getApplicationContext());
                } else {
                    CarrierUtils.startGetProfile(this.getApplicationContext());
                }
            }
        }

        // Returning false tells JobScheduler the work already finished in this call, so
        // jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False means the system should not reschedule the job if it is stopped early.
        return false;
    }
}
