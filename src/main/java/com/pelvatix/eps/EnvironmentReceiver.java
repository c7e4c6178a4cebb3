/*
 * Broadcast receiver that sets the SMDP target from intent extras. onReceive hands the work to a
 * new thread under goAsync, so the broadcast stays open until handleReceive finishes it.
 * applySmdpEnvironment parses the target name and stores it with the SPC override flag; for the
 * Custom target it also stores the URL.
 */
package com.pelvatix.eps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.eps.util.EpsLog;

import unnamed.DeviceIdentity;

public class EnvironmentReceiver extends BroadcastReceiver {


    // runs broadcast handling code in background thread
    public final void handleReceive(Context context, Intent intent, PendingResult pendingResult) {

        try {
            applySmdpEnvironment(context, intent);
        }
        finally {
            // Placed in finally so the pending broadcast is finished even if applying the
            // environment throws.
            pendingResult.finish();
        }
    }

    public final void applySmdpEnvironment(Context context, Intent intent) {

        if(!intent.hasExtra("SMDP_ENVIRONMENT")) {
            return;
        }

        String value = intent.getStringExtra("SMDP_ENVIRONMENT");
        DeviceIdentity.SmdpTarget env;

        try {
            // valueOf needs the exact constant name; an unknown name is logged and nothing is
            // stored.
            env = DeviceIdentity.SmdpTarget.valueOf(value);
        }
        catch(IllegalArgumentException e) {
            EpsLog.debugTrace("", "setSmdpEnvironment - ignoring illegal SMDP target value '" + value + "'");
            return;
        }

        // Defaults to false when the extra is absent.
        boolean spcOverride = intent.getBooleanExtra("SMDP_OVERRIDE_SPC", false);

        DeviceIdentity.setSmdpTarget(context, env);
        DeviceIdentity.setOverrideSpc(context, spcOverride);
        EpsLog.debugWarning("", "setSmdpEnvironment - setting SMDP Environment to '" + env + "' (spc-override:" + spcOverride + ")");

        if (env == DeviceIdentity.SmdpTarget.Custom) {
            String customSmdpUrl = intent.getStringExtra("SMDP_CUSTOM_URL");
            EpsLog.debugWarning("", "setSmdpEnvironment - setting custom SMDP URL '" + customSmdpUrl + "'");
            DeviceIdentity.setCustomUrl(context, customSmdpUrl);
        }
    }

    // called on the receiver's UI thread. Delegates work to background thread after calling goAsync()
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Must be called here on the receiving thread, before onReceive returns.
        PendingResult pendingResult = goAsync();

        Thread runner = new Thread(() -> {this.handleReceive(context, intent, pendingResult);}, "com.cybemex.eps.env-rcvr");
        runner.start();
    }
}
