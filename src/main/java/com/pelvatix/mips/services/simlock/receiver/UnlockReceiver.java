/*
 * Forwards incoming broadcasts to UnlockIntentService.route unless DeviceInfoProvider reports the
 * device as blocked, in which case the intent is silently dropped. Before routing, every extra is
 * logged.
 */
package com.pelvatix.mips.services.simlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.pelvatix.mips.services.simlock.service.UnlockIntentService;

import unnamed.DeviceInfoProvider;
import unnamed.Logger;

/**
 * Logs the received intent's extras and hands the intent to UnlockIntentService.
 */
public class UnlockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if(!DeviceInfoProvider.isDeviceBlocked(context)) {
				Logger.log("UnlockReceiver -> onReceive : " + intent.getAction());
				// Logging sits in its own try, so a failure while printing extras, such as an
				// extra whose value is null, still lets the intent be routed.
				try {
					printIntentExtras(intent);
				} catch (Throwable t) {
					Logger.error(t.getMessage());
				}
				UnlockIntentService.route(context, intent);
			}
		} catch(Throwable t) {
			Logger.error(t.getMessage());
		}
	}

	private void printIntentExtras(Intent intent) {
		BaseBundle bundle = intent.getExtras();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				Logger.log(String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
			}
		}
	}
}
