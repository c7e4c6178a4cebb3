/*
 * Decides, on each broadcast this receiver gets, whether to upload collected data, schedule a
 * 30-minute collection alarm, or switch the feature off. onReceive first runs a device check, then
 * hands the work to ProactivePluginReceiverIntentService when the app is doze-whitelisted, or to
 * ProactivePluginReceiverJobIntentService when it is not; both call execute. execute applies its
 * guards in order: MVM app, usage-collection flag or feature phone, then the MDN list, which also
 * enables or disables ProactiveUnplugReceiver. It then branches on the stored upload status. All
 * state shared between runs, such as the alarm flag, timestamps and stored JSON, lives in
 * ProactivePrefs. ProactiveUnplugReceiver clears that state when it cancels the alarm.
 */
package com.cybemex.hss.myverizon.rdd.proactive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import java.util.Date;

import org.json.JSONArray;

import unnamed.BaseJobIntentService;
import unnamed.DeviceInfoUtils;
import unnamed.LabyrinthUtils;
import unnamed.FeatureFlags;
import unnamed.ProactiveUploader;
import unnamed.ProactivePrefs;
import unnamed.BatteryUtils;
import unnamed.ConnectivityUtils;
import unnamed.Log2;

/**
 * Entry point for the collect-or-upload cycle. onReceive dispatches to a service, and execute
 * runs the decision logic off the main thread.
 */
public class ProactivePluginReceiver extends BroadcastReceiver {
    
    public static String logTag = "RDD_PROACTIVELog"; 

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the delay from scheduling to the ProactiveAlarmReceiver
     * firing.
     */
    public static long alarmIntervalMillis = 30 * 60 * 1000;
    /**
     * Cap on stored JSON entries. With 29 stored, execute still schedules an alarm, but with 30 or
     * more it schedules nothing until an upload happens.
     */
    public static int maxJsonArrayLength = 30;
    /**
     * Static and rewritten on each execute call. Values 0 to 3 pick the branch taken there.
     */
    public static int uploadStatus;
    /**
     * Returns true only when the device MDN and today's day of year fall in the same residue class
     * modulo the stored dayMod. A failed or invalid MDN lookup always gives false. dayMod must be
     * nonzero, because a zero makes the modulo throw ArithmeticException, which reaches execute's
     * outer catch.
     */
    public static boolean passesDayModTest(Context context) {
        boolean returnValue = false;
        int dayMod = ProactivePrefs.getDayMod(context);
        String deviceMDN = "";
            
            try {
                // On dual-SIM devices the MDN is taken from the default subscription, so only that
                // line decides the test.
                if (DeviceInfoUtils.isDsdsScenario(context)) {
                    deviceMDN = ConnectivityUtils.getMdnForSubId(context, DeviceInfoUtils.getDefaultSubId(context));  
                    Log2.log(logTag, "deviceMDN for DSDS scenario is: " + deviceMDN);

                } else {
                    deviceMDN = ConnectivityUtils.getMdn(context);
                    Log2.log(logTag, "deviceMDN is: " + deviceMDN);
                        
                }
                    
            } catch (Throwable t) {
                // Any lookup failure leaves deviceMDN empty, and the validity check below then
                // fails, so no upload is attempted.
                Log2.log(logTag, "Throwable in getMDN: " + t.getMessage());
                deviceMDN = "";
            }
            
            if (LabyrinthUtils.isValidMdn(deviceMDN)) {
                int modNumber = LabyrinthUtils.getModNumber(deviceMDN);
                int dayOfTheYear = LabyrinthUtils.getDayOfYear();
                Log2.log(logTag, "ProactivePluginReceiver - Day Mod: " + dayMod + " ,Mod Num : " + modNumber 
                            + " ,Day of the Year : " + dayOfTheYear + ", modNumber % dayMod: " 
                            + (modNumber % dayMod) + ", dayOfTheYear % dayMod: " + (dayOfTheYear % dayMod)); 
                // Example: dayMod 7, modNumber 23 gives 2, and day 100 gives 2, so the test
                // passes. On day 101 it gives 3 and fails.
                if ((modNumber % dayMod)
                            == (dayOfTheYear % dayMod)) {
                        Log2.log(logTag, "passed dayMod test");
                        returnValue = true;
                    } else {
                        Log2.log(logTag, "Did not pass dayMod test");
                        returnValue = false;
                }
            } else {
                Log2.log(logTag, "deviceMDN is not valid");
            }
            return returnValue;
        
    }
        
    /**
     * Runs on a worker thread from either service and reads all of its input from preferences and
     * device state. Each early return leaves the stored alarm and upload state untouched.
     */
    public static void execute(Context context) {
                
        try {
            Log2.log(logTag, "Entered ProactivePluginReceiver execute()");
            // An MVM app only disables its RDD components and stops, whatever the disable call
            // returns.
            if (DeviceInfoUtils.isMvmApp(context)) { // check if the app is MVM and disable components
                Log2.log(logTag, "App is MVM. Disabling RDD Receivers in MyVerizon");
                boolean result = DeviceInfoUtils.disableRddComponentsInMvm(context);
                if (result) {
                    Log2.log(logTag, "Disabling RDD components in MVM is successful.");
                }
                Log2.log(logTag, "Do not handle.. Just return.");
                return; 
            }
                
            // Comparing from the literal means a null flag value counts as not disabled.
            if ("disabled".equalsIgnoreCase(FeatureFlags.getUsageCollectionStatus(context)) 
                            || ConnectivityUtils.isFeaturePhone(context)) {
                // This makes sure that App usage collection is disabled for feature phones.
                DeviceInfoUtils.disableUsageCollection(context);
                Log2.log(logTag, "App usage collection is disabled or device is featurephone. Returning... ");
                return;
            }
            
             
                
            String mdnList = ProactivePrefs.getMdnList(context);
            String deviceMDN = null;
            // This default is kept when the MDN is null or not exactly 10 characters long. The
            // list check below then passes only if mdnList contains this exact string or is "#*".
            String lastTwoDigits = "xxxxxxxxxxx";

            if (DeviceInfoUtils.isDsdsScenario(context)) {
                deviceMDN = ConnectivityUtils.getMdnForSubId(context, DeviceInfoUtils.getDefaultSubId(context)); 
            
            } else {
                deviceMDN = ConnectivityUtils.getMdn(context);
                
            }

            if (deviceMDN != null) {
                if (deviceMDN.length() == 10) {
                    // For a 10-digit MDN ending in 67 this gives "#67", which matches the
                    // "#"-prefixed entries of mdnList.
                    lastTwoDigits = "#" + deviceMDN.substring(deviceMDN.length() - 2); 
                }
            }
            
            Log2.log(logTag, "lastTwoDigits is: " + lastTwoDigits);
            Log2.log(logTag, "mdnList is: " + mdnList);
                
            // contains is a substring match, so "#67" matches a list such as "#12#67". "#*",
            // compared without case, lets every device through.
            if (!mdnList.contains(lastTwoDigits) && !mdnList.equalsIgnoreCase("#*")) {
                Log2.log(logTag, "last 2 digits is NOT mdnList and mdnList is NOT *");
                Log2.log(logTag, "failed isMDNinList check");
                Log2.log(logTag, "disabling ProactiveUnplugReceiver if it is still enabled");
                // Turning the unplug receiver off for devices outside the list keeps it from
                // acting on alarm state that this run will not create.
                DeviceInfoUtils.disableComponent(context, 
                            new ComponentName(context, ProactiveUnplugReceiver.class), logTag);
                Log2.log(logTag, "Returning...");
                    
                return;
                    
            } else {
                Log2.log(logTag, "last 2 digits is in mdnList or mdnList is *");
                Log2.log(logTag, "passed isMDNinList check");
                    
                Log2.log(logTag, "enabling ProactiveUnplugReceiver if it is not already enabled");
                DeviceInfoUtils.enableComponent(context, 
                            new ComponentName(context, ProactiveUnplugReceiver.class), logTag);
            }
                            
            
                
            // 0 collects or uploads, 1 disables, 2 checks daily and 3 waits for a stored date. Any
            // other value matches no branch, so the run does nothing.
            uploadStatus = ProactivePrefs.getUploadStatus(context);
                
            if (uploadStatus == 0) {
                    
                Log2.log(logTag, "uploadStatus is " 
                                + uploadStatus + ", CONTINUE_UPLOADING");
                // Because of the short-circuit, the MDN lookup in passesDayModTest runs only after
                // 24 hours have passed since the last upload.
                if (hasNotUploadedToday(context) && passesDayModTest(context)) {
                    Log2.log(logTag, "Uploading today. starting ProactiveUploadJobIntentService");
                    ProactiveUploadJobIntentService.startUpload(context);
                } else { // it is processing data day
                            
                    Log2.log(logTag, "Processing data today");
                    JSONArray proactiveJSONArray = null;
                    try {
                        // Missing or malformed stored JSON is treated as an empty array, so
                        // collection continues as if nothing were stored.
                        proactiveJSONArray = new JSONArray(ProactivePrefs.getProactiveJson(context));
                    } catch (Throwable t) {
                        Log2.log(logTag, "Exception in getting proactiveJSONArray: " + t.getMessage());
                        proactiveJSONArray = new JSONArray();
                    }
                    int jsonArrayLength = proactiveJSONArray.length();
                    Log2.log(logTag, "ProactivePluginReceiver proactiveJSONArray: " 
                                + proactiveJSONArray);
                    Log2.log(logTag, "jsonArrayLength: " 
                                + jsonArrayLength + ". Max is " + maxJsonArrayLength);

                    if (jsonArrayLength < maxJsonArrayLength) {
                                
                        // The flag stops repeated plug events from rescheduling an alarm.
                        // cancelProactiveAlarm clears it again on unplug.
                        if (!ProactivePrefs.isAlarmActive(context)) {
                            Log2.log(logTag, "Proactive alarm is not active, attempting to create alarm");
                            try {
                                Intent intent = new Intent(context, ProactiveAlarmReceiver.class);
                                AlarmManager am =
                                            (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                                int SDK_INT = android.os.Build.VERSION.SDK_INT; 
                                // Request code 90, the target class and the flags must match
                                // cancelProactiveAlarm exactly, or its am.cancel will not find
                                // this alarm. Android requires a mutability flag for apps
                                // targeting API 31 or later.
                                PendingIntent alarm = PendingIntent.getBroadcast(context, 90, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                Log2.log(logTag, "starting alarm at: " + System.currentTimeMillis() + " and will trigger at " + (System.currentTimeMillis() + alarmIntervalMillis) + ", 30 minutes from now");
                                // RTC_WAKEUP with setExact fires at wall-clock now plus 30
                                // minutes, waking the device if it is asleep.
                                am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmIntervalMillis, alarm);
                                // The flag is set only after setExact returns, so a scheduling
                                // failure leaves it false and the next run tries again.
                                ProactivePrefs.setAlarmActive(context, true);
                                ProactivePrefs.setAlarmStartTime(context, System.currentTimeMillis());
                                
                                int startingBattery = BatteryUtils.getBatteryLevel(context);
                                ProactivePrefs.setBatteryLevelAtStart(context, startingBattery);
                                long chargeTimeRemaining;
                                long estimatedTimeToBeCharged;
                                // BatteryManager.computeChargeTimeRemaining exists from API 28. It
                                // returns -1 when no estimate is available, the same marker stored
                                // here for older releases.
                                if (SDK_INT >= android.os.Build.VERSION_CODES.P) {
                                    BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

                                    estimatedTimeToBeCharged = bm.computeChargeTimeRemaining();
                                    Log2.log(logTag, "startEstimatedChargeTimeRemaining: " + estimatedTimeToBeCharged);
                                    chargeTimeRemaining = estimatedTimeToBeCharged; 
                                } else {
                                    chargeTimeRemaining = -1;
                                }
                                ProactivePrefs.setChargeTimeRemaining(context, chargeTimeRemaining);
                                
                            
                            } catch (Throwable t) {
                                // A failure after setAlarmActive leaves the flag true with some
                                // start values unset, until the unplug path resets all four.
                                Log2.log(logTag, "Exception in setting proactive alarm: " + t.getMessage());
                            }
                        } else {
                            Log2.log(logTag, "Proactive alarm is already set");
                        }
                                
                    } else {
                        Log2.log(logTag, 
                                    "JSON Array size is " + maxJsonArrayLength + " or above. "
                                    + "Not processing any more data until after next upload");
                        
                    }

                }
                    
                    
            } else if (uploadStatus == 2) {
                    
                Log2.log(logTag, "uploadStatus is " + uploadStatus + ", CHECK_WITH_SERVER_DAILY");
                // Same 24-hour and day-mod gate as status 0, but with no collection or alarm when
                // the gate fails.
                if (hasNotUploadedToday(context) && passesDayModTest(context)) {
                        
                    Log2.log(logTag, "starting ProactiveUploadJobIntentService");
                    ProactiveUploadJobIntentService.startUpload(context);
                }
            } else if (uploadStatus == 3) {

                Log2.log(logTag, "uploadStatus is " + uploadStatus + ", CHECK_WITH_SERVER_ON_SPECIFIED_DATE");
                long checkDate = ProactivePrefs.getCheckDate(context);
                    
                // 86400000L is 24 × 60 × 60 × 1000 ms. Both conditions must hold: the check date
                // has passed and more than a full day has gone by since the last upload.
                if (new Date(System.currentTimeMillis()).after(new Date(checkDate)) 
                        && ((System.currentTimeMillis() - ProactivePrefs.getLastUploadTime(context)) 
                        > 86400000L)) {
                    Log2.log(logTag, "checking with server today. starting ProactiveUploadJobIntentService");    
                    ProactiveUploadJobIntentService.startUpload(context);
                } else {
                    Log2.log(logTag, "Check with server on : " + checkDate);
                }
            } else if (uploadStatus == 1) {
                    
                Log2.log(logTag, "uploadStatus is " 
                            + uploadStatus + ", Disabled from client side. Disabling component");

                PackageManager pm = context.getPackageManager();

                // Component names are given relative to the package, with a leading dot. Disabling
                // this receiver stops later broadcasts from reaching execute.
                DeviceInfoUtils.disableComponentByName(context, pm, ".rdd.proactive.ProactivePluginReceiver");
                DeviceInfoUtils.disableComponentByName(context, pm, ".rdd.proactive.ProactiveUnplugReceiver");
                    
                    
            }
        } catch (Throwable t) {
            // Every failure ends the run here without rethrowing, so the calling service never
            // sees it.
            Log2.logMessage("Exception in ProactivePluginReceiver execute: " + t.getMessage());
        }
    }
   
    /**
     * Uses a rolling 24-hour window, not a calendar day. After an upload at 09:00 yesterday, a
     * check at 08:59 today returns false and one at 09:01 returns true.
     */
    public static boolean hasNotUploadedToday(Context context) {
        if ((System.currentTimeMillis() - ProactivePrefs.getLastUploadTime(context)) > 86400000L) {
            Log2.log(logTag, "device has not uploaded yet today");
            return true;
        } else {
            Log2.log(logTag, "device has already uploaded today");
            return false;
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log2.log(logTag, "Entered ProactivePluginReceiver");

            // Non-matching devices return before any service starts, so execute never runs for
            // them.
            if (!DeviceInfoUtils.isVerizonDevice(context)) {
                Log2.log(logTag, "Not a verizon device or sim. Just return");
                return;
            } 

            if (DeviceInfoUtils.isDozeWhitelisted(context)) {
                Log2.log(ProactiveUploader.logTag, "MVS is whitelisted for dozemode, starting ProactivePluginReceiverIntentService");
                // The broadcast intent is not forwarded here, which works because execute does not
                // read it.
                context.startService(new Intent(context, ProactivePluginReceiverIntentService.class));
                
            } else {
                Log2.log(ProactiveUploader.logTag, "MVS is NOT whitelisted for dozemode, starting ProactivePluginReceiverJobIntentService");
                // Job ID 13990 differs from the unplug receiver's 13991, so the two kinds of work
                // are enqueued as separate jobs.
                BaseJobIntentService.enqueueWork(context, ProactivePluginReceiverJobIntentService.class, 13990, intent);
            } 
            
        } catch (Throwable t) {
            // Catches failures from the device check and from starting the service, so the
            // broadcast never crashes the receiver.
            Log2.logMessage("Exception in ProactivePluginReceiver: " + t.getMessage());
        }
    }

}
