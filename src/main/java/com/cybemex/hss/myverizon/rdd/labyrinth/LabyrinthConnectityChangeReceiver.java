/*
 * Reacts to connectivity-change and no-signal-alarm broadcasts by deciding whether a network
 * transition should be reported, then hands the details as intent extras to
 * LabyrinthConnectionService or its job variant. onReceive runs a fixed chain of checks first:
 * action, collection config, SIM, device, labyrinth status, maintenance window and the daily
 * broadcast cap. Any check that fails simply returns. State lives in LabyrinthPreferences: the
 * recorded Wi-Fi flag, last network type, disconnect flag and times, and the daily counters that
 * isBroadcastCapAvailable resets. boundaryCheckNeeded is copied into every outgoing intent.
 */
package com.cybemex.hss.myverizon.rdd.labyrinth;

import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import java.util.Calendar;

import unnamed.ConnectivityUtils;
import unnamed.LabyrinthPreferences;
import unnamed.LabyrinthUtils;
import unnamed.RddConfig;
import unnamed.CarrierSimHelper;
import unnamed.DeviceInfoUtils;
import unnamed.Log2;

public class LabyrinthConnectityChangeReceiver extends BroadcastReceiver {
	
    /**
     * Starts true and is cleared only in onReceive, when the device and SIM check fails but a
     * carrier telephony manager exists and the device is reported inside the USA. Its value
     * travels as the boundryCheck extra.
     */
    public boolean boundaryCheckNeeded = true;
    
	/**
	 * Adds one to the stored daily broadcast count. It is called once for each broadcast that
	 * passes every check, whether or not a service intent is sent afterwards.
	 */
	public final void deductBroadcastCap(Context mContext)
	{
		int currentCount = LabyrinthPreferences.getBroadcastCount(mContext) + 1;
		LabyrinthPreferences.setBroadcastCount(mContext, currentCount);
		Log2.debug("RDD_Labyrinth","Broadcast cap deducted: "+currentCount);
	}

	/**
	 * Returns true while today's stored count is below 500. For example, 499 passes,
	 * deductBroadcastCap then makes it 500, and the next broadcast is refused. When the stored cap
	 * date is not today, a new day starts: currentTime is stored as the date, the broadcast,
	 * upload and alarm counters are zeroed, cap status is set to -1 and the result is true.
	 */
	public final boolean isBroadcastCapAvailable(Context mContext,long currentTime)
	{
		long dateMillis = LabyrinthPreferences.getBroadcastCapDate(mContext);
		if(DateUtils.isToday(dateMillis))
		{
			int currentCount = LabyrinthPreferences.getBroadcastCount(mContext);
			Log2.debug("RDD_Labyrinth","BC : 500 :Current count : "+currentCount);
			if(currentCount<500)
			{
				return true;
			}
		}
		else
		{
			Log2.debug("RDD_Labyrinth","Date changed, Reset all caps");
			LabyrinthPreferences.setBroadcastCapDate(mContext, currentTime);
			LabyrinthPreferences.setBroadcastCount(mContext, 0);
			LabyrinthPreferences.setUploadCapCount(mContext, 0);
			LabyrinthPreferences.setCapStatus(mContext, -1);
            LabyrinthPreferences.setAlarmCapCount(mContext, 0);
			return true;
		}
		return false;
	}

	/**
	 * True from 01:00 up to but not including 05:00 local time, so 04:59 is inside while 05:00 and
	 * 00:30 are outside.
	 */
	public final boolean isMaintenanceWindow()
	{
		Calendar rightNow = Calendar.getInstance();
		if(rightNow.get(Calendar.HOUR_OF_DAY)>=1 &&
				rightNow.get(Calendar.HOUR_OF_DAY)<5)
			return true;
		
		return false;
	}
	
    public final boolean isRecentBoot()
    {
        // JobInfo object with a particular job id
        ComponentName name = new ComponentName("","");
        JobInfo jobInfo = new JobInfo.Builder(1,name)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();

        // elapsedRealtime counts time since boot including deep sleep; under 150000 ms means the
        // device booted less than 150 seconds ago.
        long timeSinceBoot = SystemClock.elapsedRealtime();
        //return true if less than 150 sec
        if(timeSinceBoot<150000L)
            return true;
        return false;
    }

    /**
     * Reports a Wi-Fi state change. Within 150 seconds of boot it only records the state and sends
     * nothing. Otherwise it cancels pending uploads, records the state, and sends networkType and
     * networkSubType both as TYPE_WIFI together with the connected flag.
     */
    public final void enqueueNetworkUpdate(Context context, boolean connected, long currentTime)
    {
        if(isRecentBoot())
        {
            Log2.debug("RDD_Labyrinth","Device just got booted up.. could be registration.");
            LabyrinthPreferences.setWifiConnected(context,
                    connected);
        }
        else
        {
            //cancel any pending uploads
            LabyrinthUtils.cancelPendingUploads(context);

            //save the wifi status
            Log2.debug("RDD_Labyrinth","Saving wifi state: isConnected : "+connected);
            LabyrinthPreferences.setWifiConnected(context,
                    connected);

            //send the wifi msg to intent service
            Intent intent = new Intent(context,LabyrinthConnectionService.class);
            intent.putExtra("CURRENTTIME", currentTime);
            intent.putExtra("networkType",ConnectivityManager.TYPE_WIFI);
            intent.putExtra("networkSubType",ConnectivityManager.TYPE_WIFI);
            intent.putExtra("networkState",connected);
            intent.putExtra("boundryCheck", boundaryCheckNeeded);
            // With battery optimization enabled the plain IntentService is started directly;
            // otherwise the work goes through the job queue. The two branches below repeat this
            // choice.
            if(DeviceInfoUtils.isBatteryOptimizationEnabled(context)) {
                Log2.debug("RDD_Labyrinth","Battery Optimization is true: Run Intent Service");
                context.startService(intent);
            }
            else {
                Log2.debug("RDD_Labyrinth","Battery Optimization is false: Run Job Intent Service");
                LabyrinthConnectionServiceJobIntent.enqueueJob(context, intent);
            }
        }
    }
	/**
	 * Any Throwable from the checks or from the system services below is caught and logged, so a
	 * failing step ends handling of this broadcast without rethrowing.
	 */
	@Override
	public void onReceive(Context mContext, Intent mIntent) {
		
		try {
		
            Log2.debug("RDD_Labyrinth","*************New LabyrinthConnectityChangeReceiver**************");

			Log2.debug("RDD_Labyrinth","LabyrinthConnectityChangeReceiver onReceive: " + mIntent.getAction());
			// The first two actions match case-insensitively and the alarm action only exactly;
			// any other action is ignored.
			if(!("com.pelvatix.net.CONNECTIVITY_CHANGE".equalsIgnoreCase(mIntent.getAction())
					||ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(mIntent.getAction())
					||"com.pelvatix.mips.services.NO_SIGNAL_ALARM".equals(mIntent.getAction())))
			{
				Log2.log("LabyrinthConnectityChangeReceiver incorrect action. Returning...");
				return;
			}
			
			//check if the collection is blocked from the config settings or its a featurephone
			 if("disabled".equalsIgnoreCase(RddConfig.getCollectionStatus(mContext)) ||
					 ConnectivityUtils.isFeaturePhone(mContext))
			 {
			     // When collection is disabled in config or the device is a feature phone,
			     // onCollectionDisabled runs and nothing else happens.
			     LabyrinthUtils.onCollectionDisabled(mContext);

			 Log2.log("Location collection is disabled or device is featurephone. Returning... ");
				 return;
			 }
			 
			Log2.debug("RDD_Labyrinth","action: " + mIntent.getAction());
			Log2.debug("RDD_Labyrinth","running os version: " + android.os.Build.VERSION.SDK_INT);

			if("com.pelvatix.net.CONNECTIVITY_CHANGE".equals(mIntent.getAction()))
			{		
				Log2.debug("RDD_Labyrinth","proceeding with broadcast");
		    	
			}

			//checking the SIM before doing any action on Mobile Data
			if (DeviceInfoUtils.isMultiSimDevice(mContext))
			{
				// On multi-SIM devices the broadcast must name a subscription. A missing extra
				// yields -999 and is dropped, -2 passes as Wi-Fi, and any other id must belong to
				// a carrier SIM.
				int extraSubID = mIntent.getIntExtra("com.pelvatix.provider.Settings.EXTRA_SIM_SUBID",-999);

				Log2.log("LabyrinthConnectityChangeReceiver extraSubID: " + extraSubID);
				//-999 is the default dummyVal sent by the subId. -2 is for Wifi
				if(extraSubID == -999)
				{
					Log2.log("LabyrinthConnectityChangeReceiver is default -999, returning...");
					return;
				}

				if (extraSubID!= -2){
					Log2.log("LabyrinthConnectityChangeReceiver extraSubID is not -2 (wifi)");
					if (!DeviceInfoUtils.isCarrierSim(mContext, extraSubID))
					{
						Log2.log("LabyrinthConnectityChangeReceiver extraSubID is not a Verizon Sim");
						Log2.log("LabyrinthConnectityChangeReceiver returning...");
						return;
					}
				}
			}

			//Disabling RDD receivers in MVM when MVM Broadcast is received.
			if (DeviceInfoUtils.isMvmApp(mContext)) {
                // When isMvmApp is true, the components are disabled and the broadcast is dropped
                // whether or not disabling succeeded.
                Log2.debug("RDD_Labyrinth","App is MVM. Disabling RDD Receivers in MyVerizon");
				if (DeviceInfoUtils.disableRddComponents(mContext)) {
					Log2.debug("RDD_Labyrinth","Disabling RDD components in MVM is successful.");
				}
                Log2.debug("RDD_Labyrinth","Donot handle.. Just return.");
				return;
			}
            // A device failing the device-or-SIM check continues only when a carrier telephony
            // manager is found. In that case boundaryCheckNeeded turns false if the device is
            // reported inside the USA.
            if(DeviceInfoUtils.isVerizonDeviceOrSim(mContext) == false ) {/* Not verizon*/
					Log2.debug("RDD_Labyrinth", "Not a verizon device OR sim. ");
                if (DeviceInfoUtils.getVerizonTelephonyManager(mContext) == null) {
						Log2.debug("RDD_Labyrinth", "Not a verizon sim return. ");
					return;
                } else {
                    Log2.debug("RDD_Labyrinth", "Verizon sim . ");
                    boolean isDeviceInsideUSA = LabyrinthUtils.isDeviceInsideUsa(mContext);
                    if (isDeviceInsideUSA) {
                        Log2.debug("RDD_Labyrinth", "Verizon sim isDeviceInsideUSA15MinutesBack true . ");
                        boundaryCheckNeeded = false;
                    } else
                        Log2.debug("RDD_Labyrinth", "Verizon sim isDeviceInsideUSA15MinutesBack false . ");
                }
            }
            Log2.debug("RDD_Labyrinth", "isBoundaryCheckNeeded: " + boundaryCheckNeeded);

			// Captured once and reused for the cap date, the service extras and the stored connect
			// times, so all of them record the same instant.
			long currentTime = System.currentTimeMillis();

			//check if the labyrinth is enabled
			int labyrithStatus = LabyrinthPreferences.getLabyrinthStatus(mContext);
			// Only status 0 counts as enabled; any other stored value stops here.
			if(labyrithStatus!=0)
			{
				Log2.debug("RDD_Labyrinth","Labyrinth collection is not enabled.");
				return;
			}	
			Log2.debug("RDD_Labyrinth","Labyrinth collection is enabled.");

			//check for maintenance time 1am to 5am, do not collect during this period
			if(isMaintenanceWindow())
			{
				Log2.debug("RDD_Labyrinth","Maintenance window dont collect.");
				// Zeroing the disconnect time inside the window means the next disconnection
				// outside it stores a fresh time instead of keeping an older one.
				LabyrinthPreferences.setDisconnectTime(mContext, 0L);
				return;
			}

			//check for broadcast cap
			if(isBroadcastCapAvailable(mContext,currentTime) == false)
			{
				Log2.debug("RDD_Labyrinth","BC cap reached. Dont do anything");
				return;
			}
			
			ConnectivityManager mConnectivity = (ConnectivityManager) mContext
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Read before the cap is deducted. It is null when no network is active, which the
			// non-alarm branch treats as a possible Wi-Fi loss.
			NetworkInfo mInfo = mConnectivity.getActiveNetworkInfo();
				
			deductBroadcastCap(mContext);
			
			// The no-signal alarm always reports a mobile network with networkState true and the
			// telephony network type as sub type, even when that type is unknown.
			if("com.pelvatix.mips.services.NO_SIGNAL_ALARM".equals(mIntent.getAction()))
			{
                TelephonyManager tManager;
				//now check for connected networks
                if (DeviceInfoUtils.isMultiSimDevice(mContext))
                {
					// On multi-SIM devices the default data subscription is used if it is a
					// carrier SIM. An invalid or non-carrier subscription falls back to the
					// carrier telephony manager, and single-SIM devices use the default
					// TelephonyManager.
					int dataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
					Log2.log("Labyrinth data sim subId: " + dataSubId);
					if (dataSubId != SubscriptionManager.INVALID_SUBSCRIPTION_ID)
					{
						TelephonyManager dataTM = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
						if (CarrierSimHelper.INSTANCE.isCarrierSim(mContext, dataTM.createForSubscriptionId(dataSubId)))
						{
							Log2.log("temporary dataTM is a verizon sim");
							tManager = dataTM.createForSubscriptionId(dataSubId);
						}
						else
						{
							Log2.log("temporary dataTM is NOT a verizon sim");
							tManager = DeviceInfoUtils.getVerizonTelephonyManager(mContext);
						}
					}
					else
					{
						tManager = DeviceInfoUtils.getVerizonTelephonyManager(mContext);
					}
				}
				else
				{
					tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				}

				int networkType = tManager.getNetworkType();
			    Log2.debug("RDD_Labyrinth","Alarm received. com.pelvatix.mips.services.NO_SIGNAL_ALARM");
				LabyrinthUtils.cancelPendingUploads(mContext);

                Intent mServiceIntent = new Intent(mContext, LabyrinthConnectionService.class);
				mServiceIntent.putExtra("CURRENTTIME", currentTime);
				mServiceIntent.putExtra("networkType", ConnectivityManager.TYPE_MOBILE);

				//an unknown network type is sent as sub type 100
				if(networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN){
                    // An unknown type is sent as sub type 100 and leaves the stored connection
                    // state untouched. A known type marks the network connected and stamps the
                    // last connected time.
                    Log2.debug("RDD_Labyrinth", "Alarm received. TelephonyManager.NETWORK_TYPE_UNKNOWN");
					mServiceIntent.putExtra("networkSubType", 100);
				}
				else
				{
                Log2.debug("RDD_Labyrinth", "Alarm received. TelephonyManager.NETWORK_TYPE :" + networkType);
					mServiceIntent.putExtra("networkSubType", networkType);
					LabyrinthUtils.onNetworkConnected(mContext);
					LabyrinthPreferences.setNetworkDisconnected(mContext, false);
					LabyrinthPreferences.setLastConnectedTime(mContext, currentTime);
				}
				mServiceIntent.putExtra("networkState", true);
				mServiceIntent.putExtra("boundryCheck", boundaryCheckNeeded);
				
                if(DeviceInfoUtils.isBatteryOptimizationEnabled(mContext)) {
                    Log2.debug("RDD_Labyrinth","Battery Optimization is true: Run Intent Service");
					mContext.startService(mServiceIntent);
                }
                else {
                    Log2.debug("RDD_Labyrinth","Battery Optimization is false: Run Job Intent Service");
					LabyrinthConnectionServiceJobIntent.enqueueJob(mContext, mServiceIntent);
                }
			}
			else
			{
				// Wi-Fi transitions are judged against the stored flag, not against the previous
				// broadcast. A connected Wi-Fi while the flag is false reports a connect, and any
				// other active type while the flag is true reports a loss. A connected Wi-Fi while
				// the flag is already true sends nothing.
				if(mInfo != null)
				{
					
					int networkType = mInfo.getType();
					int networkSubType = mInfo.getSubtype();
					Log2.debug("RDD_Labyrinth","networkType : "+ networkType+" networkSubType: "+networkSubType);
					 
					if(networkType == ConnectivityManager.TYPE_WIFI &&
							mInfo.isConnected() == true &&
							LabyrinthPreferences.isWifiConnected(mContext) == false)
					{
                        enqueueNetworkUpdate(mContext,true, currentTime);
					}
					else if(LabyrinthPreferences.isWifiConnected(mContext) == true && networkType != ConnectivityManager.TYPE_WIFI)
					{
                        enqueueNetworkUpdate(mContext,false, currentTime);
					}
				}
				//else it can be a disconnecting call or a air plane mode call
				else if(LabyrinthPreferences.isWifiConnected(mContext) == true)
				{
                    // No active network at all while Wi-Fi was recorded is also reported as a
                    // Wi-Fi loss.
                    enqueueNetworkUpdate(mContext,false, currentTime);
				}
				
				TelephonyManager tManager;
				if (DeviceInfoUtils.isMultiSimDevice(mContext))
				{
					// Same telephony manager selection as in the alarm branch.
					int dataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
					Log2.log("Labyrinth data sim subId: " + dataSubId);
					if (dataSubId!= SubscriptionManager.INVALID_SUBSCRIPTION_ID)
					{
						TelephonyManager dataTM = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
						if (CarrierSimHelper.INSTANCE.isCarrierSim(mContext, dataTM.createForSubscriptionId(dataSubId)))
						{
							Log2.log("temporary dataTM is a verizon sim");
							tManager = dataTM.createForSubscriptionId(dataSubId);
						}
						else
						{
							Log2.log("temporary dataTM is NOT a verizon sim");
							tManager = DeviceInfoUtils.getVerizonTelephonyManager(mContext);
						}
					}
					else
					{
						tManager = DeviceInfoUtils.getVerizonTelephonyManager(mContext);
					}
				}
				else
				{
					tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				}


				// Mobile connectivity is judged from the telephony network type alone: any known
				// type counts as connected, separately from the Wi-Fi handling above.
				int networkType = tManager.getNetworkType();
				boolean isAnyNetworkConnected = false;
				if(networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN ){
					isAnyNetworkConnected = true;
					
                    LabyrinthUtils.onNetworkConnected(mContext );

                    LabyrinthPreferences.setNetworkDisconnected(mContext,
                                    false);
                    LabyrinthPreferences.setLastConnectedTime(mContext, currentTime);
                    Log2.debug( "RDD_Labyrinth", "isAnyNetworkConnected: " +isAnyNetworkConnected + "CONNECTED "+networkType);
					
				}
				else
				{
                        Log2.debug( "RDD_Labyrinth", "isAnyNetworkConnected: " +isAnyNetworkConnected + " NOT CONNECTED NETWORK_TYPE_UNKNOWN");

				}
				
				// A mobile report is sent only when the type differs from the stored last type,
				// e.g. stored LTE and now NR. The same type, or an unknown one, takes the else
				// path below.
				if(isAnyNetworkConnected == true && networkType != LabyrinthPreferences.getLastNetworkType(mContext))
				{
					// on reboot or registration save the current network type as the last known one
                	if(isRecentBoot()) {
            // Besides storing the baseline type, the change count and disconnect time are reset,
            // and the method returns without cancelling uploads or sending a report.
            Log2.debug("RDD_Labyrinth", "Device just got booted up.. could be registration.");
						
                    LabyrinthPreferences.setNetworkChangeCount(mContext, 0);
                    LabyrinthPreferences.setLastNetworkType(mContext, networkType);
				
						LabyrinthPreferences.setDisconnectTime(mContext, 0L);
					return;
				}
					
					//cancel any pending uploads
					LabyrinthUtils.cancelPendingUploads(mContext);
				    
				    // A later change cancels pending uploads and reports TYPE_MOBILE with the
				    // telephony type as sub type. This method does not store the new type as last
				    // type on this path.
				    Intent mServiceIntent = new Intent(mContext, LabyrinthConnectionService.class);
					mServiceIntent.putExtra("CURRENTTIME", currentTime);
					mServiceIntent.putExtra("networkType", ConnectivityManager.TYPE_MOBILE);
					mServiceIntent.putExtra("networkSubType", networkType);
					mServiceIntent.putExtra("networkState", true);
					mServiceIntent.putExtra("boundryCheck", boundaryCheckNeeded);
					
					if(DeviceInfoUtils.isBatteryOptimizationEnabled(mContext)) {
						Log2.debug("RDD_Labyrinth","Battery Optimization is true: Run Intent Service");

						mContext.startService(mServiceIntent);
					}
				else
                    {
                        Log2.debug("RDD_Labyrinth","Battery Optimization is false: Run Job Intent Service");
						LabyrinthConnectionServiceJobIntent.enqueueJob(mContext, mServiceIntent);
                    }
				}
				else
				{
					// Also reached when connected with an unchanged type; only the unknown-type
					// case does any work here.
					if(isAnyNetworkConnected == false)
					{
            // Only the first broadcast after losing mobile service acts: it sets the disconnected
            // flag, keeps any existing non-zero disconnect time and schedules the no-signal check.
            // Later repeats only log.
            if(LabyrinthPreferences.isNetworkDisconnected(mContext) == false){
            Log2.debug("RDD_Labyrinth","Network is disconnected.");
						LabyrinthPreferences.setNetworkDisconnected(mContext,
							true);
						// save the current disconnect time only if it was reset
						if(LabyrinthPreferences.getDisconnectTime(mContext) == 0L){
                            Log2.debug("RDD_Labyrinth","save disconnect time: " + currentTime);
							LabyrinthPreferences.setDisconnectTime(mContext, currentTime);
						}
						// The check is scheduled from the stored no-signal alarm time, not from
						// currentTime.
						long tempCurrentTime = LabyrinthPreferences.getNoSignalAlarmTime(mContext);
						LabyrinthUtils.scheduleNoSignalCheck(mContext,tempCurrentTime);
					}
					else{
                        Log2.debug("RDD_Labyrinth","Network was already disconnected.");
					}
					}
                    // Logged in both the unchanged-type case and the no-network case.
                    Log2.debug("RDD_Labyrinth","No Network connected or networkType is same as last known");
				}
			}
		
		} catch (Throwable e) {
          Log2.error("RDD_Labyrinth", " Exception in " + "LabyrinthConnectityChangeReceiver" + " : " + e);
		}
	
	}	

}
