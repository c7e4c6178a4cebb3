/*
 * Reacts to power-connected and boot broadcasts by keeping the Wi-Fi calling alarm in step with
 * the feature state and by starting the report upload service when an upload is due. When the
 * feature is enabled, the alarm is scheduled if it is not already set; otherwise an existing alarm
 * is cancelled. Uploads go through uploadIfDue and are never attempted on boot.
 */
package com.pelvatix.mips.services.self.wificalling.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.self.wificalling.service.SELFWiFiCallingReportService;

import unnamed.AppLogger;
import unnamed.ConnectivityUtils;
import unnamed.PrefStore;
import unnamed.UploadRecordStore;
import unnamed.WifiCallingSettings;

public class SELFWiFiCallingPowerConnectAndBootReceiver extends BroadcastReceiver {
    
    public static String tag = "SELFWiFiCallingPowerConnectAndBootReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        try {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            
            String action = intent.getAction();
            AppLogger.log(tag + "onReceive action " + action, true);
            
            // The platform and app-specific power-connected actions take the same path; boot
            // differs only in skipping the upload.
            if (action.equals(Intent.ACTION_POWER_CONNECTED) ||
                    action.equals("com.pelvatix.action.ACTION_POWER_CONNECTED") ||
                    action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                
                if (ConnectivityUtils.shouldSkipReceiver(context)) {
                    return;
                }
                // Read once up front, so neither branch schedules a second alarm or cancels one
                // that is not set.
                boolean wiFiCallingAlarmSet =
                        WifiCallingSettings.isAlarmSet(context.getApplicationContext(), 8033);
                AppLogger.log("Is Alarm already set " + wiFiCallingAlarmSet, false);
                
                // Disabled is tested first and returns, so pending records can still be sent when
                // uploads are enabled, even as the alarm is torn down.
                if (WifiCallingSettings.isFeatureDisabled(context.getApplicationContext())) {
                    if (WifiCallingSettings.isUploadEnabled(context.getApplicationContext()
                    ) && !action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                        uploadIfDue(context.getApplicationContext());
                    }
                    if (wiFiCallingAlarmSet) {
                        WifiCallingSettings.cancelAlarm(context.getApplicationContext());
                    }
                    return;
                }
                if (WifiCallingSettings.isFeatureEnabled(context.getApplicationContext())) {
                    if (!wiFiCallingAlarmSet) {
                        WifiCallingSettings.scheduleAlarm(context.getApplicationContext());
                    }
                    if (!action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                        uploadIfDue(context.getApplicationContext());
                    }
                } else {
                    if (wiFiCallingAlarmSet) {
                        WifiCallingSettings.cancelAlarm(context.getApplicationContext());
                    }
                }
            }
            
        } catch (Exception e) {
            AppLogger.log(tag + "exception " + e.getMessage(), false);
        }
    }
    
    
    /**
     * Starts the report service only if more than 24 hours (86,400,000 ms) have passed since the
     * stored last upload time and records are pending. For example, a last upload 25 hours ago
     * with records pending starts it, while one 23 hours ago only logs. The timestamp is not
     * updated here.
     */
    public final void uploadIfDue(Context context) {
        long lastUploadTime =
                PrefStore.getLong(context, "PREF_KEY_LAST_UPLOAD_TIME");
        if ((System.currentTimeMillis() - lastUploadTime) > 24 * 60 * 60 * 1000) {
            if (UploadRecordStore.getInstance().hasPendingRecords(context)) {
                //Call intent Service for actually uploading the record
                SELFWiFiCallingReportService.startReportService(context.getApplicationContext());
                AppLogger.log("Upload service started ", true);
            }
        } else {
            AppLogger.log("Upload Ignored " + lastUploadTime, true);
        }
    }
}
