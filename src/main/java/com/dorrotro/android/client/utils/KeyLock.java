/*
 * Provides named mutual-exclusion locks, each key backed by its own fair single-permit semaphore
 * shared across threads. A thread must call activate, then lock with its keys, then unlock. On a
 * thread that is not activated, lock and unlock do nothing.
 */
package com.dorrotro.android.client.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;

public class KeyLock {

    public static final KeyLock instance = new KeyLock();
    public static KeyLock getInstance() { return instance; }

    /**
     * Holds the semaphores the current thread owns. It is null until activate is called and again
     * after unlock.
     */
    protected final ThreadLocal<List<Semaphore>> mSemList = new ThreadLocal<>();
    protected final Map<String, Semaphore> mKeyMap = new HashMap<>();
    /**
     * Guards only the lookup and creation of entries in mKeyMap, not the keys themselves.
     */
    protected final Semaphore mLoc = new Semaphore(1, true);

    /**
     * Call this method to activate key locking if you want to access LOCK methods.
     */
    public void activate() {
        mSemList.set(new ArrayList<>());
    }

    public void lock(List<String> keys) throws InterruptedException {
        List<Semaphore> semList = mSemList.get();
        if (semList == null) {
            return;//don't lock in case NOT ACTIVATED!!!
        }
        // A thread cannot lock a second time before it unlocks.
        if (!semList.isEmpty()) {
            throw new IllegalStateException("The list is not empty: " + semList.size());
        }

        // sorted key order keeps the acquisition order consistent across threads
        TreeSet<String> keySet = new TreeSet<>(keys);
        // Semaphores are gathered while holding mLoc but acquired after it is released, so a
        // thread waiting on a key does not block other threads' map lookups.
        List<Semaphore> toAcquire = new ArrayList<>();
        for (String key : keySet) {
            mLoc.acquire();
            Semaphore semaphore;
            try {
                semaphore = mKeyMap.get(key);
                if (semaphore == null) {
                    semaphore = new Semaphore(1, true);
                    mKeyMap.put(key, semaphore);
                }
            } finally {
                mLoc.release();
            }
            toAcquire.add(semaphore);
        }

        for (Semaphore semaphore : toAcquire) {
            semaphore.acquire();
            // Each semaphore is recorded as soon as it is held, so if an acquire is interrupted,
            // unlock releases only the keys already held.
            semList.add(semaphore);
        }
    }

    public void unlock() {
        List<Semaphore> semList = mSemList.get();
        if (semList == null) {
            return; //don't try unlock in case NOT ACTIVATED!!!
        }
        for (Semaphore semaphore : semList) {
            semaphore.release();
        }
        // Removing the list means activate must be called again before the next lock takes effect.
        mSemList.remove();
    }
}
