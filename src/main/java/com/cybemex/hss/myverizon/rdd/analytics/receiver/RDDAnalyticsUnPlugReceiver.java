/*
 * On unplug from the charger, stores the battery level and the unplug time in RddPreferences.
 * Unlike the plug-in receiver, it starts no service. After the device/SIM check, the level is
 * saved first and then the time taken at entry.
 */
package com.cybemex.hss.myverizon.rdd.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.DeviceInfoUtils;
import unnamed.RddPreferences;
import unnamed.Log2;

/**
 * Broadcast Receiver for Device Disconnected from Charger action.
 */
public class RDDAnalyticsUnPlugReceiver extends BroadcastReceiver {

	@Override public void onReceive(Context context, Intent intent) {
		try {
			Log2.info("$k - RDDAnalyticsUnPlugReceiver onReceive() enter!");
			if (!DeviceInfoUtils.isVerizonDeviceOrSim(context)) {
				Log2.info("Not a verizon device or sim. Just return");
				return;
			}

			long currenttime = System.currentTimeMillis();

			// Save the current battery level
			Intent bis = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// The sticky ACTION_BATTERY_CHANGED intent comes from registering a null receiver. If
			// it is null no level is saved, but the unplug time still is. A missing level extra
			// saves -1.
			if (bis != null){
				int level = bis.getIntExtra("level", -1);
				RddPreferences.saveBatteryLevelOnUnplug(context, level);
			}

			// This is the time read before the battery query, and it is also logged in raw and
			// formatted form.
			RddPreferences.saveUnplugTime(context, currenttime);
			Log2.info("Unplug time saved : " + currenttime+" "+DeviceInfoUtils.formatTime(currenttime));

			Log2.info("RDDAnalyticsUnPlugReceiver onReceive() exit!");
		} catch (Exception e) {
			Log2.error("Exception in RDDAnalyticsUnPlugReceiver : " + e.getMessage());
		}
	}
}
