/*
 * Broadcast receiver that queues a default MMG registration through MMGRegistrationService, but
 * only in allowed packages and only while no earlier broadcast has started one. An outgoing-call
 * broadcast counts just once, tracked by a persisted SettingsStore flag, while a token-refresh
 * broadcast counts every time. The static receiving flag blocks all later broadcasts until
 * setReceiving(false) is called. Static helpers hash the last ten characters of a phone number
 * with SHA-256.
 */
package com.cybemex.hss.mvm.common.datameter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;

import unnamed.SettingsStore;
import unnamed.DeviceIdUtil;

public class MMGReceiver extends BroadcastReceiver {
    /**
     * Static, so it gates every receiver instance in the process; it stays true after the first
     * enqueue.
     */
    public static boolean receiving;

    /**
     * Returns true only the first time, setting triggerOutgoingPhoneCall so every later call
     * returns false while that setting persists.
     */
    public final boolean claimOutgoingCallTrigger(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        if (settings.getBoolean("triggerOutgoingPhoneCall", false)) {
            return false;
        }
        settings.putBoolean("triggerOutgoingPhoneCall", true, true);
        return true;
    }

    public final boolean isAllowedApp(Context context) {
        String packageName = context.getPackageName();
        // A null package name counts as allowed, and the name match ignores case.
        return packageName == null || "com.cybemex.hss.myverizon".equalsIgnoreCase(packageName) || "com.cybemex.hss.myverizontabletlte".equalsIgnoreCase(packageName) || "com.cybemex.hss.myverizonged".equalsIgnoreCase(packageName);
    }

    public static void setReceiving(boolean isReceiving) {
        receiving = isReceiving;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = null;
        int trigger = -1;
        long start = System.currentTimeMillis();
        if (isAllowedApp(context)) {
            if (!receiving) {
                if ("android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {
                    if (claimOutgoingCallTrigger(context)) {
                        trigger = 100000;
                        type = "Outgoing Call";
                    } else {
                        // The outgoing call already used its one-time trigger, so exit without
                        // setting receiving.
                        return;
                    }
                } else if ("com.cybemex.vns.action.app.token.refresh".equals(intent.getAction())) {
                    trigger = 3000;
                    type = "Token Refresh";
                }
                // Any other action also reaches here and enqueues with trigger -1 and a null type;
                // setting the flag first drops later broadcasts.
                setReceiving(true);
                String.format(Locale.US, "MMG Registration Action=%s, Trigger=%d", type, Integer.valueOf(trigger));
                MMGRegistrationService.enqueueDefaultRegistration(context, trigger, null, null);
                String.format(Locale.US, "MMG Receiver Duration=%dms", Long.valueOf(System.currentTimeMillis() - start));
            }
        }
    }

    public static String sha256Hash(String data) {
        try {
            // Digest of data's bytes in the platform default charset, passed through
            // DeviceIdUtil.encodeBytes and turned back into a String.
            return new String(DeviceIdUtil.encodeBytes(MessageDigest.getInstance("SHA-256").digest(data.getBytes())));
        } catch (Exception e) {
            return data;
        }
    }

    public static String getHashedPhoneNumber(Context context, String number) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        if (tm == null) {
            return null;
        }
        try {
            if (number == null) {
                number = tm.getLine1Number();
            }
            // Empty input and the all-zero placeholders give null instead of a hash.
            if (TextUtils.isEmpty(number) || "0".equals(number.trim()) || "0000000000".equals(number.trim())) {
                return null;
            }
            // Keeps the last ten characters, e.g. "12345678901" becomes "2345678901", so a leading
            // country digit does not change the hash.
            if (number.length() > 10) {
                number = number.substring(number.length() - 10);
            }
            if (number != null) {
                return sha256Hash(number);
            }
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
