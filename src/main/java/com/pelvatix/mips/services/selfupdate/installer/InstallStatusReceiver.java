/*
 * Receives install-result broadcasts. ApkInstallWorker passes this class to
 * PackageInstallHelper.installApp. Each delivery is logged as an event, then the whole intent is
 * passed to PackageInstallHelper.handleInstallStatus, which does all the interpretation.
 */
package com.pelvatix.mips.services.selfupdate.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PackageInstallHelper;
import unnamed.EventLogger;
import unnamed.SelfUpdateLogger;

@SuppressWarnings("deprecation")
public class InstallStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SelfUpdateLogger.info("onReceive: " + intent.getAction());
        EventLogger.logEvent(context, "BYOD_install_status", "BYOD_Install_status");
        PackageInstallHelper.handleInstallStatus(context, intent);
    }
}
