package com.pelvatix.mips.tandc.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;
import com.pelvatix.mips.tandc.services.MVSTandCSetupWizardService;
import com.pelvatix.mips.tandc.utils.SUWLog;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

import java.util.ArrayList;

/**
 * This class launches the update-setting microservice that
 * enables the features that are pre-selected by the user
 * during the out of box setup flow;
 *
 */
public class MVSSUWRetryReceiver extends BroadcastReceiver {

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
			 * Launch the update settings if the boot has completed or power is connected and it is
			 * more than a day since the last update settings attempt has been made
			 * 
			 */
			if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)
						|| Intent.ACTION_POWER_CONNECTED.equalsIgnoreCase(action)) {

				// Boot and power events arrive often, so retries are throttled to once per day;
				// the log reports elapsed whole hours.
				if (!TandCNetworkUtils.wasLastUpdateSettingsAttemptOverOneDay(context))
				{
					SUWLog.d("Last attempt was less than a day ago: " + (System.currentTimeMillis() - TandCNetworkUtils.getLastUpdateSettingsAttemptedDate(context))/(1000*60*60)+"hours ago");
					return;
				}

				int setupComplete;
				try {
					setupComplete = (int) Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "user_setup_complete");
				} catch (Throwable t) {
					SUWLog.e("MyVerizonServicesApplicationTANDC", "setting not found");
					// If the setting cannot be read, the device is treated as past setup so the
					// retry still runs.
					setupComplete = 1; //// assume already completed and not SUW flow
				}

				SUWLog.d("user_setup_complete: " + setupComplete);

				if(setupComplete ==1 ){
					try{
						final Intent serviceIntent = new Intent();

						// Set action to notify we completed  SUW setup page
						serviceIntent.setAction(SetupWizardTandCConstants.INTENT_ACTION_PAGE_SETUP_COMPLETE);

						//Currently supported elements
						ArrayList<String> featureList = TandCNetworkUtils.getElementsListFromResponse(TandCNetworkUtils.getSavedJson(context));

						SharedPreferences suwSharedPrefs = context.getApplicationContext().getSharedPreferences(SetupWizardTandCConstants.MVS_SUW_SHARED_PREFERENCES_NAME, Activity.MODE_PRIVATE);

						boolean isMVSShutdownRequired = false;

						// The first feature with no stored value stops the loop; a stored value
						// other than enabled, disabled or undefined is skipped and not sent.
						for(String feature : featureList){
							String value = suwSharedPrefs.getString(feature, "undefined");

							if( "enabled".equals(value)||
								"disabled".equals(value)){
								serviceIntent.putExtra(feature, value);

							} else if("undefined".equals(value)){

								SUWLog.d("Found undefined setting: "+feature +", proceeding to shutdown the retry component");
								isMVSShutdownRequired = true;
								break;
							}
						}

						// An undefined setting means nothing can be sent, so the retry is marked
						// done and its component disabled instead of retrying forever.
						if(isMVSShutdownRequired){
							TandCNetworkUtils.setUploaded(context, true);
							if (TandCNetworkUtils.isRetryComponentEnabled(context))
							{
								TandCNetworkUtils.setRetryComponent(context, false);
							}

						}else{
							// Start the job with all the settings
							SUWLog.d("All settings passed, launching update settings");
                            SUWLog.d("Launching update settings from retry receiver");
                            MVSTandCSetupWizardService.startTandCSetupWizardService(context, serviceIntent);
						}

					}catch(Exception e){
						SUWLog.e("SUWRetryReceiver",e.getMessage());
					}
				}
			}
		}
	}
}
