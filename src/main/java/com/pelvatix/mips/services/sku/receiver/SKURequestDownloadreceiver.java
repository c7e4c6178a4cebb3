/*
 * Handles a broadcast asking for a package's profile download, reading the PACKAGE_NAME and
 * TRIGGER extras. A TRIGGER of "ondemand" records the package in the SKU database on a background
 * thread, then calls SkuUtils.refresh and either starts an upgrade connection or enqueues a retry.
 * Any other trigger hands the package straight to SKUDownloadRequestService. In each thread the
 * database write runs before the refresh and the follow-up call.
 */
package com.pelvatix.mips.services.sku.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelvatix.mips.services.services.MVSUpgradeConnectionService;
import com.pelvatix.mips.services.sku.service.SKUDownloadRequestService;
import com.pelvatix.mips.services.sku.service.SKURetryService;

import java.util.Calendar;

import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.SkuEntry;
import unnamed.SkuEntryDatabase;
import unnamed.SkuEntryStatus;
import unnamed.SkuUtils;
import unnamed.TimeUtils;

public class SKURequestDownloadreceiver extends BroadcastReceiver {

    /**
     * Opens the database, updates or inserts the row for packageName, then closes it; this is
     * blocking I/O, so callers here run it on a worker thread.
     */
    public final void updateDatabaseEntry(Context context, String packageName) {
        Logger.info(AppConstants.TAG, "Updating entry in database for app update request from : " + packageName);
        SkuEntryDatabase db = new SkuEntryDatabase(context);
        db.open();

        SkuEntry entry = db.find(packageName);
        if (entry != null) {
            // Both a non-empty profile path and a non-zero version are needed; a path with version
            // 0 still ends up NOT_DOWNLOADED.
            if ((!TextUtils.isEmpty(entry.getProfilePath())) && (entry.getProfileVersion() != 0)) {
                entry.setStatus(SkuEntryStatus.DOWNLOAD_REQUESTED);
            } else {
                //one talk app
                Logger.log("existing app but profile was never downloaded (one talk app)");
                entry.setStatus(SkuEntryStatus.NOT_DOWNLOADED);
            }

            db.update(entry);
        } else {

            // A package not yet known is inserted with type 1, NOT_DOWNLOADED status and a zero
            // retry count.
            entry = new SkuEntry();
            entry.setPackageName(packageName);
            entry.setType(1);
            entry.setStatus(SkuEntryStatus.NOT_DOWNLOADED);
            entry.setRetryCount(0);

            db.insert(entry);
        }

        db.close();

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A non-single-SKU device is only logged and does not stop the request.
            if (!SkuUtils.isSingleSku(context)) {
                Logger.info(AppConstants.TAG, "Not Single SKU. Still proceeding with the request.");
            }

            intent.getExtras();

            final String packageName = intent.getStringExtra("PACKAGE_NAME");
            Logger.info(AppConstants.TAG, "PackageName: " + packageName);
            final String forceInstallKey = "TRIGGER";
            final String forcedState = intent.getStringExtra(forceInstallKey);
            Logger.info(AppConstants.TAG, "forced: " + forcedState);
            // A missing package name ends handling, while a missing TRIGGER just selects the plain
            // download path below.
            if (packageName == null) {
                Logger.info(AppConstants.TAG, "PackageName is null. Return");
                return;
            }

            Log.i(AppConstants.TAG, "Download request for " + packageName);

            // Only the exact value "ondemand" takes this path.
            if (forcedState != null && "ondemand".equals(forcedState)) {

                // Builds today's date at 05:00:00.000 in local time, in milliseconds.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 5);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                long currentTime = cal.getTimeInMillis();

                // Last request was earlier than 5 AM today
                if (currentTime - TimeUtils.getLastRequestTime(context) > 0) {
                    Logger.info(AppConstants.TAG, "Forced request came from app before 5 AM today.");
                    // onReceive returns before this thread finishes, so its work is not tied to
                    // the broadcast's lifetime.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //Store in db
                            updateDatabaseEntry(context, packageName);
                            SkuUtils.refresh(context);
                            MVSUpgradeConnectionService.triggerUpgradeConnection(context, false);
                        }
                    }).start();

                } else {
                    Logger.info(AppConstants.TAG, "Forced request came again from app after 5 AM today.");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            //Store in db
                            updateDatabaseEntry(context, packageName);
                            SkuUtils.refresh(context);
                            // Re-reads the entry after it was written: version 0 starts an upgrade
                            // connection, any other version enqueues a REQUEST_DOWNLOAD retry, and
                            // a null entry does nothing.
                            SkuEntryDatabase db = new SkuEntryDatabase(context);
                            db.open();

                            SkuEntry entry = db.find(packageName);
                            db.close();
                            if (entry != null) {
                                if (entry.getProfileVersion() == 0) {
                                    MVSUpgradeConnectionService.triggerUpgradeConnection(context, false);
                                } else {
                                    SKURetryService.enqueueRetry(context, "com.pelvatix.mips.intent.action.REQUEST_DOWNLOAD");
                                }
                            }
                        }
                    }).start();

                }
            } else {
                SKUDownloadRequestService.enqueueDownloadRequest(context, packageName);
            }

        } catch (Throwable t) {
            // Catches every Throwable from the receiver itself, but exceptions thrown inside the
            // spawned threads never reach this handler.
            Logger.error(AppConstants.TAG, "Exception in SKURequestDownloadreceiver: " + t);
        }
    }
}
