/*
 * Handles the broadcast from the 30-minute alarm that ProactivePluginReceiver schedules, and moves
 * the data processing onto a background service. If the app is exempt from doze mode, it starts
 * ProactiveDataProcessIntentService directly. Otherwise it enqueues
 * ProactiveDataProcessJobIntentService. Any exception is logged and dropped, so onReceive never
 * throws.
 */
package com.cybemex.hss.myverizon.rdd.proactive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.DeviceInfoUtils;
import unnamed.ProactiveUploader;
import unnamed.Log2;

public class ProactiveAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log2.log(ProactiveUploader.logTag, "triggered ProactiveAlarmReceiver onReceive"); 
		try {
			if (DeviceInfoUtils.isDozeWhitelisted(context)) {
				Log2.log(ProactiveUploader.logTag, "MVS is whitelisted for dozemode, starting ProactiveDataProcessIntentService");
				context.startService(new Intent(context, ProactiveDataProcessIntentService.class));
				
			} else {
				Log2.log(ProactiveUploader.logTag, "MVS is NOT whitelisted for dozemode, starting ProactiveDataProcessJobIntentService");
				// Only this path forwards the alarm's own intent, so processData receives it. The
				// direct-service path above sends a new intent with no extras. Job id 13970
				// differs from the ids in the other enqueue calls (13980, 13990, 13991).
				BaseJobIntentService.enqueueWork(context, ProactiveDataProcessJobIntentService.class, 13970, intent);	
			}
		} catch (Throwable t) {
			Log2.log(ProactiveUploader.logTag, "Exception in ProactiveAlarmReceiver onReceive: " + t.getMessage());
		}
	}

}
