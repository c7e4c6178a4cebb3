/*
 * Receives a package-installer result broadcast, reads the install status (STATUS_FAILURE when the
 * extra is missing) and the "packageName" extra, and passes both to SKUAppInstalledService for
 * background handling, except when the package is this app's own. Any throwable is logged and
 * swallowed, so a malformed broadcast never propagates out of onReceive.
 */
package com.pelvatix.mips.services.sku.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.pelvatix.mips.services.sku.service.SKUAppInstalledService;

import unnamed.AppConstants;
import unnamed.Logger;

public class AppInstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive (Context context, Intent intent) {
        try {
            Logger.info(AppConstants.TAG, "PackageInstallerReceiver");
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            String packageName = intent.getStringExtra("packageName");
            Logger.info(AppConstants.TAG, "packageName : " + packageName);
            // A null package name does not equal the literal, so it is still enqueued.
            if(!"com.pelvatix.mips.services".equals(packageName)) {
                SKUAppInstalledService.enqueueAppInstalled(context, status, packageName);
            } else {
                Logger.info(AppConstants.TAG, "MVS package.. ignore this broadcast.: ");
            }
        } catch (Throwable throwable) {
            Logger.error(AppConstants.TAG, "Exception in AppInstalledReceiver : " + throwable);
        }
    }
}
