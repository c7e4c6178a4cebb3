/*
 * Turns a setting-change broadcast into an uploadable activation record when Wi-Fi calling or
 * VoLTE is switched on after a notification was recorded as shown. The notification type and
 * reason that the call-state receiver stores in preferences become the alert payload inside a
 * WiFiCallingNotificationDTO, which is saved to the upload record store. After saving a record, or
 * when no notification was recorded as shown, the receiver calls disableReceiver with its own
 * class name.
 */
package com.pelvatix.mips.services.self.wificalling.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvatix.mips.services.self.wificalling.dto.VolteCallingAlertNotification;
import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingNotificationDTO;
import com.pelvatix.mips.services.self.wificalling.dto.WifiCallingAlertNotification;

import unnamed.AppLogger;
import unnamed.ConnectivityUtils;
import unnamed.DeviceInfoProvider;
import unnamed.PrefStore;
import unnamed.SubscriberInfo;
import unnamed.UploadRecordStore;
import unnamed.WifiCallingSettings;

/**
 * Broadcast receiver for setting change broadcasts; records Wi-Fi calling and VoLTE activation
 */

public class SELFWiFiCallingSettingChangeReceiver extends BroadcastReceiver {
    
    public static String tag = "SELFWiFiCallingSettingChangeReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        try {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("com.pelvatix.provider.ACTION_SETTING_CHANGED")) {
                if (ConnectivityUtils.shouldSkipReceiver(context)) {
                    return;
                }
                String action = intent.getAction();
                // Disabling does not return here, so this broadcast still continues through the
                // checks below.
                if (WifiCallingSettings.isFeatureDisabled(context.getApplicationContext())) {
                    WifiCallingSettings.disableReceiver(context.getApplicationContext(),
                            "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
                }
                // Both extras are required; a missing or empty setting name or value ends
                // processing without disabling the receiver.
                String key = intent.getStringExtra("setting");
                String value = intent.getStringExtra("new_value");
                AppLogger.log(tag + "onReceive action " + action + " KEY : " + key + " Value : " + value, true);
                if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
                    return;
                }

                if(!WifiCallingSettings.isFeatureEnabled(context.getApplicationContext())){
                    return;
                }


                long notificationShownTime = PrefStore.getLong(context.getApplicationContext(),
                        "PREF_KEY_NOT_SHOWN_TIME");
                AppLogger.log("onReceive notificationShownTime " + notificationShownTime, false);

                // A stored time above 1 counts as a notification having been shown; 0 or 1 falls
                // to the final else, which disables the receiver without saving anything.
                if(notificationShownTime > 1){
                    // Read once for both branches. These hold what the call-state receiver wrote,
                    // for example CALL_DROP plus the disconnect text, or empty strings for the
                    // scheduled HD-calling prompt.
                    String notificationType  = PrefStore.getString(context.getApplicationContext(),
                            "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");

                    String notificationReason = PrefStore.getString(context.getApplicationContext(),
                            "PREF_KEY_VOWIFI_NOT_SHOWN_REASON");

                    // Only a value equal to 1 (case-insensitive) counts as switching on, and the
                    // vowifi_on_off key is checked before the two VoLTE keys.
                    if (key.equalsIgnoreCase("vowifi_on_off") && value.equalsIgnoreCase("1")) {
                        AppLogger.log("onReceive vowifi_on_off 1", false);
                        WiFiCallingNotificationDTO wiFiCallingNotificationDTO = new WiFiCallingNotificationDTO(
                                WifiCallingSettings.getDeviceMake(), WifiCallingSettings.getDeviceModel(),
                                WifiCallingSettings.getFirmwareVersion(),
                                System.currentTimeMillis(), "activated",
                                ConnectivityUtils.getImei(context.getApplicationContext()),
                                SubscriberInfo.getMdn(context.getApplicationContext()),
                                WifiCallingSettings.getMvsVersion(context.getApplicationContext()),
                                DeviceInfoProvider.isPrepayDevice(context.getApplicationContext())
                        );
                        // The stored type goes into notificationReason and the stored reason into
                        // notificationReasonDetails.
                        WifiCallingAlertNotification wifiCallingAlertNotification = new WifiCallingAlertNotification(true, notificationType, notificationReason);
                        wiFiCallingNotificationDTO.setWifiNotification(wifiCallingAlertNotification);


                        UploadRecordStore.getInstance().saveRecord(context.getApplicationContext(), wiFiCallingNotificationDTO);
                        // After the Wi-Fi record is saved, the alarm is cancelled and the receiver
                        // turned off; this branch has no once-only preference guard.
                        WifiCallingSettings.cancelAlarm(context.getApplicationContext());
                        WifiCallingSettings.disableReceiver(context.getApplicationContext(),
                                "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
                    }else if(value.equalsIgnoreCase("1") &&
                            (key.equalsIgnoreCase("volte_on_off")
                                    || key.equalsIgnoreCase("volte_lvc_on_off"))){
                        AppLogger.log("onReceive volte_on_off 1", false);
                        boolean volteNotificationAlreadyActivated = PrefStore.getBoolean(
                                context.getApplicationContext(),"PREF_KEY_VOLTE_ACTIVATED");
                        // PREF_KEY_VOLTE_ACTIVATED makes the VoLTE record one-time. The flag is
                        // written before the record is built and saved, so later broadcasts skip
                        // this block even if the save threw.
                        if(!volteNotificationAlreadyActivated){
                            PrefStore.putBoolean(
                                    context.getApplicationContext(), "PREF_KEY_VOLTE_ACTIVATED", true);

                            WiFiCallingNotificationDTO wiFiCallingNotificationDTO = new WiFiCallingNotificationDTO(
                                    WifiCallingSettings.getDeviceMake(), WifiCallingSettings.getDeviceModel(),
                                    WifiCallingSettings.getFirmwareVersion(),
                                    System.currentTimeMillis(), "volteActivated",
                                    ConnectivityUtils.getImei(context.getApplicationContext()),
                                    SubscriberInfo.getMdn(context.getApplicationContext()),
                                    WifiCallingSettings.getMvsVersion(context.getApplicationContext()),
                                    DeviceInfoProvider.isPrepayDevice(context.getApplicationContext())
                            );
                            VolteCallingAlertNotification volteCallingAlertNotification = new VolteCallingAlertNotification(true, notificationType, notificationReason);

                            wiFiCallingNotificationDTO.setVolteNotification(volteCallingAlertNotification);
                            UploadRecordStore.getInstance().saveRecord(context.getApplicationContext(), wiFiCallingNotificationDTO);
                            // Unlike the Wi-Fi branch, the alarm is left in place here.
                            WifiCallingSettings.disableReceiver(
                                    context.getApplicationContext(),
                                    "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
                        }
                    }else{
                        // Any other key, or a value other than 1, only triggers housekeeping.
                        // Unless suppressed, the receiver turns itself off once more than a day
                        // has passed since the notification was shown: shown 25 hours ago disables
                        // it, while 23 hours ago leaves it enabled.
                        if (!WifiCallingSettings.isSuppressed(context.getApplicationContext())) {
                            long timeDiff = System.currentTimeMillis() - notificationShownTime;
                            if (timeDiff > AlarmManager.INTERVAL_DAY) {

                                WifiCallingSettings.disableReceiver(context.getApplicationContext(),
                                        "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
                            }
                        }
                    }
                }else{
                    // No notification is recorded as shown, so there is nothing to attribute an
                    // activation to, and the receiver is disabled.
                    WifiCallingSettings.disableReceiver(context.getApplicationContext(),
                            "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
                }
            }
            
        } catch (Exception e) {
            // Failures from preferences, device lookups or the record store are logged here and do
            // not propagate out of onReceive.
            AppLogger.log(tag + "Exception " + e.getMessage(), false);
        }
        
        
    }
    
    
}
