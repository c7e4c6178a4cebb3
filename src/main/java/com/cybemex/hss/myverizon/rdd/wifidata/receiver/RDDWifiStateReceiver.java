/*
 * Reacts to a connectivity-change broadcast by reading the Wi-Fi network state. Events are dropped
 * when location collection is off, the device is a feature phone, the device check fails, the
 * collection status is not 0, or the MVM app is installed. A connected or disconnected state that
 * is not a repeat within 1000 ms is stored in WifiDataPrefs. If a thread is waiting on
 * WifiLocationGate.waitLock, it is woken with useCurrentLocation and lastState set. Finally an
 * intent carrying the network info and the state as "trigger" is passed to
 * WifiLocationGate.dispatchStateIntent for WifiDataStateService.
 */
package com.cybemex.hss.myverizon.rdd.wifidata.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import com.cybemex.hss.myverizon.rdd.wifidata.service.wifistate.WifiDataStateService;

import unnamed.ConnectivityUtils;
import unnamed.DeviceInfoUtils;
import unnamed.FeatureFlags;
import unnamed.Log2;
import unnamed.WifiDataPrefs;
import unnamed.WifiLocationGate;

public class RDDWifiStateReceiver extends BroadcastReceiver {
	/**
	 * Set only on the connected path, just before the SSID and BSSID are read.
	 */
	public WifiManager wifiManager;
	/**
	 * Holds "CONNECTED" or "DISCONNECTED" for the event being handled; it is rewritten on each
	 * event that passes the state filter.
	 */
	public String connectionState;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log2.info("Entered RDDWifiStateReceiver");
		// This check runs before the action is read, so for any broadcast action a "disabled" mode
		// (compared ignoring case) or a feature phone triggers handleLocationDisabled and ends
		// handling.
		if ("disabled".equalsIgnoreCase(FeatureFlags.getLocationCollectionMode(context))
				|| ConnectivityUtils.isFeaturePhone(context)) {
			DeviceInfoUtils.handleLocationDisabled(context);
			Log2.info("Location collection is disabled or device is featurephone. Returning... ");
			return;
		}
		String action = intent.getAction();
		Log2.debug("RDD_WifiData", "action: " + action);
		if (!DeviceInfoUtils.isVerizonDevice(context)) {
			Log2.debug("RDD_WifiData", "Not a verizon device or sim. Just return");
			return;
		}

		// Any status other than 0 means collection is off.
		if (WifiDataPrefs.getCollectionStatus(context) != 0) {
			Log2.debug("RDD_WifiData", "Wifi Collection is disabled");
			return;
		}

		// Only this action is handled; any other action reaching this point does nothing more.
		if ("com.pelvatix.net.CONNECTIVITY_CHANGE".equals(action)) {
			// Captured once so that the duplicate window and the stored time use the same instant.
			long mCurrent = System.currentTimeMillis();
			Log2.debug("RDD_WifiData", "RDDWifiStateReceiver ENTER " + mCurrent);

			// When MVM is present the RDD components are disabled and the event is not handled; a
			// failed disable is not retried here.
			if (DeviceInfoUtils.isMvmInstalled(context)) {
				Log2.debug("RDD_WifiData", "App is MVM. Disabling RDD Receivers in MyVerizon");
				boolean disableRddComponents = DeviceInfoUtils.disableRddComponents(context);
				if (disableRddComponents) {
					Log2.debug("RDD_WifiData", "Disabling RDD components in MVM is successful.");
				}
				Log2.debug("RDD_WifiData", "Donot handle.. Just return.");
				return;
			}
			NetworkInfo aNetworkInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			State currState = null;

			// With no Wi-Fi network info, currState stays null and the event is dropped by the next
			// check.
			if (aNetworkInfo != null) {
				Log2.debug("RDD_WifiData", " NetworkInfo aNetworkInfo : " + aNetworkInfo.getExtraInfo()
						+ " : " + aNetworkInfo.isAvailable() + " : " + aNetworkInfo.getState() + " : "
						+ aNetworkInfo.toString());
				currState = aNetworkInfo.getState();
			} else {
				Log2.debug("RDD_WifiData", " NetworkInfo aNetworkInfo : null");

			}

			// ignore all events except connected and disconnected
			if (currState != State.CONNECTED && currState != State.DISCONNECTED) {
				Log2.debug("RDD_WifiData", "State is " + currState + " ignore it");
				return;
			}

			Log2.debug("RDD_WifiData", "State is " + currState);

			if (currState == State.CONNECTED) {
				connectionState = "CONNECTED";
			} else if (currState == State.DISCONNECTED) {
				connectionState = "DISCONNECTED";
			} else {
				connectionState = "UNKNOWN";
			}

			// ignore a repeated event of the same state within 1000 ms
			String lastConnectionState = WifiDataPrefs.getLastConnectionState(context);
			// A null stored state never matches, so the first event passes. Example: stored
			// CONNECTED at 5000 and a new CONNECTED at 5600 gives 600 < 1000, so the event is
			// ignored, but the stored time moves to 5600. Repeats that keep arriving under 1000 ms
			// apart therefore stay suppressed.
			if (connectionState.equalsIgnoreCase(lastConnectionState)
					&& ((mCurrent - WifiDataPrefs.getLastConnectionTime(context)) < 1000)) {
				Log2.debug("RDD_WifiData", "Same event within 1000 ms ignore it ");
				WifiDataPrefs.setLastConnectionTime(context, mCurrent);
				return;
			}

			WifiDataPrefs.setLastConnectionTime(context, mCurrent);
			WifiDataPrefs.setLastConnectionState(context, connectionState);
			Log2.debug("RDD_WifiData", "Start RDDWifiDataStateService");
			Intent mServiceWifiDataService = new Intent(context, WifiDataStateService.class);
			// NetworkInfo is Parcelable, so it can travel as an extra; it is the same object whose
			// state was checked above.
			mServiceWifiDataService.putExtra("networkinfo", aNetworkInfo);

			mServiceWifiDataService.putExtra("trigger", connectionState);

			try {
				if ("CONNECTED".equalsIgnoreCase(connectionState)) {
					Log2.debug("RDD_WifiData", "Wifi State CONNECTED: Lets see if We have to notify");
					// The monitor must be held for notify(); without the synchronized block,
					// notify would throw IllegalMonitorStateException.
					if (WifiLocationGate.waitLock != null) {
						Log2.debug("RDD_WifiData", "Wifi State CONNECTED: WaitObject Not Null");
						synchronized (WifiLocationGate.waitLock) {
							Log2.debug("RDD_WifiData",
									"Wifi State Connected: WaitObject Not Null - Notify Accordingly");
							try {
								wifiManager = (WifiManager) context
										.getSystemService(Context.WIFI_SERVICE);
								String ssid = wifiManager.getConnectionInfo().getSSID();
								String bssid = wifiManager.getConnectionInfo().getBSSID();
								String lastssid = WifiDataPrefs.getLastSsid(context);
								String lastbssid = WifiDataPrefs.getLastBssid(context);
								// Outcome when the last SSID is "A" with BSSID x: now "A"/y gives
								// false; now "B"/z gives false, because both differ. Now "B"/x
								// gives true, because only one differs. A null current SSID or
								// BSSID, or a missing stored pair, also gives true.
								if (ssid != null && bssid != null) {
									if (ssid.equals(lastssid) && !bssid.equals(lastbssid)) {
										Log2.debug("RDD_WifiData",
												"Got a connect event different BSSID so going with old location");
										WifiLocationGate.useCurrentLocation = false;
									} else if (lastssid != null && lastbssid != null) {
										// check whether both the current ssid and
										// bssid differ from the last ones
										if (!ssid.equals(WifiDataPrefs.getLastSsid(context))
												&& !bssid.equals(WifiDataPrefs.getLastBssid(context))) {
											Log2.debug("RDD_WifiData",
													"Different SSID, Different BSSID, so going with old location");
											WifiLocationGate.useCurrentLocation = false;
										} else {
											Log2.debug("RDD_WifiData",
													"Got connect event with Same SSID and same BSSID , updating location");
											WifiLocationGate.useCurrentLocation = true;
										}
									} else {
										Log2.debug("RDD_WifiData",
												"Got connect event with Same SSID and same BSSID , updating location");
										WifiLocationGate.useCurrentLocation = true;
									}
								} else {
									Log2.debug("RDD_WifiData",
											"Got connect event with Same SSID and same BSSID , updating location");
									WifiLocationGate.useCurrentLocation = true;
								}

								WifiLocationGate.lastState = "CONNECTED";
							} catch (Throwable e) {
								Log2.debug("RDD_WifiData",
										"Got exception in connected case ,so going with old location");
								WifiLocationGate.useCurrentLocation = false;
								Log2.logException(e);
							}
							// Wakes a single thread waiting on the lock after the flags are set,
							// so the waiter sees the updated values.
							WifiLocationGate.waitLock.notify();
						}
					}
				} else if ("DISCONNECTED".equalsIgnoreCase(connectionState)) {
					Log2.debug("RDD_WifiData",
							"Wifi State DISCONNECTED: Lets see if We have to notify");
					if (WifiLocationGate.waitLock != null) {
						Log2.debug("RDD_WifiData",
								"Wifi State DISCONNECTED:WaitObject Not Null");
						synchronized (WifiLocationGate.waitLock) {
							Log2.debug("RDD_WifiData",
									"Wifi State DISCONNECTED:WaitObject Not Null - Notify Accordingly");
							// A disconnect always means the current location is not used.
							WifiLocationGate.useCurrentLocation = false;
							WifiLocationGate.lastState = "DISCONNECTED";
							WifiLocationGate.waitLock.notify();
						}
					}
				}
			} catch (final Throwable t) {
				// Report any issue related to wait and notify occurred here.
				Log2.logException(t);
			}
			// Runs whether or not a waiter existed, once per event that passed every filter.
			WifiLocationGate.dispatchStateIntent(context, mServiceWifiDataService);
			Log2.debug("RDD_WifiData", "RDDWifiStateReceiver EXIT");
		}
	}

}
