/*
 * Asks a server whether this device is a test device and stores the boolean answer. `start` queues
 * an explicit intent, and `onHandleIntent` does the work on the IntentService worker thread. It
 * skips the check when roaming without Wi-Fi, builds the request URL from the server base URL,
 * subscriber ID and device type, and points the APN connector at that host. It needs either Wi-Fi
 * or a connected APN before it opens the connection. An HTTP 200 body is parsed as JSON, and its
 * `testdevice` flag goes to `TestDeviceStore`. Every failure is only logged, and `finally` always
 * releases the stream and the connection.
 */
package com.pelvatix.mips.services.testdevices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.ApnConnector;
import unnamed.ConnectivityUtils;
import unnamed.Logger;
import unnamed.ServerConfig;
import unnamed.SubscriberInfo;
import unnamed.TestDeviceStore;
import unnamed.WifiState;

/**
 * The Class MVSTestDeviceService.
 */
public class MVSTestDeviceService extends IntentService
{
    /**
     * Instantiates a new MVS test device service.
     */
    public MVSTestDeviceService()
    {
        // The name passed to IntentService is used for its worker thread.
        super("MVSTestDeviceService");
    }

    /**
     * Start.
     *
     * @param context the context
     */
    public static void start(Context context)
    {
        // Explicit intent to this class, so queued requests run one after another in
        // `onHandleIntent`.
        Intent intent = new Intent(context, MVSTestDeviceService.class);
        context.startService(intent);
    }

    /**
     * On handle intent.
     *
     * @param intent the intent
     */
    @Override
    public void onHandleIntent(Intent intent)
    {
        // Declared outside the try so the finally block can release whichever of them was opened.
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        try
        {
            boolean isRoaming = ConnectivityUtils.isRoaming(this);
            // Returns early only when both conditions hold: on the home network, or when roaming
            // with Wi-Fi, the check goes ahead.
            if (isRoaming && !ConnectivityUtils.isWifiConnected(this))
            {
                Logger.debug(AppConstants.TAG, "Device is roaming and no WIFI connected");
                return;
            }

            // With base URL B, subscriber ID S and device type T the request URL is B/S/T.
            String testUrl = ServerConfig.baseUrl + "/" + SubscriberInfo.getSubscriberId(this)
                    + "/" + ConnectivityUtils.getDeviceType(this);
            Logger.debug(AppConstants.TAG, "testUrl: " + testUrl);
            URL url = new URL(testUrl);
            // The APN connector is given its type and the target host before `isApnConnected` is
            // asked below.
            ApnConnector.setApnType(5);
            ApnConnector.setHost(url.getHost());

            // Because of short-circuit evaluation, `isApnConnected` is called only when Wi-Fi
            // reports not connected.
            if (WifiState.isConnected() || ApnConnector.isApnConnected(this))
            {
                int responseCode;
                httpConn = (HttpURLConnection) url.openConnection();
                // `getResponseCode` sends the request (a GET, since no method is set) and blocks
                // until the status line arrives.
                responseCode = httpConn.getResponseCode();

                Logger.debug(AppConstants.TAG, "responseCode : " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    Logger.debug(AppConstants.TAG,"HttpURLConnection.HTTP_OK");
                    inputStream = httpConn.getInputStream();
                    // Lines are appended with no separator, so a JSON body split over several
                    // lines still parses as one string.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    Logger.debug(AppConstants.TAG, "Test device: " + sb.toString());
                    // A malformed body, or a missing or non-boolean `testdevice` key, throws here;
                    // the catch below then logs it and the stored flag stays unchanged.
                    JSONObject jObj = new JSONObject(sb.toString());

                    if (jObj.getBoolean("testdevice"))
                    {
                        Logger.info("Marked as a test device");
                        TestDeviceStore.setTestDevice(this, true);
                    }
                    else
                    {
                        Logger.info("Not a device from now on.");
                        TestDeviceStore.setTestDevice(this, false);
                    }
                    inputStream.close();
                }
                else
                {
                    Logger.debug(AppConstants.TAG, "MVSTestDeviceService connection failed.");
                }
            }
            else
            {
                Logger.debug(AppConstants.TAG, "MVS MVSTestDeviceService : Wifi Not connected, APN Failed");
            }
        }
        catch (Throwable e)
        {
            // Catching Throwable means no failure escapes the worker thread, and nothing is
            // retried.
            Logger.error(AppConstants.TAG, "Exception in MVSTestDeviceService : " + e.getMessage());
        }
        finally
        {
            // The stream and the connection each get their own try, so a failure while closing the
            // stream still lets the disconnect run.
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch (Throwable th)
            {
                Logger.error(AppConstants.TAG, "Exception in MVSTestDeviceService finally inputStream : " + th);
            }
            try
            {
                if (httpConn != null)
                {
                	httpConn.disconnect();
                }
            }
            catch (Throwable th)
            {
                Logger.error(AppConstants.TAG, "Exception in MVSTestDeviceService finally httpConn : " + th);
            }
        }
    }
}
