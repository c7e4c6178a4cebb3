/*
 * Decides, on each broadcast it receives, whether to queue a Wi-Fi data upload job. onReceive runs
 * a chain of early-return gates: the collection mode and device type, the device check, whether
 * isMvmInstalled holds, and a 24-hour throttle on the last upload time. It then branches on the
 * stored collection status. startUploadService hands the received intent to
 * RDDWifiDataUploadService.enqueueUpload, so the upload runs as a queued job rather than inside
 * the receiver. The last-upload time and the collection status read here are written by that
 * service after a 200 reply, so each gate depends on what the previous upload stored.
 */
package com.cybemex.hss.myverizon.rdd.wifidata.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybemex.hss.myverizon.rdd.wifidata.service.RDDWifiDataUploadService;

import unnamed.ConnectivityUtils;
import unnamed.DeviceInfoUtils;
import unnamed.FeatureFlags;
import unnamed.Log2;
import unnamed.WifiDataPrefs;

public class RDDWifiDataPluginReceiver extends BroadcastReceiver {

    public RDDWifiDataPluginReceiver() {
    }

    /**
     * Queues the received intent as the job's work; the job re-checks roaming and collection
     * status itself before sending anything.
     */
    public final void startUploadService(Context paramContext, Intent paramIntent) {
        Log2.debug("RDD_WifiData", "Start RDDWifiDataUploadService");
        Intent mServiceWifiDataService = new Intent(paramContext, RDDWifiDataUploadService.class);
        RDDWifiDataUploadService.enqueueUpload(paramContext, paramIntent);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {

        Log2.debug("RDD_WifiData", "RDDWifiDataPluginReceiver ENTER");

        // A disabled collection mode (compared case-insensitively) or a feature phone leads to
        // handleLocationDisabled and stops here, before any other check runs.
        if ("disabled".equalsIgnoreCase(FeatureFlags.getLocationCollectionMode(paramContext))
                || ConnectivityUtils.isFeaturePhone(paramContext)) {
            DeviceInfoUtils.handleLocationDisabled(paramContext);
            Log2.info("Location collection is disabled or device is featurephone. Returning... ");
            return;
        }

        // Check for Verizon Device.

        if (!DeviceInfoUtils.isVerizonDevice(paramContext)) {
            Log2.debug("RDD_WifiData", "Not a verizon device or sim. Just return");
            return;
        }

        // When isMvmInstalled is true, this receiver tries to turn off the RDD components and then
        // returns whether or not that succeeded, so no upload is queued from here.
        if (DeviceInfoUtils.isMvmInstalled(paramContext)) {
            Log2.debug("RDD_WifiData", "App is MVM. Disabling RDD Receivers in MyVerizon");
            boolean disableRddComponents = DeviceInfoUtils.disableRddComponents(paramContext);
            if (disableRddComponents) {
                Log2.debug("RDD_WifiData", "Disabling RDD components in MVM is successful.");
            }
            Log2.debug("RDD_WifiData", "Donot handle.. Just return.");
            return;
        }
        long mTime = System.currentTimeMillis();

        long mLastCon = WifiDataPrefs.getLastUploadTime(paramContext);
        // With the last upload at 10:00 and now 09:00 the next day, diff is 82,800,000 ms, which
        // is under 86,400,000, so nothing runs; a negative diff, from a clock set back, also
        // returns here.
        long diff = mTime - mLastCon;

        if (diff < 86400000L) {
            Log2.debug("RDD_WifiData", "Uploaded in last 24 hours. Ignore this data");
            return;
        }

        int status = WifiDataPrefs.getCollectionStatus(paramContext);
        Log2.debug("RDD_WifiData", "Wifi COllecttion status is: " + status);

        // Status 1 only logs; status 3 defers to the stored next-check time; every other value,
        // including 0, queues the upload.
        if (status == 1) {
            Log2.debug("RDD_WifiData", "Wifi is not enabled.");

        } else if (status == 3) {
            Log2.debug("RDD_WifiData", "Status is 3- Check on Specif Date");
            long nextDatetoCheckWithServer = WifiDataPrefs.getNextCheckDate(paramContext);
            Log2.debug("RDD_WifiData", "Next Date to check with Server is : " + nextDatetoCheckWithServer);

            java.util.Date nowDate = new java.util.Date(System.currentTimeMillis());
            java.util.Date nextServerCheckDate = new java.util.Date(nextDatetoCheckWithServer);

            Log2.debug("RDD_WifiData", "Today: " + nowDate + " nextDatetoCheckWithServer " + nextServerCheckDate);
            // after() is strict, so equal times still wait; the upload is queued only once now is
            // past the stored time.
            if (nowDate.after(nextServerCheckDate)) {
                this.startUploadService(paramContext, paramIntent);
            } else {
                Log2.debug("RDD_WifiData", "Check with server on : " + nextDatetoCheckWithServer);
            }

        } else {
            this.startUploadService(paramContext, paramIntent);
        }

        Log2.debug("RDD_WifiData", "RDDWifiDataPluginReceiver EXIT");

    }

}
