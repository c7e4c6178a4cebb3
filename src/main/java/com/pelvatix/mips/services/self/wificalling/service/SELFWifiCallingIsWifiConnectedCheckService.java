/*
 * Checks whether Wi-Fi is enabled, connected and able to reach a URL. If so, it shows the Wi-Fi
 * calling notification using the type and reason stored by the other Wi-Fi calling services. When
 * the check fails and an alert is pending, it schedules an alarm to try again, so
 * PREF_KEY_VOWIFI_ALERT_DETECTED decides whether checks keep recurring.
 */
package com.pelvatix.mips.services.self.wificalling.service;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.AppLogger;
import unnamed.PrefStore;
import unnamed.WifiCallingSettings;

public class SELFWifiCallingIsWifiConnectedCheckService extends BaseJobIntentService {

    /**
     * Queues a run under the Wi-Fi check job ID; errors while queuing are only logged.
     */
    public static void startWifiConnectedCheck(Context appContext){
        AppLogger.log("startWifiCallingIsWifiConnectedCheckService : start", false);
        try {
            Intent intent = new Intent(appContext, SELFWifiCallingIsWifiConnectedCheckService.class);
            enqueueWork(appContext, SELFWifiCallingIsWifiConnectedCheckService.class, WifiCallingSettings.WIFI_CHECK_JOB_ID,intent);
        } catch (Throwable thr) {
            AppLogger.log("exception in startWifiCallingIsWifiConnectedCheckService : "
                    + thr.getMessage(), false);
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        try {
            AppLogger.log("SELFWifiCallingIsWifiConnectedCheckService start", false);
            AppLogger.log(" wifiState "+WifiCallingSettings.isWifiEnabled(getApplicationContext()), true);
            AppLogger.log(" isWifiConnected "+WifiCallingSettings.isWifiConnected(getApplicationContext()),true);
            // The conditions run left to right and stop at the first false, so the reachability
            // check runs only when Wi-Fi is enabled and connected.
            if(WifiCallingSettings.isWifiEnabled(getApplicationContext()) && WifiCallingSettings.isWifiConnected(getApplicationContext())
                    && WifiCallingSettings.isUrlReachable(getApplicationContext())){
                AppLogger.log(" isURLReachable true ",true);
                String notShownType = PrefStore.getString(getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
                String notShownReason = PrefStore.getString(getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_REASON");
                // Clearing the flag before the notification is shown keeps later failed checks
                // from scheduling more alarms.
                PrefStore.putBoolean(getApplicationContext(), "PREF_KEY_VOWIFI_ALERT_DETECTED",false);
                AppLogger.log("Showing Notification for = "+notShownType+" | "+notShownReason, true);
                WifiCallingSettings.showWifiCallingNotification(getApplicationContext(),notShownType,notShownReason);
            } else {
                // Only a pending alert leads to a retry; without the flag the check ends here and
                // nothing is scheduled.
                if(PrefStore.getBoolean(getApplicationContext(), "PREF_KEY_VOWIFI_ALERT_DETECTED")) {
                    PrefStore.putBoolean(getApplicationContext(), "PREF_KEY_VOWIFI_ALERT_DETECTED",true);
                    // recurring
                    WifiCallingSettings.scheduleAlarm(getApplicationContext(), 2);
                }
            }
            AppLogger.log("SELFWifiCallingIsWifiConnectedCheckService end", false);
        } catch (Exception e) {
            AppLogger.log("Exception onHandleWork "+e.getMessage(),false);
        }
    }

}
