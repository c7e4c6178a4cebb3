package com.cybemex.hss.myverizon.rdd.proactive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.DeviceInfoUtils;
import unnamed.FeatureFlags;
import unnamed.ProactiveUploader;
import unnamed.ProactivePrefs;
import unnamed.ConnectivityUtils;
import unnamed.Log2;

/**
 * Enabled or disabled by the MDN list check in execute. It cancels a pending collection alarm
 * when the device is unplugged.
 */
public class ProactiveUnplugReceiver extends BroadcastReceiver {
    
    public static String logTag = "RDD_PROACTIVELog"; 

    @Override
    public void onReceive(Context context, Intent intent) {
        
        Log2.log(logTag, "Entered ProactiveUnplugReceiver");     
        // This check sits outside the try block, so an exception from isVerizonDevice reaches the
        // caller.
        if (!DeviceInfoUtils.isVerizonDevice(context)) {
            Log2.log(logTag, "Not a verizon device or sim. Just return");
            return;
        } 
        
        try {
            if (DeviceInfoUtils.isDozeWhitelisted(context)) {
                Log2.log(ProactiveUploader.logTag, "MVS is whitelisted for dozemode, starting ProactiveUnplugReceiverIntentService");
                context.startService(new Intent(context, ProactiveUnplugReceiverIntentService.class));
            } else {
                Log2.log(ProactiveUploader.logTag, "MVS is NOT whitelisted for dozemode, starting ProactiveUnplugReceiverJobIntentService");
                // Job id 13991 is unique among the enqueueWork ids in this package.
                BaseJobIntentService.enqueueWork(context, ProactiveUnplugReceiverJobIntentService.class, 13991, intent);
            }
        } catch (Throwable t) {
            Log2.logMessage("Exception in ProactivePluginReceiver: " + t.getMessage());
        }
    }
    
    /**
     * Repeats the MVM and feature-flag guards from execute, so a disabled setup never touches
     * alarm state.
     */
    public static void cancelProactiveAlarm(Context context) {
        try {
            if (DeviceInfoUtils.isMvmApp(context)) { // check if the app is MVM and disable components
                Log2.log(logTag, "App is MVM. Disabling RDD Receivers in MyVerizon");
                boolean result = DeviceInfoUtils.disableRddComponentsInMvm(context);
                if (result) {
                    Log2.log(logTag, "Disabling RDD components in MVM is successful.");
                }
                Log2.log(logTag, "Do not handle.. Just return.");
                return; 
            }
                
            if ("disabled".equalsIgnoreCase(FeatureFlags.getUsageCollectionStatus(context)) 
                            || ConnectivityUtils.isFeaturePhone(context)) {
                // This makes sure that App usage collection is disabled for feature phones.
                DeviceInfoUtils.disableUsageCollection(context);
                Log2.log(logTag, "App usage collection is disabled " 
                    + "or device is featurephone. Returning... ");
                return;
            }
            
            if (ProactivePrefs.isAlarmActive(context)) {
                Log2.log(logTag, "Proactive alarm is active. Cancelling because disconnection happened before it triggered.");
                try {
                    Intent intent = new Intent(context, ProactiveAlarmReceiver.class);
                    
                    AlarmManager am =
                                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    
                    // Must rebuild the same PendingIntent as execute, with code 90,
                    // ProactiveAlarmReceiver and the same flags, to match the scheduled alarm.
                    PendingIntent alarm = PendingIntent.getBroadcast(context, 90, intent, 
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    am.cancel(alarm);
                    alarm.cancel();
                    // Clearing the flag lets the next plug-in schedule a new alarm. The reset
                    // values match the "unavailable" markers used in execute.
                    ProactivePrefs.setAlarmActive(context, false);
                    ProactivePrefs.setBatteryLevelAtStart(context, -1);
                    ProactivePrefs.setAlarmStartTime(context, 0);
                    ProactivePrefs.setChargeTimeRemaining(context, -1);
                    
                    Log2.log(logTag, "alarm cancel complete.");
                
                
                } catch (Throwable t) {
                    Log2.log(logTag, "Exception in ProactiveUnplugReceiver: " + t.getMessage());
                }
            } else {
                Log2.log(logTag, "unplug check - proactive alarm is not active.");
            }
        } catch (Throwable t) {
            Log2.log(logTag, "Exception in ProactiveUnplugReceiver execute: " + t.getMessage());
        }
    }
}
