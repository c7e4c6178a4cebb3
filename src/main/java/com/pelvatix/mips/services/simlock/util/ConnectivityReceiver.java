/*
 * On each connectivity broadcast, checks whether the device can actually reach the server, so that
 * a waiting unlock can resume. onReceive does only a local network check. When a network is
 * connected, it hands the remote check to InternetCheckTask, which calls isInternetAvailable off
 * the main thread. On "ok", the task uses the NotificationService held here to cancel the
 * notification and restart the unlock.
 */
package com.pelvatix.mips.services.simlock.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.Logger;
import unnamed.UnlockConstants;

/**
 * This class will receive connectivity intents triggered when the Wi-Fi or mobile data connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	/**
	 * Owning service, which registers this receiver; InternetCheckTask reads it to cancel the
	 * notification and retry.
	 */
	final NotificationService service;

	public ConnectivityReceiver(NotificationService service) {
		super();
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only a weak reference is handed to the background task, so the task does not keep the
		// receiving context alive.
		WeakReference<Context> contextRef = new WeakReference<>(context);
		try {
			Logger.log("Connectivity Change event happened.");
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			if (isConnected) {
				Logger.log("Active network is connected. Check whether internet is available.");
				// goAsync keeps the broadcast open while the network call runs; InternetCheckTask
				// calls finish on it once the check returns.
				BroadcastReceiver.PendingResult result = goAsync();
				InternetCheckTask internetCheckTask = new InternetCheckTask(ConnectivityReceiver.this, result, contextRef);
				internetCheckTask.execute();
			} else {
				Logger.log("No Internet. Wait.");
			}
		} catch (Throwable t) {
			Logger.error("networkChangeReceiver onReceive -> error : " + t.getMessage());
		}
	}

	/**
	 * Returns "ok" only when the server answers HTTP 200 with a JSON body whose status is ok, in
	 * any letter case. Any other code, parse error or exception yields an empty string, never
	 * null.
	 */
	public String isInternetAvailable() {
		BufferedReader inputReader = null;
		StringBuilder response;
		String res = "";
		HttpURLConnection httpURLConnection = null;
		
		try {
			Logger.log("Check internet availability.");
			URL url = new URL(UnlockConstants.INTERNET_CHECK_URL);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			httpURLConnection.setRequestProperty("Accept", "application/json");
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setReadTimeout(5000);
			httpURLConnection.setConnectTimeout(5000);
			int statusCode = httpURLConnection.getResponseCode();
			Logger.log("Response code : " + statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				inputReader = new BufferedReader( new InputStreamReader( httpURLConnection.getInputStream()));
				response = new StringBuilder();
				// Only the first line of the body is read, so the JSON must arrive on one line.
				String line = inputReader.readLine();
				if (line != null) {
					response.append(line);
				}
				inputReader.close();
				String resp = response.toString();
				Logger.log("Response from server (isInternetAvailable) : " + resp);
				JSONObject jsonObject = new JSONObject(resp);
				String status =jsonObject.getString("status");
				if (status.equalsIgnoreCase("ok")) {
					res = "ok";
				}
			} else {
				Logger.log("Response code is not HTTP_OK, Cant connect to server.");
			}
		} catch(Throwable t) {
			Logger.error("Exception isInternetAvailable : " + t.getMessage());
		} finally {
			// Closes again here to cover the path where reading threw before the close above.
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch(Throwable t) {	
				}
			}
			if (httpURLConnection != null) {
				try {
					httpURLConnection.disconnect();
				} catch(Throwable t) {
				}
			}
		}
		return res;
	}
}
