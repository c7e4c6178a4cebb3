/*
 * A plain IntentService that hands each start intent to a fresh AvsSync on its worker thread;
 * AVSContentProvider.query starts it when the battery-optimization check returns true. Binding
 * returns an empty LocalBinder and does not go through onStartCommand.
 */
package com.pelvatix.vzwavs;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import unnamed.AvsSync;

public class AVSService extends IntentService {

	public final String serviceTag = "MVS_VZWAVSService";
	public AvsSync intentProcessor;

	public AVSService() {
		super("AVSService");
	}

	public final IBinder binder = new LocalBinder();
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder {
	}

	@Override
	public void onHandleIntent(Intent intent) {
		intentProcessor.handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This is created before super queues the intent, so onHandleIntent finds it set.
		intentProcessor = new AvsSync(this, serviceTag);
		return super.onStartCommand(intent, flags, startId);
	}
}
