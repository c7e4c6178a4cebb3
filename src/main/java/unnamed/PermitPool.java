/*
 * Bounds concurrent work with a fair semaphore of maxPermits, and tracks each granted permit as a
 * holder in a set. acquirePermit creates a holder that records an id, the request time and a weak
 * reference to the calling thread. It refuses when too many threads are queued, otherwise takes a
 * permit, with or without a timeout, and stores the holder. A background housekeeper started after
 * a successful acquire, and housekeep calls made during each acquire, hand back permits held past
 * permitTimeoutMs or owned by a gone thread. releasePermit returns a permit early, and the set and
 * semaphore change together under the pool's monitor.
 */
package unnamed;

import com.zaltavo.verizon.loginclient.util.LogHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PermitPool {
    /**
     * Holders currently owning a permit; kept under this pool's monitor so its size tracks permits
     * taken from the semaphore.
     */
    public final HashSet<PermitHolder> permitHolders;
    public final Semaphore             permitSemaphore;
    public final int                   maxWaiters;
    public final int maxPermits;
    public final long permitTimeoutMs;
    public Thread                      housekeeperThread;
    public final Clock2.Clock         clock;
    public       long                  housekeepIntervalMs = 5 * 1000;

    public long idCounter = 0;
    public       int                   threadCounter       = 0;

    public PermitPool(int maxPermits, int maxWaiters, long permitTimeoutMs) {

        this.maxWaiters = maxWaiters;
        this.maxPermits = maxPermits;
        this.permitTimeoutMs = permitTimeoutMs;

        housekeeperThread = null;
        permitHolders = new HashSet<PermitHolder>(maxWaiters);
        // Fairness makes timed acquires be served in arrival order.
        permitSemaphore = new Semaphore(maxPermits, true);
        clock = Clock2.getClock();
    }

    public Object acquirePermit(long waiterTimeoutMs) {
        PermitHolder permit;
        synchronized (this) {
            permit = new PermitHolder();
            // Reclaiming stale permits before queueing means a dead holder does not block this
            // caller until the next housekeeper pass.
            housekeep();
        }
        // The queue-length check is not atomic with the acquire below; with maxWaiters 2 and two
        // threads queued, a third gets null without waiting, and maxWaiters of zero or less turns
        // the limit off.
        if (maxWaiters > 0) {
            int waiters = permitSemaphore.getQueueLength();
            if (waiters >= maxWaiters) {
                Log2.warn("", "acquirePermit - already have MAX WAITERS (" + maxWaiters + ").  aborting");
                return null;
            }
        }

        boolean acquired = false;
        try {

            // The no-argument tryAcquire returns at once, and may take a permit ahead of queued
            // threads.
            if (maxWaiters <= 0 || waiterTimeoutMs <= 0) {
                acquired = permitSemaphore.tryAcquire();
            } else {
                acquired = permitSemaphore.tryAcquire(waiterTimeoutMs, TimeUnit.MILLISECONDS);
            }

            if (acquired) {
                // Must be set before the holder enters the set: housekeep would see -1 +
                // permitTimeoutMs, which is below now, and expire it at once.
                permit.acquiredTime = clock.now();
                // The set is updated under the monitor here, as housekeep and releasePermit
                // change it under the monitor.
                synchronized (this) {
                    permitHolders.add(permit);
                }

                long elapsed = permit.acquiredTime - permit.requestedTime;
                Log2.debug("", "acquirePermit - work permit '" + permit.id + "' acquired (wait time:" + LogHelper.formatDuration(elapsed) + ")");

            } else {
                Log2.warn("", "acquirePermit - failed to acquire permit.  Aborting.");
                // Null tells the caller nothing was granted; this holder was never added to the
                // set, so there is nothing to reclaim.
                permit = null;
            }
        } catch (InterruptedException e) {
            Log2.error("", "getPermit - waiter interrupted. failing.", e);
            permit = null;
        }

// ensure the housekeeper is running
        if (null != permit) {
            // Unsynchronized read; startHousekeeper re-checks under the monitor and returns if a
            // live housekeeper exists.
            if (null == housekeeperThread) {
                startHousekeeper();
            }
        }
        return permit;
    }

    public final synchronized long nextId() {
        return idCounter++;
    }

    /**
     * Performs housekeeping tasks.
     *
     * @return true if there are no active work permits
     */
    public final synchronized boolean housekeep() {
        // Removals are gathered and applied after the loop, because removing from the HashSet
        // while iterating it would throw ConcurrentModificationException.
        ArrayList<PermitHolder> itemsToRemove = new ArrayList<PermitPool.PermitHolder>();

        long now = clock.now();
        for (PermitHolder item : permitHolders) {
            // Acquired at 1000 with a 500 ms timeout and now 1600: 1500 < 1600, so the permit
            // expires.
            boolean expired = item.acquiredTime + permitTimeoutMs < now;

            Thread callingThread = item.callingThread.get();
            // Starts true so an expired holder is removed too; it is cleared only for an unexpired
            // holder whose thread is still alive.
            boolean threadDead = true;

            if (expired) {
                Log2.warn("", "housekeeping - expiring worker permit '" + item.id);
            } else if (null != callingThread && callingThread.isAlive()) {
                threadDead = false;
            } else {
                Log2.warn("", "housekeeping - removing permit holder '" + item.id + "' because thread is dead/null");
            }

            if (expired || threadDead) {
                itemsToRemove.add(item);
            }
        }

        permitHolders.removeAll(itemsToRemove);
        // One permit goes back per removed holder; releasing zero changes nothing.
        permitSemaphore.release(itemsToRemove.size());

        // A permit taken but not yet added to the set still counts as active here, which keeps the
        // housekeeper running.
        int activePermits = maxPermits - permitSemaphore.availablePermits();
        int size = permitHolders.size();
        return activePermits == 0 && size == 0;

    }

    /**
     * Release a work permit
     *
     * @param permit work permit to release
     * @return true if a valid permit was released
     */
    public boolean releasePermit(Object permit) {
        if (!(permit instanceof PermitHolder)) {
            Log2.warn("", "releasePermit - called with null/invalid permit. no-op");
            return false;
        }

        PermitHolder holder = (PermitHolder) permit;
        synchronized (this) {
            // Releasing a holder twice, or one housekeep already expired, returns false without
            // releasing again, so the semaphore never exceeds maxPermits.
            if (permitHolders.contains(holder)) {
                permitHolders.remove(holder);
                holder.releasedTime = clock.now();
                permitSemaphore.release();
                return true;
            }

            Log2.warn("", "releasePermit - called with unknown permit.  no-op.");
        }
        return false;

    }

    /**
     * Inner class: its initializer takes the id from the owning pool's counter and the request
     * time from that pool's clock.
     */
    public class PermitHolder {
        public final long            id;
        public final WeakReference<Thread> callingThread;
        public final long            requestedTime;
        public       long            acquiredTime = -1;
        public       long            releasedTime = -1;

        {
            // nextId locks the pool, which acquirePermit already holds here; Java monitors are
            // reentrant, so this does not deadlock.
            id = nextId();
            this.requestedTime = PermitPool.getClock(PermitPool.this).now();
            // A weak reference does not keep a finished thread alive, and once cleared housekeep
            // treats the thread as dead.
            callingThread = new WeakReference<Thread>(Thread.currentThread());


        }

        @Override
        public String toString() {
            Thread thread = callingThread.get();
            String threadName = "<none>";
            if (null != thread) {
                threadName = thread.getName();
            }
            return String.format(Locale.ENGLISH, "PermitHolder{id:%d,requested:%d,acquired:%d,released:%d, callingThread:%s",
                    id, requestedTime, acquiredTime, releasedTime, threadName);

        }
    }

    public final void startHousekeeper() {
        synchronized (this) {
            if (null != housekeeperThread && housekeeperThread.isAlive()) {
                return;
            }

            Runnable housekeeperTask = new Runnable() {
                @Override
                public void run() {
                    // Sleeps housekeepIntervalMs, 5000 ms by default, then runs housekeep, and
                    // stops once it reports no active permits.
                    for (; ; ) {
                        try {
                            Thread.sleep(getHousekeepIntervalMs(PermitPool.this));
                        } catch (InterruptedException e) {
                            // yay - hope we're done
                        }
                        boolean done = isHousekeepingDone(PermitPool.this);
                        if (done) {
                            // Clearing the field lets the next successful acquire start a new
                            // housekeeper.
                            setHousekeeperThread(PermitPool.this, null);
                            break;
                        }
                    }
                }
            };

            // threadCounter gives each housekeeper a distinct name suffix.
            housekeeperThread = new Thread(housekeeperTask, "example.eap.wrkmgr-housekeeper" + threadCounter++);
            housekeeperThread.start();
        }

    }

    /**
     * Static accessors that take the pool as an argument; the housekeeper task reads the interval
     * and calls housekeep through them.
     */
    public static long getHousekeepIntervalMs(PermitPool pool) {
        return pool.housekeepIntervalMs;
    }

    public static Clock2.Clock getClock(PermitPool permitPool) {
        return permitPool.clock;
    }

    public static void setHousekeeperThread(PermitPool permitPool, Thread housekeeperThread) {
        permitPool.housekeeperThread = housekeeperThread;
    }

    public static long getNextId(PermitPool permitPool) {
        return permitPool.nextId();
    }

    public static boolean isHousekeepingDone(PermitPool permitPool) {
        return permitPool.housekeep();
    }
}
