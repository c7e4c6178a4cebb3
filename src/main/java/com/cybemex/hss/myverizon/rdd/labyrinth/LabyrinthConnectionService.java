/*
 * IntentService entry point that logs each delivered intent and passes it, with this service as
 * context, to a new LabyrinthIntentHandler on the service's worker thread.
 */
package com.cybemex.hss.myverizon.rdd.labyrinth;

import android.app.IntentService;
import android.content.Intent;

import unnamed.LabyrinthIntentHandler;
import unnamed.Log2;

public class LabyrinthConnectionService extends IntentService {

	
	public LabyrinthConnectionService() {
		super("LabyrinthConnectionService");
	}

	
	@Override
	public void onHandleIntent(Intent intent) {
		Log2.log("OnHandle Intent Service");
		new LabyrinthIntentHandler().handleIntent(intent, this);

	}

}
