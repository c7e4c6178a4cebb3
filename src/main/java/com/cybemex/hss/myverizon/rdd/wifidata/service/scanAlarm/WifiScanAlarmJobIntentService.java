/*
 * Job-intent entry point for scan alarm work; onHandleWork returns without reading the intent.
 */
package com.cybemex.hss.myverizon.rdd.wifidata.service.scanAlarm;

import android.content.Intent;

import unnamed.BaseJobIntentService;

public class WifiScanAlarmJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
    }

}
