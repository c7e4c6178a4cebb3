/*
 * Application entry point that prepares logging and environment settings and may start background
 * scheduling when the process starts. onCreate first hands the context to the telephony content
 * provider and sets a fixed environment name. It then raises logger levels when either logging
 * flag is set, and enqueues SchedulerWorker only when data-collection consent is on. A pending
 * "BYOD_USER" preference is consumed and registered with a key built from getSimType and the
 * device manufacturer. Setup errors inside the try are logged and swallowed, but the registration
 * step after it runs regardless.
 */
package com.pelvatix.mips.services;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zaltavo.verizon.loginclient.disabler.LcDisableLogger;
import com.zaltavo.verizon.loginclient.util.LcAppLogger;
import com.pelvatix.eps.util.EpsLog;
import com.pelvatix.mvsi.domain.workers.SchedulerWorker;
import com.pelvatix.vzwavs.AVSTelephonyContentProvider;

import unnamed.AppEnvironment;
import unnamed.AvsLogger;
import unnamed.ByodPreferences;
import unnamed.ByodRegistrar;
import unnamed.ContentLogger;
import unnamed.DataCollectionConsent;
import unnamed.DebugLogger;
import unnamed.FcmLogger;
import unnamed.LoggingFlags;
import unnamed.SelfUpdateLogger;
import unnamed.SimUtils;
import unnamed.TelephonyLogger;
import unnamed.VzwLogger;

public class MyVerizonServicesApplication extends Application {
	public final String getSimType() {
        // Stays "SIM_TYPE_OTHER" when there is no TelephonyManager, gid1 is null or empty, no rule
        // below matches, or an exception interrupts the lookup.
        String simType = "SIM_TYPE_OTHER";
        try {
            boolean isVzwSim = SimUtils.isVzwSim(this);
            if (isVzwSim) {
                simType = "SIM_TYPE_VZW";
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    String gid1 = telephonyManager.getGroupIdLevel1();
	            	if (!TextUtils.isEmpty(gid1)) {
	            		// gid1 is lowercased before each check, so case in the SIM value does not
	            		// matter. The exact matches must come before the "ba01" prefix test. For
	            		// example, "BA01270000000000" becomes "ba01270000000000" and hits the
	            		// exact check, so it never falls through to "SIM_TYPE_WHOLE".
	            		if (gid1.toLowerCase().equals("bae1000000000000")) {
		            		simType = "SIM_TYPE_VIS";
		            	} else if (gid1.toLowerCase().equals("bae2000000000000")) {
		            		simType = "SIM_TYPE_VISC";
		            	} else if (gid1.toLowerCase().equals("ba01270000000000")) {
		            		simType = "SIM_TYPE_TF";
		            	} else if (gid1.toLowerCase().equals("ba01450000000000")) {
		            		simType = "SIM_TYPE_COMC";
		            	} else if (gid1.toLowerCase().equals("ba01490000000000")) {
		            		simType = "SIM_TYPE_CHAT";
		            	} else if (gid1.toLowerCase().startsWith("ba01")) {
		            		simType = "SIM_TYPE_WHOLE";
		            	} else if (gid1.toLowerCase().startsWith("ba00")) {
		            		simType = "SIM_TYPE_LRA";
		            	}
	            	}
                }
            }
        } catch (Exception e) {
        	// The exception is only logged, and the method returns whatever simType held when it
        	// was thrown.
        	DebugLogger.error("Exception : " + e);
        }
        return simType;
    }
	
	/**
	 * Builds a colon-separated key from the SIM type, a fixed "1000" field and Build.MANUFACTURER.
	 * For example, a SIM with no matching gid1 gives "SIM_TYPE_OTHER:1000:" followed by the
	 * manufacturer.
	 */
	public final String buildSimDeviceKey() {
        String simType = getSimType();
        String tacCode = "1000";
        String deviceManufacturer = Build.MANUFACTURER;
        return simType + ":" + tacCode + ":" + deviceManufacturer;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			AVSTelephonyContentProvider.setAppContext(this);

			// Runs before any logger configuration, so the environment is set even when both
			// logging flags are off.
			AppEnvironment.setEnvironment(this.getApplicationContext(), "PREPROD");
			
			// The flag is unboxed in the if test. If it were null, that would throw, and the catch
			// below would skip all remaining setup, including the worker scheduling.
			Boolean logging = LoggingFlags.logging;
			if (logging) {
				FcmLogger.setLevel(3);

				AvsLogger.setLevel(0);
				VzwLogger.setLevel(0);
				TelephonyLogger.setLevel(0);
				ContentLogger.setLevel(0);
				
				SelfUpdateLogger.setEnabled(true);

				LcAppLogger.setLOG_LEVEL(1);
				LcDisableLogger.setLOG_LEVEL(1);

				EpsLog.setLOG_LEVEL(1);
			}
			// Sets the same levels as the block above except FcmLogger. When both flags are on,
			// the values are simply applied twice.
			Boolean customLogging = LoggingFlags.customLogging;
			if (customLogging) {

				AvsLogger.setLevel(0);
				VzwLogger.setLevel(0);
				TelephonyLogger.setLevel(0);
				ContentLogger.setLevel(0);
				
				SelfUpdateLogger.setEnabled(true);

				LcAppLogger.setLOG_LEVEL(1);
				LcDisableLogger.setLOG_LEVEL(1);

				EpsLog.setLOG_LEVEL(1);
			}
			VzwLogger.setEnvironment("PREPROD");
			
			DebugLogger.debug("MyVerizonServicesApplication.onCreate():" + (logging ? " logging" : "") + (customLogging ? " customlogging" : ""));

	        DebugLogger.debug("MVS-Lite commit hash  is 81b161d");

			// MVSI: (re)schedule its periodic collectors and publisher at each start
			if (DataCollectionConsent.INSTANCE.isDataCollectionEnabled(this)) {
				// KEEP leaves any existing unfinished "SchedulerWorker" in place, so restarting
				// the process does not stack duplicate scheduler runs.
				WorkManager.getInstance(this).enqueueUniqueWork("SchedulerWorker", ExistingWorkPolicy.KEEP,
						OneTimeWorkRequest.from(SchedulerWorker.class));
			}
		} catch (Exception e) {
			// Only the exception message is logged, and onCreate carries on to the preference
			// check below.
			DebugLogger.log(MyVerizonServicesApplication.class.getSimpleName(), "Exception in MyVerizonServicesApplication.onCreate: "
					+ e.getMessage());
		}

        // This block is outside the try. It runs even if setup failed, and anything it throws is
        // not caught here.
        if (ByodPreferences.contains(this, "BYOD_USER")) {
            // The key is removed and marked processed before registering, so a later start does
            // not register it again even if registration fails.
            ByodPreferences.remove(this, "BYOD_USER");
            ByodPreferences.markProcessed(this, "BYOD_USER");
            ByodRegistrar.register(this, "BYOD_USER", buildSimDeviceKey());
        }
	}
}
