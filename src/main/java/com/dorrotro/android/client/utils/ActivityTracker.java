package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.util.SparseArray;

import unnamed.ResultSink;

/**
 * Assigns increasing integer IDs to Activities, starting at 1, each with its own ResultSink held
 * in a static table. An entry is removed only when its Activity is really finishing, so a destroy
 * that is not a finish keeps the sink for that ID.
 */
public class ActivityTracker {
    public static final SparseArray<ResultSink> liveDataByActivityId = new SparseArray<>();

    public static ActivityTracker sInstance;
    public int nextId = 1;

    public static synchronized ActivityTracker getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityTracker();
        }

        return sInstance;
    }

    public synchronized int onCreateActivity(){
        int id = nextId++;
        liveDataByActivityId.put(id, new ResultSink());
        return id;
    }
    public synchronized ResultSink getLiveData(int id) {
        return liveDataByActivityId.get(id);
    }

    public synchronized void onDestroyActivity(int id, Activity activity){
        if (activity.isFinishing()) {
            liveDataByActivityId.remove(id);
        }
    }
}
