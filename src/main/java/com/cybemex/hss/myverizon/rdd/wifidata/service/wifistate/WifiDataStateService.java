/*
 * IntentService form of the Wi-Fi data state service; each intent is handled on the worker thread
 * by a fresh WifiDataStateHandler.
 */
package com.cybemex.hss.myverizon.rdd.wifidata.service.wifistate;

import android.app.IntentService;
import android.content.Intent;

import unnamed.WifiDataStateHandler;

public class WifiDataStateService extends IntentService {

	public WifiDataStateService() {
        super("WifiDataStateService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
        new WifiDataStateHandler(this).handleIntent(intent);
	}
}
