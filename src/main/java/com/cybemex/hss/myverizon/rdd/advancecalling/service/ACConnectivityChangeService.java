/*
 * Provides the IntentService path for connectivity-change work, giving each intent to a fresh
 * ConnectivityChangeHandler on the service's worker thread, as the job-based variant does.
 */
package com.cybemex.hss.myverizon.rdd.advancecalling.service;

import android.app.IntentService;
import android.content.Intent;

import unnamed.ConnectivityChangeHandler;

public class ACConnectivityChangeService extends IntentService {
    public ACConnectivityChangeService() {
        super("ACConnectivityChangeService");
    }

    @Override // android.app.IntentService
    public void onHandleIntent(Intent intent) {
        new ConnectivityChangeHandler().handleIntent(intent, this);
    }
}
