/*
 * Job-intent service that passes each Wi-Fi data state intent to a new WifiDataStateHandler built
 * with this service.
 */
package com.cybemex.hss.myverizon.rdd.wifidata.service.wifistate;

import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.WifiDataStateHandler;

public class WifiDataStateJobIntentService extends BaseJobIntentService {

    @Override
    public void onHandleWork(Intent intent) {
        new WifiDataStateHandler(this).handleIntent(intent);
    }
}
