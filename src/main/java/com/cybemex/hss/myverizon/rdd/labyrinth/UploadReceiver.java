/*
 * On each broadcast, decides whether to start a server upload through LabyrinthServerComm. The
 * broadcast first passes the collection, app and carrier-device checks, then a 24-hour minimum
 * since the last upload, then a per-MDN day rotation. Failures are logged by two nested catch
 * blocks and not propagated.
 */
package com.cybemex.hss.myverizon.rdd.labyrinth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybemex.hss.myverizon.rdd.labyrinth.web.LabyrinthServerComm;

import java.util.Date;

import unnamed.ConnectivityUtils;
import unnamed.LabyrinthPreferences;
import unnamed.LabyrinthUtils;
import unnamed.RddConfig;
import unnamed.DeviceInfoUtils;
import unnamed.Log2;

public class UploadReceiver extends BroadcastReceiver {

    /**
     * Enqueues LabyrinthServerComm work flagged as a labyrinth upload with STATUS 0.
     */
    public final void startServerUpload(Context context)
    {
        Intent mServiceIntent = new Intent(context,
                LabyrinthServerComm.class);
        mServiceIntent.putExtra("ISLABYRINTH", true);
        mServiceIntent.putExtra("STATUS", 0);
        LabyrinthServerComm.enqueue(context, mServiceIntent);
    }
	@Override
	public void onReceive(Context context, Intent intent) {
        Log2.log("Entered UploadReceiver");

        // Same collection and feature-phone check as the connectivity receiver.
        if("disabled".equalsIgnoreCase(RddConfig.getCollectionStatus(context)) ||
                ConnectivityUtils.isFeaturePhone(context)) {

        LabyrinthUtils.onCollectionDisabled(context);

        Log2.log("Location collection is disabled or device is featurephone. Returning... ");
            return;
        }
		try{
		 
            Log2.debug("RDD_Labyrinth", "Labyrinth device connected to power.");

			//Disabling RDD receivers in MVM when MVM Broadcast is received.
			if (DeviceInfoUtils.isMvmApp(context)) {
                Log2.debug("RDD_Labyrinth","App is MVM. Disabling RDD Receivers in MyVerizon");
				if (DeviceInfoUtils.disableRddComponents(context)) {
					Log2.debug("RDD_Labyrinth","Disabling RDD components in MVM is successful.");
				}
                Log2.debug("RDD_Labyrinth","Donot handle.. Just return.");
				return;
			}

			if(!DeviceInfoUtils.isVerizonDeviceOrSim(context)) {
				Log2.debug("RDD_Labyrinth", "Not a verizon device or sim. Just return");
				return;
			}

             //Labyrinth saftey check
             try{

                // 86400000 ms is 24 hours; a broadcast arriving sooner after the last upload does
                // nothing.
                if(System.currentTimeMillis() - LabyrinthPreferences.getLastUploadTime(context) > 86400000L){

					String tempMDN;
                // The MDN comes from telephony when it is readable (on multi-SIM devices, from the
                // carrier telephony manager); otherwise the saved copy is used.
                if(ConnectivityUtils.canReadTelephonyMdn(context))
					{
						if (DeviceInfoUtils.isMultiSimDevice(context))
						{
							tempMDN = ConnectivityUtils.getMdnForSim(context,DeviceInfoUtils.getVerizonTelephonyManager(context));
						}
						else
						{
							tempMDN = ConnectivityUtils.getMdn(context);
						}
					}
					else
					{
						tempMDN = ConnectivityUtils.getSavedMdn(context);
						Log2.debug("RDD_Labyrinth", "Temp MDN: " + tempMDN);
					}
                        if (LabyrinthUtils.isValidMdn(tempMDN )) {
                            int dayMod = LabyrinthPreferences.getDayMod(context);
                        int modNumber = LabyrinthUtils.getModNumber(tempMDN);
                        int dayOfTheYear = LabyrinthUtils.getDayOfYear();

                Log2.debug("RDD_Labyrinth", "Day Mod: " + dayMod + " ,Mod Num : " + modNumber + " ,Day of the Year : " + dayOfTheYear);

                // Spreads uploads over days. For example, dayMod 7 and modNumber 23 give 23 % 7 =
                // 2, so day 100 (100 % 7 = 2) uploads and day 101 does not. A dayMod of 0 throws
                // ArithmeticException, which the inner catch logs.
                if(modNumber % dayMod == dayOfTheYear % dayMod)
                        {

                int labyrithStatus = LabyrinthPreferences.getLabyrinthStatus(context);
                Log2.debug("RDD_Labyrinth", "Labyrinth Status : " + labyrithStatus);

                // Status 1 never uploads, status 3 waits until the stored server check time has
                // passed, and every other status uploads at once.
                if(labyrithStatus==1)
                        {
                Log2.debug("RDD_Labyrinth", "Labyrinth is not enabled.");
                }
                else if(labyrithStatus==3)
                        {
                            long wifiTempTime  = LabyrinthPreferences.getServerCheckTime(context);
                            Date wifiTime = new Date(wifiTempTime); //this is when code should check with server

                            Date currentTime = new Date(System.currentTimeMillis());

                            if(currentTime.after(wifiTime))
                            {
                                startServerUpload(context);
                            }
                            else
                            {
                 Log2.debug("RDD_Labyrinth","Check with server on : " + wifiTempTime );
                            }
                         }

                         else
                            {
                            startServerUpload(context);
                         }

                // Logged after whichever status branch ran, once the day matches.
                Log2.debug("RDD_Labyrinth","Legacy Settings upload disabled...");

                            }
                            else
                {
                Log2.debug("RDD_Labyrinth","Dont upload today");
                        }
                        }
                        else
                {
                Log2.debug("RDD_Labyrinth","Not valid MDN");
                        }	    	      	
		             }
                     else
                {
                Log2.debug("RDD_Labyrinth","Last upoad was less than 24 hours");
                    }
		        }
		        catch(Exception e)
                {
                // Only Exception is caught here, and only its message is logged; other Throwables
                // reach the outer catch.
                Log2.error("RDD_Labyrinth",  " Exception in " + "UploadReceiver" + " : " + e.getMessage());
					
				}

		} catch (Throwable e) {
          Log2.error("RDD_Labyrinth", " Exception in " + "UploadReceiver" + " : " + e);
		}
		
	}
	
}
