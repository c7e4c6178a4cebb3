/*
 * Handles the silent-upgrade alarm by starting an upgrade connection through
 * MVSUpgradeConnectionService when the device is charging, or regardless of power when the alarm
 * marks two earlier failures.
 */
package com.pelvatix.mips.services.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.pelvatix.mips.services.services.MVSUpgradeConnectionService;

import unnamed.Logger;

public class MVSSilentUpgradeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.info("Silent Upgrade Alarm received.");
            // A missing extra counts as false; e.g. flag false and unplugged only logs, while flag
            // true starts the upgrade even on battery.
            boolean isFailed2Times = intent.getBooleanExtra("isFailed2Times", false);

            Logger.info("isFailed2Times : "+isFailed2Times);
            if(!isFailed2Times && !isDevicePlugged(context)){
                Logger.info("Device is not charging");
            } else{
                MVSUpgradeConnectionService.triggerUpgradeConnection(context, false);
            }
        } catch (Exception e) {
            Logger.error("Exception in MVSSilentUpgradeAlarmReceiver : " + e.getMessage());
        }
    }

    public static boolean isDevicePlugged(Context context) {
        boolean isPlugged = false;
        try {
            // A null receiver returns the sticky battery intent without registering anything; a
            // null result throws here and ends as false.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only AC, USB or wireless count as plugged; -1 from a missing extra gives false.
            isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
        } catch (Exception ignore) {
        }
        return isPlugged;
    }
}
