/*
 * Decides on each broadcast whether to enqueue an upload through ACUploadService. The checks run
 * in order: the isMvmApp and carrier-device gates, at least 24 hours since the stored last upload
 * time, a valid MDN, a day slot derived from the MDN, and then the stored Advance Calling state. A
 * failed check logs and stops, and thrown errors are caught and logged.
 */
package com.cybemex.hss.myverizon.rdd.advancecalling.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybemex.hss.myverizon.rdd.advancecalling.service.ACUploadService;

import java.util.Date;

import unnamed.AcPreferences;
import unnamed.ConnectivityUtils;
import unnamed.DeviceInfoUtils;
import unnamed.LabyrinthUtils;
import unnamed.Log2;

public class ACUploadReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        int status;
        try {
            Log2.info("RDD_AdvanceCalling", "ACUploadReceiver :  device connected to power.");
            if (DeviceInfoUtils.isMvmApp(context)) {
                Log2.info("RDD_AdvanceCalling", "App is MVM. Disabling RDD Receivers in AcmeApp");
                if (DeviceInfoUtils.disableRddComponents(context)) {
                    Log2.info("RDD_AdvanceCalling", "Disabling RDD components in MVM is successful.");
                }
                Log2.info("RDD_AdvanceCalling", "Donot handle.. Just return.");
            } else if (!DeviceInfoUtils.isCarrierDeviceOrSim(context)) {
                Log2.info("RDD_AdvanceCalling", "Not a acme device or sim. Just return");
            } else if (System.currentTimeMillis() - AcPreferences.getLastUploadTime(context) <= 86400000) {
                Log2.info("RDD_AdvanceCalling", "Last upload was less than 24 hours");
            } else {
                // Reads the MDN from telephony when allowed, using the active subscription's
                // number on multi-SIM devices, and otherwise falls back to the value saved by
                // ConnectivityUtils.
                String mdn = ConnectivityUtils.canReadTelephonyMdn(context) ? DeviceInfoUtils.isMultiSim(context) ? ConnectivityUtils.getMdnForSubId(context, DeviceInfoUtils.getActiveSubId(context)) : ConnectivityUtils.getMdn(context) : ConnectivityUtils.getSavedMdn(context);
                Log2.info("RDD_AdvanceCalling", "MDN: " + mdn);
                if (!LabyrinthUtils.isValidMdn(mdn)) {
                    Log2.info("RDD_AdvanceCalling", "Not valid MDN");
                    return;
                }
                int dayMod = AcPreferences.getDayMod(context);
                int modNumber = LabyrinthUtils.getModNumber(mdn);
                int dayOfYear = LabyrinthUtils.getDayOfYear();
                Log2.info("RDD_AdvanceCalling", "Day Mod: " + dayMod + " ,Mod Num : " + modNumber + " ,Day of the Year : " + dayOfYear);
                // Spreads uploads across days. With dayMod 3, an MDN mod number of 7 (7 % 3 = 1)
                // uploads on day 100 (100 % 3 = 1) but not on day 101. A dayMod of 0 throws
                // ArithmeticException, which the catch below logs.
                if (modNumber % dayMod != dayOfYear % dayMod) {
                    Log2.info("RDD_AdvanceCalling", "Dont upload today");
                    return;
                }
                status = AcPreferences.getAdvanceCallingState(context);
                Log2.info("RDD_AdvanceCalling", "Advance Calling Status : " + status);
                // State 1 never uploads, state 3 uploads only once the stored next server check
                // time has passed, and every other state uploads.
                if (status == 1) {
                    Log2.info("RDD_AdvanceCalling", "Advance Calling is not enabled.");
                } else if (status == 3) {
                    long nextCheckTime = AcPreferences.getNextServerCheckTime(context);
                    if (new Date(System.currentTimeMillis()).after(new Date(nextCheckTime))) {
                        ACUploadService.enqueueUpload(context);
                    } else {
                        Log2.info("RDD_AdvanceCalling", "Check with server on : " + nextCheckTime);
                    }
                } else {
                    ACUploadService.enqueueUpload(context);
                }
            }
        } catch (Throwable e) {
            Log2.error("RDD_AdvanceCalling", "Exception in ACUploadReceiver : " + e);
        }
    }
}
