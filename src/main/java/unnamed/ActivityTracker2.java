package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;

import com.dorrotro.android.client.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * tracks activities by id and queues updaters for tracked activities that are not currently alive.
 */
public class ActivityTracker2 {

    public static final String TAG = "b1";

    public static ActivityTracker2 instance;

    public static String getTag() {
        return TAG;
    }

    /**
     * an update applied to a live activity.
     */
    public interface ActivityUpdater {
        void apply(Activity activity);
    }

    public static class SetResultUpdater implements ActivityUpdater {
        public final int resultCode;

        public final Intent resultData;

        /**
         * construct an activity updater that sets the given activity's result data.<br/>
         * after setting the result, the activity is finished automatically.
         *
         * @param resultCode the result code to come back to the activity with
         * @param resultData an intent to sent to the activity as the result object
         */
        public SetResultUpdater(int resultCode, Intent resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void apply(Activity activity) {
            Logger.i(getTag() + ".SetResultUpdater",
                    "update() - setting activity result and finishing. (rc:" + this.resultCode + ")");
            activity.setResult(resultCode, resultData);
            // finishing makes isFinishing true, so the later destroy for this id removes the
            // record.
            activity.finish();
        }
    }

    public synchronized static ActivityTracker2 getInstance() {
        if (instance == null) {
            instance = new ActivityTracker2();
        }
        return instance;
    }

    public static class ActivityRecord {
        public Activity activity;

        public static Activity getActivity(ActivityRecord record) {
            return record.activity;
        }

        public static List getUpdaters(ActivityRecord record) {
            return record.updaters;
        }

        public static long getLastUpdated(ActivityRecord record) {
            return record.lastUpdated;
        }

        public static void setActivity(ActivityRecord record, Activity activity) {
            record.activity = activity;
        }

        public static void setLastUpdated(ActivityRecord record, long lastUpdated) {
            record.lastUpdated = lastUpdated;
        }

        public final List updaters;

        public long lastUpdated = SystemClock.elapsedRealtime();

        public ActivityRecord(Activity activity) {
            this.activity = activity;
            this.updaters = new ArrayList<>();
        }
    }

    public final SparseArray activities = new SparseArray<>();

    public int nextId = 1;

    public synchronized int allocateId() {
        // ids start at 1 and only ever grow; this method is synchronized, like the other
        // members that change state.
        return nextId++;
    }

    /**
     * request tracking for the given activity id.<br/>
     * the activity may be bound (if not already bound)<br/>
     *
     * @param activityId the activity id to track. no validations are performed, and the
     *                   activity id "namespace" is caller defined
     * @param activity   an instance to track
     */
    public synchronized void onCreateActivity(int activityId, Activity activity) {
        ActivityRecord record = (ActivityRecord) this.activities.get(activityId);
        if (record == null) {
            this.activities.put(activityId, new ActivityRecord(activity));
        } else {
            Logger.d(TAG,
                    "onCreateActivity - existing activity " + activityId
                            + ". sending updates and re-using."
            );
            // re-bind the existing record to the new activity and apply any queued updaters
            ActivityRecord.setActivity(record, activity);
            // queued updaters run in insertion order, on the new activity, while this tracker's
            // lock is held; an updater that finishes the activity does not stop the rest from
            // running.
            Iterator it =
                    ActivityRecord.getUpdaters(record).iterator();
            while (it.hasNext()) {
                ((ActivityUpdater) it.next()).apply(activity);
            }

            // cleared only after every updater ran, so an updater that throws leaves the whole
            // queue, including ones already applied, to run again on the next create.
            ActivityRecord.getUpdaters(record).clear();
            // a re-bind counts as activity for pruneStaleRecords, so a record that keeps being
            // recreated is not pruned.
            ActivityRecord.setLastUpdated(record, SystemClock.elapsedRealtime());
        }
    }

    /**
     * indicate that the activity for the given activityId was destroyed.
     *
     * @param activityId a previously tracked activityId
     */
    public synchronized void onDestroyActivity(int activityId) {
        ActivityRecord record = (ActivityRecord) this.activities.get(activityId);
        if (record == null) {
            Logger.w(TAG, "onDestroyActivity - untracked activityId:"
                    + activityId + ". Multiple onDestroyActivity() calls after finish()? "
            );
            return;
        }

        Activity activity = ActivityRecord.getActivity(record);
        if (activity == null) {
            Logger.w(TAG, "onDestroyActivity - activity already null. duplicate onDestroy calls w/o finish? (activityId:" + activityId + ")");
            return;
        }
        // only a finishing activity ends tracking; a destroy without finish (for example a
        // configuration change) keeps the id so the recreated activity can pick up the record.
        if (activity.isFinishing()) {
            this.activities.remove(activityId);
        } else {
            // keep the record without an activity, so that updaters queued meanwhile
            // are applied when the next activity for this id is created.
            Logger.w(TAG, "onDestroyActivity - destroy for non-finishing activity. continue tracking. (activityId:" + activityId + ")");
            // a null activity is what makes updateActivity queue instead of apply, and what makes
            // a second destroy for this id a no-op.
            ActivityRecord.setActivity(record, null);
            ActivityRecord.setLastUpdated(record, SystemClock.elapsedRealtime());
        }
    }

    /**
     * remove activity records that have not been updated in at least maxAgeMillis.
     *
     * @param maxAgeMillis a max age threshold
     */
    public synchronized void pruneStaleRecords(long maxAgeMillis) {
        if (this.activities.size() == 0) { // nothing to do.
            return;
        }
        long now = SystemClock.elapsedRealtime();
        ArrayList activityIdsToRemove = new ArrayList(this.activities.size());
        for (int i = 0; i < this.activities.size(); i++) {
            int activityId = this.activities.keyAt(i);
            ActivityRecord record = (ActivityRecord) this.activities.valueAt(i);
            // a record is stale when lastUpdated is strictly older than now minus maxAgeMillis;
            // with now 10000 and maxAgeMillis 3000, a record last touched at 6999 is removed and
            // one at 7000 is kept.
            if (record == null || ActivityRecord.getLastUpdated(record) < (now - maxAgeMillis)) {
                activityIdsToRemove.add(activityId);
            }
        }
        // ids are collected first and removed afterwards, because removing while indexing with
        // keyAt and valueAt would shift the indices being walked.
        Iterator it = activityIdsToRemove.iterator();
        while (it.hasNext()) {
            int activityId = (Integer) it.next();
            Logger.i(TAG, "pruneStaleActivityRecords - pruning expired activity " + activityId);
            this.activities.remove(activityId);
        }
    }

    /**
     * update an activity, or queue the updater for later.<br/>
     * pending updaters are applied in FIFO order when the next activity is created.<br/>
     *
     * @param activityId      the activity id to act on
     * @param activityUpdater the updater function (lambda) to apply to the live activity
     */
    public synchronized void updateActivity(int activityId, ActivityUpdater activityUpdater) {
        // see if we have an activity for this id already, so that we can
        // apply the updater now.
        ActivityRecord record = (ActivityRecord) this.activities.get(activityId);
        // updates for an id that was never created, or was already finished or pruned, are
        // dropped, not queued.
        if (record == null) {
            Logger.w(TAG, "updateActivity - ignoring request to update untracked activity (activityId:" + activityId + ")");
            return;
        }
        Activity activity = ActivityRecord.getActivity(record);
        if (activity == null) {
            Logger.d(TAG, "updateActivity - queuing activityUpdater() for activityId " + activityId);
            // queueing refreshes lastUpdated, so a pending update also keeps the record from being
            // pruned.
            ActivityRecord.getUpdaters(record).add(activityUpdater);
            ActivityRecord.setLastUpdated(record, SystemClock.elapsedRealtime());
        } else {
            // note: it is possible to have a non-null, but already finished activity.
            activityUpdater.apply(activity);
        }
    }
}
