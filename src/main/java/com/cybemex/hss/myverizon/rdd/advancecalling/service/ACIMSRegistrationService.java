/*
 * Records one IMS registration state per unit of job work in an ImsRegistrationTable. onHandleWork
 * inserts the state and timestamp through addRegistration, which opens the table on demand, and in
 * its finally block always calls deInitialize, which prunes old rows and closes the table. The
 * table therefore lives for a single work item and is reopened for the next one.
 */
package com.cybemex.hss.myverizon.rdd.advancecalling.service;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.ImsRegistrationTable;
import unnamed.Log2;
import unnamed.TimeUtils;

public class ACIMSRegistrationService extends BaseJobIntentService {
    public ImsRegistrationTable registrationTable = null;

    public final void deInitialize() {
        try {
            Log2.info("RDD_AdvanceCalling", "imsRegistrationTable deIntialize getting exceuted.");
            ImsRegistrationTable table = this.registrationTable;
            if (table != null) {
                // drop entries older than three days
                table.deleteOlderThan(TimeUtils.toTimestamp(System.currentTimeMillis() - 259200000) - 100);
                this.registrationTable.close();
            }
        } catch (Throwable e) {
            Log2.error("RDD_AdvanceCalling", "Exception in imsRegistrationTable deIntialize: " + e.getMessage());
        }
        // The field is cleared even when pruning or closing throws, so the next addRegistration
        // opens a new table instead of reusing a half-closed one.
        this.registrationTable = null;
    }

    public final boolean addRegistration(String state, long timeStamp) {
        // This lazy open relies on deInitialize having reset the field to null between work items.
        if (this.registrationTable == null) {
            ImsRegistrationTable table = new ImsRegistrationTable(this);
            this.registrationTable = table;
            table.open();
        }
        return this.registrationTable.insert(state, timeStamp);
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        Log2.info("RDD_AdvanceCalling", "imsRegistrationTable onDestroy()");
    }

    @Override // unnamed.BaseJobIntentService
    public void onHandleWork(Intent intent) {
        try {
            Log2.info("RDD_AdvanceCalling", "OnHandleWork for ACIMSRegistrationService");
            if (intent != null) {
                // A missing time_stamp extra falls back to the current time, and the insert's
                // boolean result is ignored.
                addRegistration(intent.getStringExtra("state"), intent.getLongExtra("time_stamp", System.currentTimeMillis()));
            } else {
                Log2.error("RDD_AdvanceCalling", "Intent is null. You should not see this log line");
            }
        } catch (Throwable e) {
            Log2.error("RDD_AdvanceCalling", "Exception in ACIMSRegistrationService onHandleIntent: " + e);
        } finally {
            deInitialize();
        }
    }
}
