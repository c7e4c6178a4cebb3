/*
 * Takes one cellular signal reading per job run and decides whether to start a follow-up check.
 * startWifiCallingPhoneSignalListener enqueues the job. onHandleWork starts a thread with its own
 * Looper, registers a PhoneStateListener there, and the first onSignalStrengthsChanged evaluates
 * the reading, quits the Looper and unregisters. The decision has two phases keyed on
 * PREF_KEY_RECHECK_CONNECTIVITY. A first no-signal or weak reading sets that flag and notification
 * status 0. The next reading clears it and, if the signal is still bad, stores a type and reason
 * and starts either the HD calling listener or the Wi-Fi connected check. The static fields
 * context and phoneStateListener are shared by the job, the thread and stopListening.
 */
package com.pelvatix.mips.services.self.wificalling.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import unnamed.BaseJobIntentService;
import unnamed.AppLogger;
import unnamed.PrefStore;
import unnamed.WifiCallingSettings;

public class SELFWifiCallingPhoneSignalListener extends BaseJobIntentService {
    /**
     * Holds the listener that is registered, or null after it unregisters itself or stopListening
     * runs; stopListening has no other way to reach it.
     */
    public static PhoneStateListener phoneStateListener;
    /**
     * Set from the caller's context before enqueuing and overwritten with the service's
     * application context in onHandleWork; the listener reads it through getContext on every
     * callback.
     */
    public static Context context;
    public static String logTag = "SELFWifiCallingPhoneSignalListener";

    public static Context getContext() {
        return context;
    }

    public static PhoneStateListener getPhoneStateListener() {
        return phoneStateListener;
    }

    /**
     * Returns the value just stored, so the call can be used inline.
     */
    public static PhoneStateListener setPhoneStateListener(PhoneStateListener phoneStateListener1) {
        phoneStateListener = phoneStateListener1;
        return phoneStateListener;
    }

    /**
     * The context is stored before enqueuing, so getContext is non-null by the time the job runs.
     * Failures to enqueue are only logged.
     */
    public static void startWifiCallingPhoneSignalListener(Context applicationContext) {
        AppLogger.log("startWifiCallingPhoneSignalListener : start", false);
        context = applicationContext;
        try {
            Intent intent = new Intent(context, SELFWifiCallingPhoneSignalListener.class);
            BaseJobIntentService.enqueueWork(context, SELFWifiCallingPhoneSignalListener.class, WifiCallingSettings.JOB_ID, intent);
        } catch (Throwable t) {
            AppLogger.log("exception in startWifiCallingPhoneSignalListener : " + t.getMessage(), false);
        }

    }

    /**
     * Unregisters and clears the stored listener; does nothing when none is stored. Errors are
     * swallowed, and if listen throws, the field keeps its value.
     */
    public void  stopListening(Context applicationContext) {
        try {
            if (phoneStateListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
        } catch (Throwable t) {

        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        AppLogger.log(logTag + "  Start     ", false);
        try {
            context = getApplicationContext();
            new Thread(new Runnable() {
                public void run() {
                    // The no-argument PhoneStateListener constructor delivers callbacks on the
                    // calling thread's Looper, so the Looper must be prepared before the listener
                    // is created; Looper.loop at the end keeps the thread alive to receive them.
                    Looper.prepare();
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) SELFWifiCallingPhoneSignalListener.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                        // The listener is stored in both the shared static field and a final
                        // local, so a later job run that replaces the field cannot change which
                        // listener this thread registers.
                        final PhoneStateListener listener = phoneStateListener = new PhoneStateListener() {

                            @Override
                            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                                try {
                                    super.onSignalStrengthsChanged(signalStrength);
                                    AppLogger.log(" onSignalStrengthsChanged signal        " + signalStrength, false);
                                    long volteNotificationShownTime =
                                            PrefStore.getLong(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(), "PREF_KEY_VOLTE_NOT_SHOWN_TIME");
                                    boolean isRetryToBeDone = PrefStore.getBoolean
                                            (SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(), "PREF_KEY_RECHECK_CONNECTIVITY");
                                    // NETWORK_TYPE_UNKNOWN is treated as no cellular signal; any
                                    // other type goes on to the RSRP check.
                                    int networkSubType = ((TelephonyManager) SELFWifiCallingPhoneSignalListener.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                                    AppLogger.log(SELFWifiCallingPhoneSignalListener.logTag + " onReceive networkSubType " + networkSubType, true);
                                    // A set flag means an earlier reading was bad and this reading
                                    // is the confirming one.
                                    if (isRetryToBeDone) {
                                        // The flag is cleared first, so each pair of bad readings
                                        // leads to at most one follow-up, and the next reading
                                        // starts the first phase again.
                                        PrefStore.putBoolean(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                "PREF_KEY_RECHECK_CONNECTIVITY", false);
                                        if (networkSubType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                                            if (WifiCallingSettings.isWifiConnected(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext())) {
                                                // 24*60*60*1000 is 86,400,000 ms, which still fits
                                                // in an int before it is widened to long. A prompt
                                                // shown 90,000,000 ms ago starts the HD check; one
                                                // shown an hour ago records status 2 instead.
                                                if (volteNotificationShownTime < (System.currentTimeMillis() - (24 * 60 * 60 * 1000))) {
                                                    // The stored type and reason are what onReceive in
                                                    // the notification service later attaches to its
                                                    // click and cancel reports.
                                                    PrefStore.putString(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                            "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE", "NO_SIGNAL");
                                                    PrefStore.putString(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                            "PREF_KEY_VOWIFI_NOT_SHOWN_REASON", "NO_SIGNAL");
                                                    // getLTEHdVoiceStatus  service
                                                    SELFHDCallingPhoneSignalListener.startSignalListener(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext());

                                                } else {
                                                    //Don't check for hd call
                                                    AppLogger.log(SELFWifiCallingPhoneSignalListener.logTag + " volteNotificationTime " + volteNotificationShownTime, true);
                                                    WifiCallingSettings.setNotificationStatus(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(), 2);
                                                }
                                            } else {
                                                PrefStore.putString(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                        "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE", "NO_SIGNAL");
                                                PrefStore.putString(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                        "PREF_KEY_VOWIFI_NOT_SHOWN_REASON", "NO_SIGNAL");
                                                // Without Wi-Fi the same NO_SIGNAL type and reason
                                                // are stored, and the Wi-Fi connected check is
                                                // started instead of the HD listener.
                                                SELFWifiCallingIsWifiConnectedCheckService.startWifiConnectedCheck(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext());
                                            }
                                        } else {
                                            int lteRsrp = WifiCallingSettings.getLteRsrp(SELFWifiCallingPhoneSignalListener.getContext(), signalStrength);
                                            AppLogger.log(SELFWifiCallingPhoneSignalListener.logTag + " LteRsrp signal value " + lteRsrp, true);
                                            // The comparison is strict: -115 counts as weak, while
                                            // -112 and anything higher do not, and then nothing is
                                            // stored.
                                            if (lteRsrp < -112) {
                                                if (WifiCallingSettings.isWifiConnected(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext())) {
                                                    if (volteNotificationShownTime < (System.currentTimeMillis() - (24 * 60 * 60 * 1000))) {
                                                        PrefStore.putString(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                                "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE", "LO_SIGNAL");
                                                        // The reason includes the reading, giving, for
                                                        // example, "Value :-115".
                                                        PrefStore.putString(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                                "PREF_KEY_VOWIFI_NOT_SHOWN_REASON", "Value :" + lteRsrp);
                                                        // getLTEHdVoiceStatus  service
                                                        SELFHDCallingPhoneSignalListener.startSignalListener(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext());
                                                    } else {
                                                        //Don't check for hd call
                                                        AppLogger.log(SELFWifiCallingPhoneSignalListener.logTag + " volteNotificationTime " + volteNotificationShownTime, true);
                                                        WifiCallingSettings.setNotificationStatus(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(), 2);
                                                    }
                                                } else {
                                                    PrefStore.putString(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                            "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE", "LO_SIGNAL");
                                                    PrefStore.putString(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                            "PREF_KEY_VOWIFI_NOT_SHOWN_REASON", "Value :" + lteRsrp);
                                                    SELFWifiCallingIsWifiConnectedCheckService.startWifiConnectedCheck(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext());
                                                }
                                            }
                                        }
                                    } else {
                                        // First phase: nothing is stored except the recheck flag
                                        // and status 0; the follow-up waits for a second bad
                                        // reading.
                                        if (networkSubType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                                            AppLogger.log(SELFWifiCallingPhoneSignalListener.logTag + "Showing Notification for no signal", true);
                                            PrefStore.putBoolean(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                    "PREF_KEY_RECHECK_CONNECTIVITY", true);
                                            WifiCallingSettings.setNotificationStatus(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(), 0);

                                        } else {
                                            int lteRsrp = WifiCallingSettings.getLteRsrp(SELFWifiCallingPhoneSignalListener.getContext(), signalStrength);
                                            AppLogger.log(SELFWifiCallingPhoneSignalListener.logTag + "LteRsrp signal value " + lteRsrp, true);
                                            // A reading of -112 or higher in the first phase
                                            // leaves the flag false and does nothing else.
                                            if (lteRsrp < -112) {
                                                AppLogger.log(SELFWifiCallingPhoneSignalListener.logTag + "Showing Notification for low signal", true);
                                                PrefStore.putBoolean(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(),
                                                        "PREF_KEY_RECHECK_CONNECTIVITY", true);
                                                WifiCallingSettings.setNotificationStatus(SELFWifiCallingPhoneSignalListener.getContext().getApplicationContext(), 0);
                                            }
                                        }
                                    }
                                    // Quitting the Looper lets loop() return once this callback
                                    // finishes, so each job run handles a single reading; myLooper
                                    // is non-null here because the callback runs on that thread's
                                    // Looper.
                                    Looper.myLooper().quit();
                                    // Unregisters by this instance, so a newer listener stored in
                                    // the static field stays registered.
                                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                                    // The field is cleared only if it still refers to this
                                    // listener, so a listener stored by a newer job run keeps its
                                    // handle for stopListening.
                                    if (phoneStateListener == this) {
                                        phoneStateListener = null;
                                    }
                                } catch (Exception e) {
                                    // An exception before the quit skips both quit and unregister,
                                    // so the listener stays registered and the next reading is
                                    // evaluated again.
                                    AppLogger.log("getLTESignalStrengthByParsingToString" + e.getMessage(), false);
                                }
                            }
                        };

                        // The listener created by this thread is registered through its local
                        // reference.
                        telephonyManager.listen(listener, PhoneStateListener
                                .LISTEN_SIGNAL_STRENGTHS);
                    } catch (Exception e) {
                        AppLogger.log("getLTESignalStrengthByParsingToString" + e.getMessage(), false);
                    }

                    // Blocks until the first signal callback quits the Looper.
                    Looper.loop();
                }
            }).start();
        }catch(Exception e){
            AppLogger.log("getLTESignalStrengthByParsingToString"+e.getMessage(),false);
        }
        AppLogger.log(logTag + "  END     ", false);
    }

}
