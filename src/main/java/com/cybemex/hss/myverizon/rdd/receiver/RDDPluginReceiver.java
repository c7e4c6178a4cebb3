/*
 * Handles broadcasts delivered to this receiver for any action. It exits unless
 * DeviceInfoUtils.isVerizonDevice passes. Inside the MVM app it turns off the RDD components and
 * exits. Otherwise, on API level 25 (N_MR1) or higher, it may open TransparentActivity so the user
 * can grant the outgoing-call permission. Both methods catch Throwable, so a failing utility call
 * is only logged and never escapes the receiver.
 */
package com.cybemex.hss.myverizon.rdd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cybemex.hss.rdd.TransparentActivity;

import unnamed.DeviceInfoUtils;
import unnamed.ConnectivityUtils;
import unnamed.Log2;
import unnamed.RddPreferences;

public class RDDPluginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log2.d("RDDPluginReceiver onReceive() enter!");
            Log2.d("RDDPluginReceiver onReceive: " + intent.getAction());

            if (!DeviceInfoUtils.isVerizonDevice(context)) {
                Log2.d("Not a verizon device or sim. Just return");
                return;
            }

            // The MVM check comes after the device check, so components are only disabled on
            // devices that passed it; returning here keeps the permission prompt from ever
            // appearing in that app.
            if (DeviceInfoUtils.isMvmApp(context)) {
                Log2.d("App is MVM. Disabling RDD Receivers in MyVerizon");
                if (DeviceInfoUtils.disableRddComponents(context)) {
                    Log2.d("Disabling RDD components in MVM is successful.");
                }
                Log2.d("Donot handle.. Just return.");
                return;
            }

            int sdkVersion = Build.VERSION.SDK_INT;
            Log2.d("Plugin Receiver SDKVersion: " + sdkVersion);
            // N_MR1 is API level 25; on older releases no permission prompt is attempted.
            if (sdkVersion >= Build.VERSION_CODES.N_MR1) {
                Log2.d("Checking outgoing call permission");
                checkOutgoingCallPermission(context);
            }
        } catch (Throwable tw) {
            Log2.e("Exception in RDDPlugin Reciever: " + tw.getMessage());
        }
    }

    /**
     * The prompt opens only when three conditions hold: phone-state permission is held,
     * PROCESS_OUTGOING_CALLS is not yet granted, and the user has not disabled the prompt in
     * RddPreferences.
     */
    public final void checkOutgoingCallPermission(Context context) {
        try {
            if (ConnectivityUtils.hasPhoneStatePermission(context)) {
                boolean hasOutgoingPermission =
                        DeviceInfoUtils.hasPermission(context,
                                "android.permission.PROCESS_OUTGOING_CALLS");

                if (!hasOutgoingPermission && !RddPreferences.isOutgoingCallPromptDisabled(context)) {
                    Log2.d("Granting outgoing call permission.");
                    Intent transparentIntent =
                            new Intent(context, TransparentActivity.class);
                    // A receiver's Context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK or startActivity fails.
                    transparentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(transparentIntent);
                }
            }
        } catch (Throwable tw) {
            Log2.e("Exception in Checking outgoing call permission in RDDPlugin Receiver: " +
                    tw.getMessage());
        }
    }
}
