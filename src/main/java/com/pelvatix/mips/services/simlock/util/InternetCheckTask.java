package com.pelvatix.mips.services.simlock.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import unnamed.Logger;

/**
 * InternetCheckTask is an AsyncTask implementation for checking internet is available or not.
 * 1. If yes, the notification is cancelled and unlock is started again.
 * 2. If no, then wait for internet availability.
 *      Only after "ok" from server, we can be sure that internet is available.
 */
public class InternetCheckTask extends AsyncTask<String, Void, String> {
	/**
	 * Weak, so a pending check does not keep the receiver's context alive.
	 */
	private final WeakReference<Context> contextRef;
	private final ConnectivityReceiver receiver;
	private final BroadcastReceiver.PendingResult pendingResult;

	public InternetCheckTask(ConnectivityReceiver receiver, BroadcastReceiver.PendingResult pendingResult, WeakReference<Context> contextRef) {
		this.receiver = receiver;
		this.pendingResult = pendingResult;
		this.contextRef = contextRef;
	}

	@Override
	public String doInBackground(String... params) {
		// Runs the network request off the main thread, then releases the goAsync result so the
		// broadcast can complete.
		String isAvailable = receiver.isInternetAvailable();
		pendingResult.finish();
		return isAvailable;
	}

	@Override
	public void onPostExecute(String status) {
		handleResult(status);
    }

	public void handleResult(String status) {
		// Only the exact server reply "ok" triggers a retry; an empty result means no internet, so
		// keep waiting.
		if (status.equalsIgnoreCase("ok")) {
			Logger.log("Internet Available. Start unlock again");
			// Cancels the notification first, which also unregisters this receiver, then starts
			// the unlock again.
			NotificationService.cancelFromService(receiver.service, contextRef.get());
			NotificationService.retryUnlockFor(receiver.service, contextRef.get());
		} else {
			Logger.log("Still no internet.wait");
		}
	}
}
