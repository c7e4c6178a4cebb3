/*
 * IntentService entry point for scan alarm work; onHandleIntent returns without reading the
 * intent.
 */
package com.cybemex.hss.myverizon.rdd.wifidata.service.scanAlarm;

import android.app.IntentService;
import android.content.Intent;

public class WifiScanAlarmService extends IntentService {

	public WifiScanAlarmService() {
        // The name labels the worker thread.
        super("WifiScanAlarmService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
	}
}
