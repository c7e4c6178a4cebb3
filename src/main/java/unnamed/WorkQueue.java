package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.pelvatix.eps.util.EpsLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class WorkQueue {
    public final LinkedList pendingItems = new LinkedList<>();

    public final HashSet activeItems = new HashSet<>();

    public final int maxActive;
    public final int maxPending;
    public final Class itemType;

    /**
     * base class for an item enqueued for pending and / or active processing.
     */
    public abstract static class WorkItem {
        public final long createdAt = SystemClock.elapsedRealtime();

        public long startedAt = -1;
        public long finishedAt = -1;


        public long getCreatedAt() {
            return this.createdAt;
        }

        public abstract long getTimeoutMillis();

        public abstract String describe();

        public abstract void onExpired();
    }

    // -- construction

    /**
     * construct a managed work processing queue.
     *
     * @param maxPending maximum number of pending items
     * @param maxActive  maximum number of active items
     * @param type       the concrete work item type being managed. used to check timeout messages
     */
    public WorkQueue(int maxPending, int maxActive, Class type) {
        this.maxActive = maxActive;
        this.maxPending = maxPending;
        this.itemType = type;
    }

    /**
     * drain the active items, cancelling their timeouts.
     *
     * @return a new list with a reference to any currently active items.
     */
    public synchronized List drainActive() {
        ArrayList items = new ArrayList<>(activeItems.size());
        Iterator it = activeItems.iterator();
        while (it.hasNext()) items.add((WorkItem) it.next());
        // active items are cleared before their timeouts are cancelled; both happen under the
        // lock, so no timeout for them is handled in between.
        activeItems.clear();

        it = items.iterator();
        while (it.hasNext()) {
            WorkItem item = (WorkItem) it.next();
            cancelTimeout(item);
        }

        return items;
    }

    /**
     * drain the pending items, cancelling their timeouts.
     *
     * @return a new list with a reference to any currently pending items.
     */
    public synchronized List drainPending() {
        ArrayList items = new ArrayList(pendingItems.size());
        Iterator it = pendingItems.iterator();
        while (it.hasNext()) items.add((WorkItem) it.next());
        // pending items are cleared first, so any timeout that was already dispatched finds
        // nothing and is ignored.
        pendingItems.clear();

        it = items.iterator();
        while (it.hasNext()) {
            WorkItem item = (WorkItem) it.next();
            cancelTimeout(item);
        }

        return items;
    }

    /**
     * determine if any pending / active (nonexpired) requests remain.<br/>
     * expired requests found during the check are removed
     * from the queue(s) and their timeouts are cancelled.
     *
     * @return a boolean flag indicating if any active / non-expired requests remain
     */
    public synchronized boolean hasPendingWork() {
        expireItems(this.pendingItems);
        expireItems(this.activeItems);

        return !(this.pendingItems.isEmpty() && this.activeItems.isEmpty());
    }

    /**
     * add an item to the pending queue.
     *
     * @param item a work item
     * @return true if the item was queued, false if it was rejected due to queue fullness
     */
    public synchronized boolean enqueue(WorkItem item) {
        // a maxPending of zero or less rejects every item.
        if (this.pendingItems.size() >= this.maxPending) {
            EpsLog.debugInfo(getLogTag(),
                    "queue if full. rejecting work item");
            return false;
        } else {
            this.pendingItems.add(item);
            // the timeout is armed at enqueue and counts from createdAt, so time spent pending
            // counts against the same budget as time spent active.
            scheduleTimeout(item);
            return true;
        }
    }

    /**
     * mark an active work item as finished and cancel its timeout.
     *
     * @param item the completed work item
     * @return true if the item was found and marked complete, false otherwise
     */
    public synchronized boolean finishWorkItem(WorkItem item) {
        if (item == null) {
            return false;
        }
        if (!this.activeItems.remove(item)) {
            EpsLog.debugNotice(getLogTag(), "finishActiveWorkItem - work item '" + item.describe() + " not in active queue. no-op");
            return false;
        }
        // the timeout is cancelled before finishedAt is set; a timeout already dispatched finds
        // the item gone from both collections and is ignored.
        this.handler.removeMessages(TIMEOUT_MESSAGE_WHAT_CODE, item);
        item.finishedAt = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * poll and return the next item from the pending queue, if there is one.
     *
     * @return the next pending item, or null if none is found, or the active item limit is reached / exceeded.
     */
    public synchronized WorkItem startNext() {
        // startNext only checks the active limit; it never arms a timeout, because the one armed
        // by enqueue is still outstanding.
        if (this.activeItems.size() >= this.maxActive) {
            return null;
        }
        WorkItem item = (WorkItem) this.pendingItems.poll();
        if (item == null) {
            return null;
        }
        item.startedAt = SystemClock.elapsedRealtime();
        this.activeItems.add(item);
        return item;
    }

    // -- timeout helper

    public final Handler handler = createHandler();

    /**
     * messages are matched on this code plus the item identity, so each item has at most the one
     * timeout sent by scheduleTimeout.
     */
    private final int TIMEOUT_MESSAGE_WHAT_CODE = 8899;


    public final void cancelTimeout(WorkItem item) {
        this.handler.removeMessages(TIMEOUT_MESSAGE_WHAT_CODE, item);
    }

    public final Handler createHandler() {
        // timeouts run on the main looper, so handleTimeout and onTimeout run on the main thread
        // whatever thread enqueued the item.
        return new Handler(Looper.getMainLooper(),
                (msg) -> {
                    if (msg.what == TIMEOUT_MESSAGE_WHAT_CODE) {
                        Object obj = msg.obj;
                        // itemType guards the cast, so a message with this code but a foreign obj
                        // is consumed without action.
                        if (obj != null && itemType.isInstance(obj)) {
                            handleTimeout((WorkItem) itemType.cast(msg.obj));
                        }
                        return true;
                    }
                    return false;
                });
    }


    public final void handleTimeout(WorkItem item) {
        if (item == null) {
            return;
        }
        boolean active, pending;
        // only the removal is synchronized; onTimeout runs outside the lock so subclasses can call
        // back into the queue.
        synchronized (this) {
            pending = this.pendingItems.remove(item);
            active = this.activeItems.remove(item);
        }
        if (!pending && !active) {
            EpsLog.debugTrace(getLogTag(), "handleTimeout - ignoring timeout for " + item.describe() + " (not found)");
            return;
        }
        EpsLog.debugTrace(getLogTag(),
                "handleTimeout - timing out request " + item.describe()
        );
        // hand the timed-out item to onTimeout().
        onTimeout(item, pending);
    }

    public final void scheduleTimeout(WorkItem item) {
        Message message = new Message();
        message.what = TIMEOUT_MESSAGE_WHAT_CODE;
        message.obj = item;
        // with a 5000 ms timeout and an item created 1200 ms ago, the message is delayed 3800 ms;
        // an item already past its budget is sent with no delay.
        long msUntilTimeout = item.getTimeoutMillis()
                - (SystemClock.elapsedRealtime() - item.getCreatedAt());
        if (msUntilTimeout > 0) {
            this.handler.sendMessageDelayed(message, msUntilTimeout);
        } else {
            this.handler.sendMessage(message);
        }
    }

    /**
     * allow overriders to perform alternate work during a timeout.
     *
     * @param item       the expired work item.
     * @param wasPending true if the item was timed out while pending, false otherwise
     */
    public void onTimeout(WorkItem item, boolean wasPending) {
        item.onExpired();
    }

    public abstract String getLogTag();

    /**
     * drop any expired items (timed out) from the queue.<br/>
     * the timeouts of any such dropped items are cancelled.<br/>
     *
     * @param queue the queue to scan for expired entries
     */
    public final void expireItems(Collection queue) {
        long now = SystemClock.elapsedRealtime();
        if (queue.size() > 0) {
            ArrayList timedOutItems = new ArrayList(queue.size());
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                WorkItem item = (WorkItem) it.next();
                // expiry is strict: the item is kept at exactly createdAt plus timeout and is
                // expired one millisecond later. Items expired here never reach onTimeout or
                // onExpired.
                if (now > (item.getCreatedAt() + item.getTimeoutMillis())) {
                    timedOutItems.add(item);
                }
            }
            // remove all timed-out items.
            it = timedOutItems.iterator();
            while (it.hasNext()) {
                WorkItem item = (WorkItem) it.next();
                EpsLog.debugTrace(getLogTag(), "housekeeping found expired work item: " + item.describe());
                // removal is done after the scan so the collection is not changed while it is
                // being iterated.
                queue.remove(item);
                cancelTimeout(item);
            }
        }
    }
}
