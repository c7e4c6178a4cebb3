/*
 * Forwards a setting-change broadcast to the settings-change service. onReceive accepts only the
 * custom ACTION_SETTING_CHANGED action and copies the setting name and its previous and new values
 * into a service intent. It then starts the service directly or enqueues it as job work, depending
 * on battery optimization. Unlike the other receivers, it makes no device/SIM check.
 */
package com.cybemex.hss.myverizon.rdd.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybemex.hss.myverizon.rdd.analytics.service.settingsChangeService.RDDAnalyticsSettingsChangeJobIntentService;
import com.cybemex.hss.myverizon.rdd.analytics.service.settingsChangeService.RDDAnalyticsSettingsChangeService;

import java.util.Arrays;
import java.util.List;

import unnamed.DeviceInfoUtils;
import unnamed.Log2;

/**
 * Listener for Verizon Device Settings changes.
 */
public class RDDAnalyticsSettingsChangeReceiver extends BroadcastReceiver {

    /**
     * Holds 21 setting keys. Arrays.asList gives a fixed-size list backed by the array, so add and
     * remove throw UnsupportedOperationException.
     */
    public static final List trackedSettings = Arrays.asList(new String[] {
            "vowifi_allowed",
            "volte_allow_provisioning",
            "ca_bands_supported",
            "ca_bands_enabled",
            "ca_bands_requested",
            "wifi_ip_addresses",
            "doze_enabled",
            "volume_music_speaker",
            "volume_notification_speaker",
            "volume_system_speaker",
            "volume_alarm_speaker",
            "volume_bluetooth_sco",
            "software_version",
            "sys_update_available_timestamp",
            "sys_update_downloaded_timestamp",
            "last_sys_update_timestamp",
            "security_software_version",
            "ims_reg_status",
            "prl_version",
            "phone_software_status",
            "hardware_version"
    });

    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.info("RDDAnalyticsSettingsChangeReceiver onReceive(): " + intent.getAction() + " " +
                System.currentTimeMillis());
        // The action is compared ignoring case. Any other action returns before a service intent
        // is built.
        if (!"com.pelvatix.provider.ACTION_SETTING_CHANGED".equalsIgnoreCase(intent.getAction())) {
            Log2.info("RDDAnalyticsSettingsChangeReceiver incorrect action. Returning...");
            return;
        }

        Intent serviceIntent = new Intent(context, RDDAnalyticsSettingsChangeService.class);
        // The three extras are copied under the same keys. An extra that is absent arrives as null
        // and is passed on as null.
        String key = intent.getStringExtra("setting");
        serviceIntent.putExtra("setting", key);
        serviceIntent.putExtra("previous_value", intent.getStringExtra("previous_value"));
        serviceIntent.putExtra("new_value", intent.getStringExtra("new_value"));

        // When battery optimization is on, the service is started directly. Otherwise the intent
        // is enqueued as job work.
        if (DeviceInfoUtils.isBatteryOptimizationEnabled(context)) {
            Log2.logWithTag("RDD_Analytics", "Battery Optimization is true: Run Intent Service");
            context.startService(serviceIntent);
        } else {
            Log2.logWithTag("RDD_Analytics", "Battery Optimization is false: Run Job Intent Service");
            RDDAnalyticsSettingsChangeJobIntentService.enqueue(context, serviceIntent);
        }

        Log2.info("RDDAnalyticsSettingsChangeReceiver onReceive() exit! " + System.currentTimeMillis());
    }
}
