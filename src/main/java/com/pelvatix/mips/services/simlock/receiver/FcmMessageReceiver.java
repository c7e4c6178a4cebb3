package com.pelvatix.mips.services.simlock.receiver;

import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

/**
 * Receives FCM message broadcasts and hands them on to UnlockReceiver.
 */
public class FcmMessageReceiver extends UnlockReceiver {

	/**
	 * The device-blocked check and intent routing run in UnlockReceiver; this override only adds a
	 * log line before delegating.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("FcmMessageReceiver -> onReceive : " + intent.getAction());
		super.onReceive(context, intent);
	}
}
