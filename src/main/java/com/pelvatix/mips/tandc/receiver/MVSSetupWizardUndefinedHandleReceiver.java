package com.pelvatix.mips.tandc.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;
import com.pelvatix.mips.tandc.services.MVSTandCSetupWizardService;
import com.pelvatix.mips.tandc.utils.SUWLog;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

import java.util.ArrayList;

/**
 * This class launches the update-setting microservice in disabled mode
 * to disable the components that are still undefined;
 *
 */
public class MVSSetupWizardUndefinedHandleReceiver extends BroadcastReceiver {

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		SUWLog.d("Starting retry updatesettings flow");
		if(intent!=null && intent.getAction()!=null) {
			SUWLog.d("Intent action: "+ intent.getAction());
			final String action = intent.getAction();
					
			/**
			 * Launch the update settings if the package was replaced or the boot has completed
			 * 
			 */
			if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)||action.equals(Intent.ACTION_BOOT_COMPLETED)) {

				// Any failure in the checks below is logged and dropped, so a broken saved
				// response never crashes the broadcast.
				try{
					// check if the device supports setup wizard properly
					if (TandCNetworkUtils.isSetupWizardsSupported(context)) {
						// get the user_setup_complete setting
						int setupComplete = TandCNetworkUtils.isUserSetupComplete(context.getApplicationContext());

						SUWLog.d("user_setup_complete: " + setupComplete);

						// check if setup wizard is complete
						if (setupComplete == 1) {
							// check if the initial setup was already synced
							if (TandCNetworkUtils.isAlreadySynced(context).equalsIgnoreCase("true")) {

								final Intent serviceIntent = new Intent();

								// Set action to notify we completed  SUW setup page
								serviceIntent.setAction(
										SetupWizardTandCConstants.INTENT_ACTION_PAGE_SETUP_COMPLETE);

								//Currently supported elements
								ArrayList<String> featureList = TandCNetworkUtils.getElementsListFromResponse(
										TandCNetworkUtils.getSavedJson(context));

								SharedPreferences suwSharedPrefs = context
										.getApplicationContext()
										.getSharedPreferences(
												SetupWizardTandCConstants
														.MVS_SUW_SHARED_PREFERENCES_NAME,
												Activity.MODE_PRIVATE);

								boolean isFeatureUpdateRequired = false;

								// Sets disabled only for leading undefined features; the first
								// defined value clears the flag and stops, so nothing is sent if
								// any defined feature follows them. An empty list also sends
								// nothing.
								for (String feature : featureList) {
									String value = suwSharedPrefs.getString(feature,
											"undefined");
									if ("undefined".equals(value)) {
										//disable
										serviceIntent.putExtra(feature,
												"disabled");
										isFeatureUpdateRequired = true;
									} else {
										// setting already defined
										TandCNetworkUtils.setUndefinedDisableComponentState(
												context.getApplicationContext(), false);
										isFeatureUpdateRequired = false;
										break;

									}
								}

								// Start the job with all the settings
								SUWLog.d("All settings passed, launching update settings");

								if (true == isFeatureUpdateRequired) {
									SUWLog.d("Launching update settings from retry receiver");
									// Marks the upload as a forced update and resets upload, retry
									// and sync state before starting the service.
									serviceIntent.putExtra("setupSourceType", "force_update");
									TandCNetworkUtils.setUploaded(context, false);
									TandCNetworkUtils.setRetryComponent(context, true);
									TandCNetworkUtils.setIsAlreadySynced(context, true);
									TandCNetworkUtils.setUserUpdatedSetup(context, "no");
									MVSTandCSetupWizardService.startTandCSetupWizardService(context, serviceIntent);
								}
							}
						}
					} else {
							// Without setup wizard support the undefined-disable state is cleared
							// and no update is sent.
							TandCNetworkUtils.setUndefinedDisableComponentState(
									context.getApplicationContext(), false);
						}
				}catch(Exception e){
					SUWLog.e("SUWRetryReceiver",e.getMessage());
				}
			}
		}
	}
}
