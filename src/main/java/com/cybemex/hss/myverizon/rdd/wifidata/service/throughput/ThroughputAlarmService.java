/*
 * IntentService counterpart of the job-intent throughput service: each intent goes to a fresh
 * ThroughputAlarmHandler on the worker thread.
 */
package com.cybemex.hss.myverizon.rdd.wifidata.service.throughput;

import android.app.IntentService;
import android.content.Intent;

import unnamed.ThroughputAlarmHandler;

public class ThroughputAlarmService extends IntentService {

    public ThroughputAlarmService() {
        super("ThroughputAlarmService");
    }

	@Override
	public void onHandleIntent(Intent intent) {
        new ThroughputAlarmHandler(this).handleIntent(intent);
	}
	
}
