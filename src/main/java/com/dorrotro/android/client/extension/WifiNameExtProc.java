/*
 * Adds the SSID of the connected Wi-Fi network to the outgoing extensions when configuration,
 * server request, permissions and location settings all allow it. start() resets ssidPending,
 * decides from the configured mode and the incoming "dorrotro.wifi.ssid" extension whether to
 * send, and checks ACCESS_WIFI_STATE and ACCESS_FINE_LOCATION. It may launch HelperActivity
 * through the ActivityProxy and requires the GPS provider to be on before fetching the
 * WifiManager. finish() reads the SSID only while ssidPending is still true and Wi-Fi is
 * connected, so start() must run first on the same instance.
 */
package com.dorrotro.android.client.extension;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.HelperActivity;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

import androidx.core.content.ContextCompat;

/**
 * Adds the connected Wi-Fi SSID as the "dorrotro.wifi.ssid" extension when the config mode and
 * runtime permissions allow it.
 */
public class WifiNameExtProc implements IExtensionProcessor {

    private static final String TAG = "WifiNameExtProc";
    public final Context context;
    /**
     * Assigned only at the end of start(), after every check has passed; finish() uses it, so it
     * relies on a start() that left ssidPending true.
     */
    public WifiManager wifiManager;
    /**
     * True when start() decided the SSID should be sent and every check passed; finish() clears it
     * after adding the extension.
     */
    public boolean ssidPending;
    /**
     * Static, so only one instance at a time launches the permission helper activity; the lock is
     * released in finally even when the launch throws.
     */
    public static final Semaphore permissionLock = new Semaphore(1);

    public WifiNameExtProc(Context context) {
        // Holding the application context means an Activity passed in is not retained by this
        // object.
        this.context = context.getApplicationContext();
    }

    @Override
    public void finish(IExtensionList outgoingExtensions, HashMap<ExtProcParamKey,
            String> params) {

        if (ssidPending) {
            ConnectivityManager connManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                return;
            }
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // When Wi-Fi is not connected, nothing is added and ssidPending stays true until the
            // next start() resets it.
            if (wifi != null && wifi.isConnected()) {

                // Sent exactly as WifiManager returns it.
                final String ssid = wifiManager.getConnectionInfo().getSSID();
                outgoingExtensions.addExtension("dorrotro.wifi.ssid", ssid, false);
                ssidPending = false;
            }
        }
    }

    @Override
    public void start(IExtensionList incomingExtensions, HashMap<ExtProcParamKey, String> params,
                      ActivityProxy activityProxy) {

        ssidPending = false;

        // Any incoming entry with this id counts as a server request; its data is not read.
        boolean isRequired = incomingExtensions.getExtension("dorrotro.wifi.ssid") != null;

        final String operationType = params.get(ExtProcParamKey.EXT_OP_TYPE);
        ExtensionMode mode = ExtensionConfigHelper.getConfigExtensionMode(context,
                AppSDKConfig.Key.sendWifiSSID.name(), operationType);

        boolean isSSIDAllowed = true;

        // always sets ssidPending and leaves the permission checks below to decide; silently
        // proceeds only when both permissions are already granted; requested proceeds only on a
        // server request; never and any other mode leave ssidPending false.
        switch (mode)
        {
            case always:
                ssidPending = true;
                break;
            case silently:
                isSSIDAllowed =
                        ContextCompat.checkSelfPermission(context,
                                Manifest.permission.ACCESS_WIFI_STATE)==
                                PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.ACCESS_FINE_LOCATION) ==
                                        PackageManager.PERMISSION_GRANTED;
                if (isSSIDAllowed) {
                    ssidPending = true;
                }
                break;
            case requested:
                if(isRequired) {
                    ssidPending = true;
                }
                break;
        }

        if (!ssidPending) {
            return;
        }

        // The server's entry is consumed only once sending is decided; otherwise it stays in the
        // incoming list.
        if (isRequired) {
            incomingExtensions.removeExtension("dorrotro.wifi.ssid");
        }

        // Don't send the SSID if required and missing permissions
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_WIFI_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            Logger.w(TAG, "Missing wifi state permission");
            ssidPending = false;
            return;
        }

        // A missing location permission is the one case that shows a prompt; silently mode never
        // reaches it, because that mode already required both grants.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request permission
            try {
                // Blocks until no other launch holds the lock; an interrupt here surfaces as
                // IllegalStateException.
                permissionLock.acquire();

                // Need to check context
                if (!activityProxy.hasActivity()) {
                    // The exception propagates out of start() after the lock is released in
                    // finally.
                    throw new IllegalArgumentException("Caller Activity is required for showing " +
                                                               "request permission dialog");
                }

                final Intent intent = activityProxy
                        .createIntent(HelperActivity.class);
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // The helper activity is started with no callback, and the permission is checked
                // again right after.
                activityProxy.startActivityForResult(intent, null);
            } catch (InterruptedException e) {
                throw new IllegalStateException("Problem during wait", e);
            } finally {
                permissionLock.release();
            }
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Permission was checked in first time,
                // now it is denied, give up.
                Logger.w(TAG, "Missing location permission, User has disabled " +
                        "location visibility");
                ssidPending = false;
                return;
            }
        }

        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        // The code also requires the GPS provider to be enabled, and treats a missing
        // LocationManager the same as a disabled provider.
        if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Logger.w(TAG, "Location is disabled.");
            ssidPending = false;
            return;
        }

        wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
