package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Hands an input object to an Activity started through an Intent and carries a result back to the
 * waiting thread. publish stores an entry in a static map under its hash code and writes that code
 * into the Intent, and the started Activity finds the entry by reading the extra back. The entry's
 * semaphore gets one permit when onActivityCreate first sees it and a second when setResult
 * removes it. waitForResult consumes both, in that order.
 */
public class ActivityInOutParams {
    public static final HashMap<Integer, ActivityInOutParams> pendingByHash = new HashMap<>();
    public static final String SDATA_HASHCODE = "SDATA_HASHCODE";

    public final Object data;
    public Object result = null;
    /**
     * Fair semaphore that starts with no permits; waitForResult needs two releases to return.
     */
    public final Semaphore resultSignal = new Semaphore(0, true);
    public boolean started = false;

    public ActivityInOutParams(Object data) {
        this.data = data;
    }

    public static ActivityInOutParams findForActivity(Activity activity) {
        synchronized (pendingByHash) {
            Intent intent = activity.getIntent();
            // An Intent without the extra gives key 0.
            int hashCode = intent.getIntExtra(SDATA_HASHCODE, 0);
            return pendingByHash.get(hashCode);
        }
    }
    public static ActivityInOutParams removeForActivity(Activity activity) {
        synchronized (pendingByHash) {
            Intent intent = activity.getIntent();
            int hashCode = intent.getIntExtra(SDATA_HASHCODE, 0);
            return pendingByHash.remove(hashCode);
        }
    }
    public static <IN> IN getDataAndRemove(Activity activity) {
        ActivityInOutParams sd = removeForActivity(activity);
        return sd != null ? (IN)sd.data : null;
    }
    public static <IN> IN getIncomingData(Activity activity) {
        ActivityInOutParams sd = findForActivity(activity);
        return sd != null ? (IN)sd.data : null;
    }
    public static boolean onActivityCreate(Activity activity) {
        ActivityInOutParams sd = findForActivity(activity);
        // No entry means the Activity was not started through publish or its entry was already
        // removed, so the Activity is closed.
        if (sd == null) {
            activity.finish();
            return false;
        } else if (sd.started) {
            return false;
        }

        sd.started = true;
        sd.resultSignal.release();
        return true;
    }
    public static <IN> ActivityInOutParams publish(IN data, Intent aIntent) {
        ActivityInOutParams sd = new ActivityInOutParams(data);
        synchronized (pendingByHash) {
            pendingByHash.put(sd.hashCode(), sd);
        }

        aIntent.putExtra(SDATA_HASHCODE, sd.hashCode());
        return sd;
    }
    public static <OUT> void setResult(Activity activity, OUT result) {
        ActivityInOutParams sd = removeForActivity(activity);
        if (sd != null) {
            sd.result = result;
            sd.resultSignal.release();
        }
    }
    public <OUT> OUT waitForResult(){
        try {
            // The first permit comes from onActivityCreate; after 2000 ms the entry is dropped, so
            // an Activity created later finds nothing and finishes itself.
            if (!resultSignal.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                unregister();
                throw new IllegalStateException("The target Activity doesn't start within 2000ms");
            }
            // The second permit comes from setResult, with no time limit.
            resultSignal.acquire();
        } catch (InterruptedException e) {
            unregister();
            throw new IllegalStateException("Failed to get the response from the target Activity", e);
        }
        return (OUT)this.result;
    }

    public final void unregister() {
        synchronized (pendingByHash) {
            pendingByHash.remove(this.hashCode());
        }
    }
}
