/*
 * Holds one service intent until the device has a connected network, then restarts
 * MVSTandCSetupWizardService with it. One static instance is shared. Callers get it with
 * getConnectivityReceiverInstance, store the intent with setServicePendingIntent and register it
 * on the application context. The first connected broadcast consumes the intent and drops the
 * instance.
 */
package com.pelvatix.mips.tandc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelvatix.mips.tandc.services.MVSTandCSetupWizardService;

/**
 * Listens for network connection and restarts MVSTandCSetupWizardService with the pending
 * intent once a connection is available.
 */
public class MVSSUWTandCConnectivityReceiver extends BroadcastReceiver {
    static public MVSSUWTandCConnectivityReceiver instance = null;
    public Intent servicePendingIntent;

    static public MVSSUWTandCConnectivityReceiver getConnectivityReceiverInstance() {
        if (null == instance) {
            instance = new MVSSUWTandCConnectivityReceiver();
        }
        return instance;
    }

    static public boolean isReceiverNull() {
        return (null == instance);
    }

	public Intent getServicePendingIntent() {
		return servicePendingIntent;
	}

	@Override
    public void onReceive(final Context context, final Intent intent) {
        final ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A broadcast reporting no active network, or an unconnected one, leaves the receiver
        // registered and the intent kept.
        if (null != conn.getActiveNetworkInfo() && conn.getActiveNetworkInfo().isConnected()) {
            // Must match registration on the application context; Context.unregisterReceiver
            // throws IllegalArgumentException for a receiver not registered there.
            context.getApplicationContext().unregisterReceiver(this);
            final Intent pendingIntent = servicePendingIntent;
            // Field and static instance are cleared before the service starts. A later request
            // then builds a fresh receiver instead of reusing this unregistered one, and
            // isReceiverNull reports true.
            servicePendingIntent = null;
            instance = null;
            MVSTandCSetupWizardService.startTandCSetupWizardService(context, pendingIntent);
        }
    }

	public void setServicePendingIntent(Intent servicePendingIntent) {
		this.servicePendingIntent = servicePendingIntent;
	}
}
