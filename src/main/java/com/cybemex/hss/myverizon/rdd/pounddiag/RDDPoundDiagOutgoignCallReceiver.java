/*
 * Intercepts outgoing calls to the diagnostics code. Once the dialed number matches, it returns
 * early inside the other app, on a device or SIM that fails the carrier check, or without
 * phone-state permission. A dedicated action then opens the connecting screen directly, while a
 * plain outgoing call without a gateway is cancelled and replaced by the welcome screen. Any
 * throwable is logged rather than propagated.
 */
package com.cybemex.hss.myverizon.rdd.pounddiag;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import unnamed.DeviceInfoUtils;
import unnamed.ConnectivityUtils;
import unnamed.StringRes;
import unnamed.Log2;
import unnamed.PhoneConstants;

/**
 * Receives outgoing calls; dialing the pound code starts deviceHealthCheck.
 */
public class RDDPoundDiagOutgoignCallReceiver extends BroadcastReceiver {

    public final static Object POUND_DIAG_NUMBER = "#3424";

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log2.debug("RDD_POUND", "RDDPoundDiagOutgoignCallReceiver onReceive");

            String outgoingPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // Every later branch needs this match, including the dedicated action below, so that
            // intent must also carry the code as its phone number.
            if (!PhoneConstants.POUND_CODE.equals(outgoingPhoneNumber)) {
                Log2.info("Number dialed is not pound diag");
                return;
            }
            // Inside the other app, disable the RDD receivers and leave the call alone
            if (DeviceInfoUtils.isMvmApp(context)) {
                Log2.info("App is EXM. Disabling RDD Receivers in MyExamplecom");
                // Whether or not disabling succeeds, the call is left alone.
                if (DeviceInfoUtils.disableRddComponents(context))
                    Log2.info("Disabling RDD components in EXM is successful.");
                Log2.info("Do not handle.. Just return.");
                return;
            }
            if (!DeviceInfoUtils.isVerizonDeviceOrSim(context)) {
                Log2.debug("RDD_POUND", "Not a examplecom device or sim. Just return");
                return;
            }
            if (!ConnectivityUtils.hasPhoneStatePermission(context)) {
                Log2.debug("RDD_POUND", "READ_PHONE_STATE or READ_PRIVILEGED_PHONE_STATE permission not granted.");
                return;
            }
            // Handle Device Health Check request

            String action = intent.getAction();

            // This path skips both the welcome prompt and the call cancellation.
            if (action != null && action.equals("intent.action.rdd.devicehealthcheck.pounddiag")) {
                Intent i = new Intent(context, RDDPoundDiagConnectingActivity.class);
                // A receiver context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to
                // start an activity from it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("TITLE", context.getResources().getString(StringRes.pdwelcometomyverizondiagnostics_self));
                i.putExtra("MSG", "");
                context.startActivity(i);
                return;
            }
            Log2.debug("RDD_POUND", "Outgoing call Phone number: " + outgoingPhoneNumber);

            if (PhoneConstants.POUND_CODE.equals(outgoingPhoneNumber)) {
                // When gateway extras are present, the call is routed through a gateway provider
                // and is passed through unchanged.
                if (!(intent.hasExtra("com.android.phone.extra.GATEWAY_URI") || intent.hasExtra("com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE"))) {
                    try {
                        ActivityManager activity_manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Asks for at most 3 tasks and checks each one's top activity; the list is
                        // fetched again for every index.
                        int count = activity_manager.getRunningTasks(3).size();
                        for (int i = 0; i < count; i++) {
                            ComponentName name = activity_manager.getRunningTasks(3).get(i).topActivity;
                            String runningActivity = name.getClassName();
                            if (runningActivity.equalsIgnoreCase("com.google.android.apps.googlevoice.CallConnectingActivity")) {
                                String googleVoicePackage = "com.google.android.apps.googlevoice";
                                // When that connecting activity is on top, its package's
                                // background processes are killed, and the call is neither
                                // cancelled nor replaced.
                                activity_manager.killBackgroundProcesses(googleVoicePackage);
                                Log2.debug("RDD_POUND", "RDDPoundDiagOutgoignCallReceiver : Google voice app kiled. return");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // A failure in the task scan is logged, and the receiver falls through to
                        // cancel the call as usual.
                        Log2.taggedError("RDD_POUND", "RDDPoundDiagOutgoignCallReceiver : Exception: " + e.getMessage());
                    }
                    // Cancel the outgoing call for the pound code
                    setResultData(null);
                    Intent i = new Intent(context, RDDPoundDiagWelcomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                } else {
                    Log2.debug("RDD_POUND", "RDDPoundDiagOutgoignCallReceiver : Intent has gateway - return");
                    return;
                }
            }

        } catch (Throwable t) {
            // Catching Throwable keeps any error, even from the utilities, from escaping
            // onReceive.
            Log2.error("Exception in Pound diag outgoing call receiver: "+t.getMessage());
        }
    }
}
