/*
 * Sends one JSON POST to the terms-and-conditions server on a background thread and hands the
 * reply to a callback. doInBackground picks a network route, stamps attempt dates for settings
 * calls, posts the body and reads the reply only on HTTP 200. Any other status, a missing route or
 * an exception yields null. onPostExecute then passes the result and the constructor's returnValue
 * to the listener.
 */
package com.pelvatix.mips.tandc.request;

import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;

import com.pelvatix.mips.tandc.utils.SUWLog;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import unnamed.ApnChecker;
import unnamed.ApnConnector;
import unnamed.NetworkProvider;

public class TandCServerRequest extends AsyncTask<String, Integer, String> {

	private Context mContext;
	private static final String TAG = "TandCServerRequest";
	private IServerResponse serverResponse;
	/**
	 * Passed back unchanged alongside every response.
	 */
	private String returnValue;

	public interface IServerResponse {
		void onServerResponse(String response, String returnValue);
		void onServerCancel();
	}

	public TandCServerRequest(Context context, IServerResponse serverResponse,String returnValue) {
		this.mContext = context;
		this.serverResponse = serverResponse;
		this.returnValue = returnValue;
	}

	/**
	 * params[0] is the sub-service name appended to the base address and params[1] is the JSON
	 * body or null. Fewer than two params throw inside the try, and the catch turns that into a
	 * null result.
	 */
	@Override
	public String doInBackground(String... params) {
		StringBuilder result = null;
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		OutputStreamWriter payloadWriter = null;
		
		
		try {
			// create connection
			String urlStr = SetupWizardTandCConstants.TERMS_AND_CONDITIONS_URL + params[0];

			SUWLog.d("TERMSANDCONDITIONS_URL : " + urlStr);

			SUWLog.d("Request body: " + params[1]);
			URL url = new URL(urlStr);
            boolean isLowerEnv = SetupWizardTandCConstants.isLowerEnv();

			// Lower environments and devices without the app APN take the legacy route. Outside
			// lower environments this route opens only if the APN connects; lower environments
			// open directly.
			if (isLowerEnv || !ApnChecker.isAppApnAvailable(mContext)) {
				SUWLog.d("Using old APP APN. ");
				ApnConnector.setRequestType(5);
				ApnConnector.setHost(url.getHost());
				if (isLowerEnv || ApnConnector.isApnConnected(mContext)) {
					SUWLog.d("APP APN started. Open url connection ");
					connection = (HttpsURLConnection) url.openConnection();
				} else {
					connection = null;
					SUWLog.e("APN Failed");
				}
			} else {
				SUWLog.d("Using new APP APN. ");
				// Otherwise the connection is bound to the returned network; a null network leaves
				// the connection null, and the call returns null.
				Network network = NetworkProvider.getNetwork(mContext);
				if (network != null) {
					SUWLog.d("network.hashCode() = " + network.hashCode());
					SUWLog.d("APP APN started. Open url connection ");
					connection = (HttpsURLConnection) network.openConnection(url);
				} else {
					connection = null;
					SUWLog.d("APP APN Failed. network object is null.");
				}
			}
			
			if (connection != null) {

				// Dates are stamped once a connection exists but before anything is sent, so they
				// record attempts, not successes.
				if (SetupWizardTandCConstants.UPDATE_SETTINGS_API.equalsIgnoreCase(params[0])) {
					SUWLog.d("SUW setting lastupdatesettingsattempteddate");
					TandCNetworkUtils.setLastUpdateSettingsAttemptedDate(mContext);
				} else if (SetupWizardTandCConstants.GET_SETTINGS_API.equals(params[0])) {
					SUWLog.d("SUW setting lastgetsettingsattempteddate");
					TandCNetworkUtils.setLastGetSettingsAttemptedDate(mContext);
				}
				connection.setDoInput(true);
				connection.setConnectTimeout(SetupWizardTandCConstants.RESPONSE_TIMEOUT);
				connection.setReadTimeout(SetupWizardTandCConstants.RESPONSE_TIMEOUT);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				
				// With a null body, the POST goes out without an output stream being opened.
				if (params[1] != null) {
					connection.setDoOutput(true);
					payloadWriter = new OutputStreamWriter(connection.getOutputStream());
					payloadWriter.write(params[1]);
					payloadWriter.flush();
				}
				
				int responseCode = connection.getResponseCode();
				SUWLog.d("responseCode: " + responseCode);
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					SUWLog.d("Got the response, Please dont look further");
					result = new StringBuilder();
					reader = new BufferedReader(new InputStreamReader(
							connection.getInputStream(), "utf-8"));
					String line = null;
					while ((line = reader.readLine()) != null) {
						// readLine strips line endings and each line gets "\n" back, so a reply
						// "a\r\nb" becomes "a\nb\n".
						result.append(line + "\n");
					}
				} else {
					SUWLog.d("Error response code: " +responseCode);
					result = null;
				}
			}
		} catch (Exception e) {
			SUWLog.e("Exception in server call : " + e.getMessage());
			result = null;
		} finally {
			// Each close has its own try, so one failing close does not skip the others.
			if(reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					SUWLog.e(e.getMessage());
				}
			}
			if(payloadWriter != null) {
				try {
					payloadWriter.close();
				} catch (Exception e) {
					SUWLog.e(e.getMessage());
				}
			}
			if(connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					SUWLog.e(e.getMessage());
				}
			}
		}
		
		SUWLog.d("Response is: " + ((result == null)? null : result.toString()));
		return (result == null)? null : result.toString();
	}

	@Override
	public void onPostExecute(String result) {
		// Runs on the UI thread. The listener receives null for any failure and has to handle it.
		if (serverResponse != null) {
			serverResponse.onServerResponse(result, returnValue);
		}
	}

}
