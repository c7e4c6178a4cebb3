/*
 * On each boot it checks for a basic feature phone, then compares the SDK level saved in
 * BasicPhonePrefs with the running one to detect a system update. A higher running level is saved,
 * the download, retry and check times are zeroed, and the download service is started; the first
 * boot only saves the level. Other devices are handed to BatteryUtils to disable the feature, and
 * any Throwable is only logged.
 */
package com.pelvatix.mips.services.basicphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvatix.mips.services.basicphone.services.MVSBPDownloadService;

import unnamed.BasicPhoneLogger;
import unnamed.BasicPhonePrefs;
import unnamed.BatteryUtils;
import unnamed.ConnectivityUtils;

public class MVSBPBootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			BasicPhoneLogger.log("BasicPhonePluginReceiver started.");
			// check if this is a Basic Feature Phone
			boolean isBasicFeature = ConnectivityUtils.isBasicFeaturePhone(context);
			if (!isBasicFeature) {
				BasicPhoneLogger.log("Not a Basic Feature Phone");
				BatteryUtils.disableForNonBasicPhone(context);
				return;
			}

			//Compare sdk version to determine if there is an SU.
			int sdkInt = BasicPhonePrefs.getSavedSdkInt(context);
			BasicPhoneLogger.log("Saved SDKINT : " + sdkInt);
			int presentSdkInt = Build.VERSION.SDK_INT;
			BasicPhoneLogger.log("Current SDKINT : " + presentSdkInt);

			// A saved value of 0 is read as no value stored yet, so the first boot saves the level
			// and starts no download.
			if (sdkInt != 0) {
				// Only a strictly higher level counts as an update: saved 29 and running 30 saves
				// 30 and restarts the download, while an equal or lower level only logs and keeps
				// the saved value.
				if (presentSdkInt > sdkInt) {
					BasicPhoneLogger.log("SU update. start application upgrade. Clear preferences.");
					// Saving before the download starts means the next boot sees equal levels and
					// does not repeat this branch.
					BasicPhonePrefs.saveSdkInt(context, presentSdkInt);

					// Zeroing the three stored times clears the previous schedule before the
					// download service runs.
					BasicPhonePrefs.setDownloadTime(context, 0L);
					BasicPhonePrefs.setRetryTime(context, 0L);
					BasicPhonePrefs.setCheckTime(context, 0L);
					MVSBPDownloadService.start(context, intent);
				} else {
					BasicPhoneLogger.log("Current SDKINT is same as saved one.");
				}
			}
			else
			{
				BasicPhoneLogger.log("First time, save SDKINT");
				BasicPhonePrefs.saveSdkInt(context, presentSdkInt);
			}
		} catch (Throwable t) {
			BasicPhoneLogger.error("Exception in BasicPhonePluginReceiver : " + t.getMessage());
		}
	}
}
