/*
 * Runs on each no-signal alarm and uses flags kept in PrefStore to pick one follow-up check. It
 * may start the HD-calling signal listener, the Wi-Fi connected check, or the LTE signal listener,
 * or it may reschedule the alarm through WifiCallingSettings. A VoLTE alert flag takes priority
 * over a VoWiFi alert flag, and both take priority over the no-signal path. That path needs two
 * alarms: the first sees no network and sets PREF_KEY_RECHECK_CONNECTIVITY, and the second
 * confirms it. The flags and the stored notification type and reason are shared with the listener
 * and check services, which set and clear them.
 */
package com.pelvatix.mips.services.self.wificalling.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pelvatix.mips.services.self.wificalling.service.SELFHDCallingPhoneSignalListener;
import com.pelvatix.mips.services.self.wificalling.service.SELFWifiCallingIsWifiConnectedCheckService;
import com.pelvatix.mips.services.self.wificalling.service.SELFWifiCallingPhoneSignalListener;

import unnamed.AppLogger;
import unnamed.PrefStore;
import unnamed.ConnectivityUtils;
import unnamed.WifiCallingSettings;

/**
 * Receiver to handle alarm and send notification out
 */
public class SELFWifiCallingNoSignalAlarmReceiver extends BroadcastReceiver {


	/**
	 * Prefix for every log line written by this receiver.
	 */
	public static String logTag = "SELFWifiCallingNoSignalAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Only this one action is handled; a null intent or any other action falls through and
			// does nothing.
			if (intent != null && intent.getAction() != null && intent.getAction().equals("com.pelvatix.mips.services.self.wificalling.nosignal.alarm")) {
				// A blocked service returns before any logging or preference change.
				if(ConnectivityUtils.isServiceBlocked(context)){
					return;
				}
				// Once monitoring should stop, it is stopped and this alarm ends without
				// rescheduling.
				if (WifiCallingSettings.shouldStopMonitoring(context.getApplicationContext())) {
					WifiCallingSettings.stopMonitoring(context.getApplicationContext());
					return;
				}
				String action = intent.getAction();
				AppLogger.log(logTag + " onReceive action " + action,true);
				// state 1 means Wi-Fi calling is denied
				if (WifiCallingSettings.isFeatureEnabled(context.getApplicationContext()) && WifiCallingSettings.isDeviceSupported(context) && WifiCallingSettings.getWsmState(context) != 1) {
					// During an active call no signal check runs; the alarm is rescheduled
					// instead.
					if(WifiCallingSettings.isInCall(context)){
						// recurring
						WifiCallingSettings.scheduleAlarm(context.getApplicationContext(), 2);
						return;
					}
					// Read once and reused by both VoLTE branches below as the time the last VoLTE
					// notification was shown.
					long volteNotificationTime = PrefStore.getLong(context.getApplicationContext(), "PREF_KEY_VOLTE_NOT_SHOWN_TIME");
					boolean volteAlertDetected = PrefStore.getBoolean(context.getApplicationContext(),"PREF_KEY_VOLTE_ALERT_DETECTED");
					AppLogger.log(logTag + " onReceive volteAlertDetected " + volteAlertDetected,true);
					// While a VoLTE alert is pending, the VoWiFi and connectivity checks below are
					// skipped for this alarm.
					if(volteAlertDetected){
						if(WifiCallingSettings.isVolteEnabled(context.getApplicationContext())){
							// 86400000 ms is 24 hours; if the last notification was at T, an alarm
							// at T+23h reschedules and one at T+25h starts the listener.
							if(volteNotificationTime < (System.currentTimeMillis() - 86400000L)) {
								//checking for phone signal
								SELFHDCallingPhoneSignalListener.startSignalListener(context.getApplicationContext());
							} //checking only once daily
							else {
								AppLogger.log(logTag + "  volteNotificationTime " + volteNotificationTime, true);
								WifiCallingSettings.scheduleAlarm(context.getApplicationContext(), 2);
							}
						} //end checking for volte enable
						else{
							// With VoLTE off, clearing the flag lets later alarms reach the VoWiFi
							// and connectivity checks.
							PrefStore.putBoolean(context.getApplicationContext(), "PREF_KEY_VOLTE_ALERT_DETECTED",false);
						}
						return;
					}
					boolean voWifiAlertDetected = PrefStore.getBoolean(context.getApplicationContext(),"PREF_KEY_VOWIFI_ALERT_DETECTED");
					AppLogger.log(logTag + " onReceive voWiFiAlertDetected " + voWifiAlertDetected,true);
					// A pending VoWiFi alert is shown only when VoLTE is off and Wi-Fi calling is
					// on; the check service reads the stored type and reason.
					if(voWifiAlertDetected){
						if(!WifiCallingSettings.isVolteEnabled(context.getApplicationContext()) && WifiCallingSettings.isWifiCallingEnabled(context.getApplicationContext())) {
							//detecting if device is already connected to wifi
							SELFWifiCallingIsWifiConnectedCheckService.startWifiConnectedCheck(context.getApplicationContext());
						}
						else {
							// Otherwise the alarm is rescheduled and the alert, type and reason
							// are wiped, so a stale reason is not shown later.
							AppLogger.log(logTag + "  volteNotificationTime " + volteNotificationTime, true);
							WifiCallingSettings.scheduleAlarm(context.getApplicationContext(), 2);
							PrefStore.putBoolean(context.getApplicationContext(), "PREF_KEY_VOWIFI_ALERT_DETECTED",false);
							PrefStore.putString(context.getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE","");
							PrefStore.putString(context.getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON","");
						}
						return;
					}//end of if voWifiAlertDetected
					// The remaining no-signal logic runs only while Wi-Fi calling is enabled.
					if (WifiCallingSettings.isWifiCallingEnabled(context.getApplicationContext())) {
						TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						int networkType = tm.getNetworkType();
						// Two-pass check: the first alarm that sees no network sets this flag, and
						// the next alarm treats a second unknown network type as confirmed.
						boolean isRecheckConnectivity = PrefStore.getBoolean(context.getApplicationContext(), "PREF_KEY_RECHECK_CONNECTIVITY");
						// If there is no LTE signal either, show notification.
						if (isRecheckConnectivity) {
							AppLogger.log(logTag + " onReceive networkSubType " + networkType,true);
							// NETWORK_TYPE_UNKNOWN is treated as no cellular service.
							if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
								if(WifiCallingSettings.isVolteEnabled(context.getApplicationContext())) {
									if(volteNotificationTime < (System.currentTimeMillis() - 86400000L)) {
										PrefStore.putString(context.getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_TYPE","NO_SIGNAL");
										PrefStore.putString(context.getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_REASON", "NO_SIGNAL");
										SELFHDCallingPhoneSignalListener.startSignalListener(context.getApplicationContext());
									} //checking only once daily
									else {
										// Still inside the 24-hour window, so the alarm is
										// rescheduled instead of showing again.
										AppLogger.log(logTag + "  volteNotificationTime " + volteNotificationTime, true);
										WifiCallingSettings.scheduleAlarm(context.getApplicationContext(), 2);
									}
								} else {
									// Still there is no signal in LTE as well.
									// Show notification for NO SIGNAL
									PrefStore.putString(context.getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_TYPE","NO_SIGNAL");
									// NO_SIGNAL is stored as type and reason for the Wi-Fi check
									// service to show.
									PrefStore.putString(context.getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_REASON", "NO_SIGNAL");
									//detecting if device is already connected to wifi
									SELFWifiCallingIsWifiConnectedCheckService.startWifiConnectedCheck(context.getApplicationContext());
								}
							} else {
								//check for lte signal
								SELFWifiCallingPhoneSignalListener.startWifiCallingPhoneSignalListener(context.getApplicationContext());
							}
						}
						//send notification
						else {
							AppLogger.log(logTag + " onReceive networkSubType " + networkType,true);
							// On the first pass an unknown type only arms the recheck; a known
							// type goes straight to the LTE signal listener.
							if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
								AppLogger.log(logTag + " Showing Notification for no signal",true);
								// No signal show notification
								PrefStore.putBoolean(context.getApplicationContext(), "PREF_KEY_RECHECK_CONNECTIVITY",true);
								// no signal
								WifiCallingSettings.scheduleAlarm(context.getApplicationContext(), 0);
							} else {
								//check for lte signal
								SELFWifiCallingPhoneSignalListener.startWifiCallingPhoneSignalListener(context.getApplicationContext());
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure is logged and swallowed, so this alarm ends without scheduling another.
			AppLogger.log(logTag+" exception "+ex.getMessage(),true);
		}
	}

}
