/*
 * Reacts to power-connected and connectivity-change broadcasts by passing the intent to
 * UnlockIntentService.route, which picks the service that runs the unlock. Any other action is
 * only logged.
 */
package com.pelvatix.mips.services.simlock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.simlock.service.UnlockIntentService;

import unnamed.Logger;

/**
 * Starts the unlock flow again when power is connected or a connectivity change is broadcast.
 */
public class RetryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Logger.log("RetryReceiver -> onReceive : " + intent.getAction());
			// Only these two actions restart the flow, and the original intent is forwarded
			// unchanged, action included.
			if (intent.ACTION_POWER_CONNECTED.equals(intent.getAction())
					|| "com.pelvatix.net.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
				UnlockIntentService.route(context, intent);
			} else {
				Logger.log("Not an valid intent action");
			}
		} catch(Throwable t) {
			Logger.error(t.getMessage());
		}
	}
}
