/*
 * Job-intent service that hands each throughput alarm intent to a new ThroughputAlarmHandler bound
 * to this service.
 */
package com.cybemex.hss.myverizon.rdd.wifidata.service.throughput;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.ThroughputAlarmHandler;

public class ThroughputAlarmJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        new ThroughputAlarmHandler(this).handleIntent(intent);
    }
}
