package com.dorrotro.android.client.asm.core.uaf;

import com.dorrotro.android.client.utils.IAntiHammeringCallback;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabase;

/**
 * Failed-attempt counting of an on-device authenticator's matcher: after the allowed number of
 * failures the user is locked out (the lock time is kept); a success resets the count.
 */
public class AntiHammering extends IAntiHammeringCallback {

    /** Called when the authenticator's registrations are to be erased. */
    public interface IEraseCallback {
        void onErase();
    }

    private final AuthenticatorDatabase database;
    private final IEraseCallback eraseCallback;
    private int failedCount;
    private long lockedAt;

    public AntiHammering(AuthenticatorDatabase database, IEraseCallback eraseCallback) {
        this.database = database;
        this.eraseCallback = eraseCallback;
    }

    private long now() {
        return mTimeProvider != null ? mTimeProvider.getCurrentTime() : System.currentTimeMillis();
    }

    @Override
    public synchronized boolean incrementFailedCount() {
        failedCount++;
        if (failedCount >= mMaxFalseAttempts)
            lockedAt = now();
        return true;
    }

    @Override
    public synchronized boolean resetFailedCount() {
        failedCount = 0;
        lockedAt = 0;
        return true;
    }

    @Override
    public synchronized int getFailedCount() {
        return failedCount;
    }

    @Override
    public synchronized long getLockedState() {
        if (lockedAt != 0 && mLockoutPeriod > 0 && now() - lockedAt >= mLockoutPeriod) {
            failedCount = 0;
            lockedAt = 0;
        }
        return lockedAt;
    }
}
