/*
 * Job-queue variant of LabyrinthConnectionService: callers enqueue work through enqueueJob, and
 * each delivered intent goes to a new LabyrinthIntentHandler.
 */
package com.cybemex.hss.myverizon.rdd.labyrinth;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseJobIntentService;
import unnamed.LabyrinthIntentHandler;
import unnamed.Log2;

public class LabyrinthConnectionServiceJobIntent extends BaseJobIntentService{

    public static void enqueueJob(Context context, Intent work) {
    	Log2.log("enqueueJob Job Intent Service");
      // Every enqueue for this class uses job id 13000.
      enqueueWork(context, LabyrinthConnectionServiceJobIntent.class, 13000, work);
    }
	
	@Override
	public void onHandleWork(Intent intent) {
		Log2.log("OnHandle Job Intent Service");
		new LabyrinthIntentHandler().handleIntent(intent, this);

		
	}

}
