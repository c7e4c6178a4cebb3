/*
 * Reacts to a custom phone-state broadcast and acts only when the call state contains IDLE, then
 * passes a chain of feature, eligibility and suppression checks. If the disconnect reason contains
 * any entry of failureReasons, it stores CALL_DROP and the reason in PrefStore. It then starts the
 * HD calling signal listener in HD calling mode, or the Wi-Fi connected check service otherwise.
 * Without such a match in HD mode, it may start the signal listener on a weekday derived from the
 * subscriber number, once the stored VoLTE notification time is over 30 days old. Any exception is
 * logged and swallowed.
 */
package com.pelvatix.mips.services.self.wificalling.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvatix.mips.services.self.wificalling.service.SELFHDCallingPhoneSignalListener;
import com.pelvatix.mips.services.self.wificalling.service.SELFWifiCallingIsWifiConnectedCheckService;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppLogger;
import unnamed.ConnectivityUtils;
import unnamed.PrefStore;
import unnamed.SubscriberInfo;
import unnamed.WifiCallingSettings;

/**
 * Broadcast Receiver for phone state changes; checks call disconnect reasons
 * to trigger Wi-Fi calling or HD calling notifications.
 */

public class SELFWifiCallingCallStateReceiver extends BroadcastReceiver {
    
    /**
     * Prefix for every log line written by this receiver.
     */
    public static String tag = "SELFWifiCallingCallStateReceiver";
    
    /**
     * Substrings searched for in the disconnect reason; several appear in two capitalizations
     * because String.contains is case-sensitive, so "Timeout" would not match "timeout".
     */
    public static ArrayList failureReasons;
    
    static {
        failureReasons = new ArrayList();
        failureReasons.add("RTP");
        failureReasons.add("Timeout");
        failureReasons.add("timeout");
        failureReasons.add("aborted session");
        failureReasons.add("Session released");
        failureReasons.add("session released");
        failureReasons.add("Unavailable");
        failureReasons.add("unavailable");
        failureReasons.add("Temporarily");
        failureReasons.add("temporarily");
        failureReasons.add("Network handover");
        failureReasons.add("network handover");
        failureReasons.add("Bad Request");
        failureReasons.add("bad Request");
        failureReasons.add("INSUFFICIENT_BEARER_RESOURCES");
        failureReasons.add("remote exception");
        failureReasons.add("Forbidden");
        failureReasons.add("forbidden");
        failureReasons.add("Not Found");
        failureReasons.add("Not found");
        failureReasons.add("not found");
        failureReasons.add("Call/Transaction Does Not Exist");
        failureReasons.add("Temporary");
        failureReasons.add("temporary");
        failureReasons.add("Network disconnected");
        failureReasons.add("network disconnected");
        failureReasons.add("Call Barred due to SSAC");
        failureReasons.add("Another device sent All Devices Busy response");
        failureReasons.add("Permanent problem with charging");
        failureReasons.add("[E] Resource unavailable, unspecified");
        failureReasons.add("Unexpected");
        failureReasons.add("unexpected");
        failureReasons.add("deregistered");
        failureReasons.add("Deregistered");
        failureReasons.add("failure caused call release");
        failureReasons.add("ERROR_UNSPECIFIED");
    }
    
    /**
     * Each early return leaves PrefStore untouched and starts nothing, so a broadcast that fails
     * any gate has no effect beyond logging.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            
            // equalsIgnoreCase on the constant side tolerates a null action, which simply falls
            // through and does nothing.
            if ("com.pelvatix.provider.Settings.PHONE_STATE_MODIFY".equalsIgnoreCase(action)) {
                
                if (ConnectivityUtils.shouldSkipReceiver(context)) {
                    return;
                }
                
                String callStateFromIntent = intent.getStringExtra("state");
                AppLogger.log(tag + " onReceive action " + action + " Call state " +
                                    callStateFromIntent, true);
                
                // Because contains is used, any state string holding IDLE passes; a missing
                // "state" extra stops processing here.
                if (callStateFromIntent == null || !callStateFromIntent.contains("IDLE")) {
                    return;
                }
                
                // By operator precedence this reads as disabled OR (not Wi-Fi eligible AND not HD
                // eligible), so the receiver is switched off only when the feature is disabled or
                // both calling types are ineligible.
                if (WifiCallingSettings.isFeatureDisabled(context.getApplicationContext()) ||
                        !WifiCallingSettings.isWifiCallingEligible(context.getApplicationContext()) &&
                                !WifiCallingSettings.isHdCallingEligible(context.getApplicationContext())) {
                    
                    WifiCallingSettings.disableReceiver(context.getApplicationContext(),
                            "com.pelvatix.mips.services.self.wificalling.receiver.SELFWifiCallingCallStateReceiver");
                    return;
                }
                
                // May be null or empty; TextUtils.isEmpty below covers both before any contains
                // call.
                String callDisconnectReason = intent.getStringExtra("reason");
                AppLogger.log(tag + " onReceive  call disconnect reason " +
                                    callDisconnectReason, true);
                
                if (WifiCallingSettings.isSuppressed(context)) {
                    return;
                }
                
                if (!WifiCallingSettings.isFeatureEnabled(context.getApplicationContext())) {
                    return;
                }
                // Both times are epoch milliseconds compared against System.currentTimeMillis
                // further down.
                long nextAlarmTime = PrefStore.getLong(context.getApplicationContext(), "PREF_KEY_ALARM_SET_TIME");
                long volteNotificationTime = PrefStore.getLong(context.getApplicationContext(), "PREF_KEY_VOLTE_NOT_SHOWN_TIME");
                AppLogger.log(tag + "  getDeviceMode : " + WifiCallingSettings.getDeviceModel() +
                                    " getDeviceOSVersion:" + WifiCallingSettings.getDeviceOSVersion()
                                    + " nextAlarmTime " + nextAlarmTime, true);
                
                // Reasons are examined only once now is later than 30 minutes before the stored
                // alarm time; with an alarm at 12:00, a drop at 11:40 is considered and one at
                // 11:20 is not.
                if (!TextUtils.isEmpty(callDisconnectReason) &&
                        System.currentTimeMillis() > nextAlarmTime - 30 * 60 * 1000
                        && WifiCallingSettings.isCallDropCheckEnabled(context.getApplicationContext())) {
                    
                    // The first matching entry decides the branch and returns, so later entries
                    // are never checked once one hits; the full reason string, not the matched
                    // entry, is stored.
                    for (int i = 0; i < failureReasons.size(); i++) {
                        if (callDisconnectReason.contains(
                                (CharSequence) failureReasons.get(i))) {
                            
                            AppLogger.log(tag + " onReceive reason " + callDisconnectReason,
                                               true);
                            if (WifiCallingSettings.isHdCallingMode(context.getApplicationContext())) {
                                AppLogger.log(tag + "  onReceive volteNotification 11", false);
                                // AlarmManager.INTERVAL_DAY is 86,400,000 ms, so this proceeds
                                // only if the stored VoLTE time is more than one day old;
                                // otherwise the match is logged and dropped.
                                if (volteNotificationTime < (System.currentTimeMillis() - AlarmManager.INTERVAL_DAY)) {
                                    AppLogger.log(tag + "  onReceive volteNotification 22", false);
                                    PrefStore.putString(context.getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE", "CALL_DROP");
                                    PrefStore.putString(context.getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON", callDisconnectReason);
                                    SELFHDCallingPhoneSignalListener.startSignalListener(context.getApplicationContext());
                                    return;
                                } else {
                                    AppLogger.log(tag + "  onReceive volteNotificationTime " + volteNotificationTime, true);
                                    return;
                                }
                            } else {
                                // Outside HD calling mode there is no time throttle here; every
                                // matching drop that passed the 30-minute gate stores its reason
                                // and starts the Wi-Fi check.
                                PrefStore.putString(context.getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE", "CALL_DROP");
                                PrefStore.putString(context.getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON", callDisconnectReason);
                                SELFWifiCallingIsWifiConnectedCheckService.startWifiConnectedCheck(context.getApplicationContext());
                                AppLogger.log(tag + "  onReceive wifiNotification ", true);
                                return;
                            }
                        }
                    }
                }
                // Reached when no failure reason matched, the reason was empty, or the time or
                // call-drop gate failed.
                if (WifiCallingSettings.isHdCallingMode(context.getApplicationContext())) {
                    String deviceMdn = SubscriberInfo.getMdn(context);
                    //Check for every 30 days
                    if (!TextUtils.isEmpty(deviceMdn) && volteNotificationTime < (System.currentTimeMillis() - 30 * AlarmManager.INTERVAL_DAY)) {

                        // An MDN shorter than four characters makes substring throw, which the
                        // catch at the end logs.
                        String lastFourDigits = deviceMdn.substring(deviceMdn.length() - 4, deviceMdn.length());
                        // Numbers ending in "999" are excluded from the weekly check.
                        if (!TextUtils.isEmpty(lastFourDigits) && !lastFourDigits.endsWith("999")) {
                            AppLogger.log("======Notification deviceMdn =============== " + deviceMdn + " last two digits " + lastFourDigits, true);
                            // The modulo plus one gives a value from 1 to 7, the range of
                            // Calendar.DAY_OF_WEEK (SUNDAY is 1). For "1234", 1234 % 7 is 2,
                            // giving 3, so the match happens only on a Tuesday; a non-numeric
                            // suffix makes parseInt throw into the catch.
                            int dayOfNotification = (Integer.parseInt(lastFourDigits) % 7) + 1;
                            AppLogger.log(tag + " onReceive dayOfNotification " + dayOfNotification + " Calendar.DAY_OF_WEEK " + Calendar.getInstance().get(Calendar.DAY_OF_WEEK), true);
                            if (dayOfNotification == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                                AppLogger.log(tag + " onReceive volteNotificationTime 44", true);
                                // Empty type and reason are stored here, unlike the CALL_DROP
                                // values written on the drop path above.
                                PrefStore.putString(context.getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE", "");
                                PrefStore.putString(context.getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON", "");
                                SELFHDCallingPhoneSignalListener.startSignalListener(context.getApplicationContext());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches everything thrown in onReceive, including parse and substring errors, so a
            // bad broadcast never propagates out of the receiver.
            AppLogger.log("Exception: " + e.getMessage(), false);
        }
    }
}
