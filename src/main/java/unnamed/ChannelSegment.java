/*
 * Tracks, in one atomically updated int, how many pointers refer to this segment and how many of
 * its slots are cleaned. The segment counts as removed when that packed value equals
 * getMaxSlots(), meaning no pointers remain and every slot is cleaned, and isClosed() is false.
 * Every update goes through the shared cleanedAndPointersUpdater.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.Volatile;

public abstract class ChannelSegment extends Segment implements Disposable {
    // Upper 16 bits: pointers, lower 16 bits: cleaned slots
    @Volatile
    private volatile int cleanedAndPointers;
    public final long id;

    public ChannelSegment(long id, ChannelSegment prev, int pointers) {
        super(prev);
        this.id = id;
        // Pointers start in the upper half of the value, and the cleaned count starts at zero.
        this.cleanedAndPointers = pointers << Short.SIZE;
    }

    public abstract int getMaxSlots();
    public abstract void onSlotCleaned(int index, Throwable cause, CoroutineContext context);

    @Override
	public boolean isRemoved() {
        return cleanedAndPointersUpdater.get(this) == getMaxSlots() && !isClosed();
    }

    /**
     * Returns `true` if the segment is removed ([isRemoved] also returns `true`),
     * `false` otherwise.
     */
    public final boolean tryDecPointers() {
        // Drops one pointer. With 32 slots, one pointer and all 32 slots cleaned, the value goes
        // from 65568 to 32, so this returns true.
        return cleanedAndPointersUpdater.addAndGet(this, -(1 << Short.SIZE)) == getMaxSlots() && !isClosed();
    }

    public final void incPointers() {
        // Adds one to the lower half, which is the cleaned count. If that reaches getMaxSlots()
        // while no pointers remain, remove() is called.
        if (cleanedAndPointersUpdater.incrementAndGet(this) == getMaxSlots()) {
            remove();
        }
    }

    public final boolean tryIncPointers() {
        int cur;
        do {
            cur = cleanedAndPointersUpdater.get(this);
            // Refuses once the segment counts as removed. Otherwise the compare-and-set retries
            // until it adds one pointer with no racing change in between.
            if (cur == getMaxSlots() && !isClosed()) return false;
        } while (!cleanedAndPointersUpdater.compareAndSet(this, cur, cur + (1 << Short.SIZE)));

        return true;
    }

    public static final AtomicIntegerFieldUpdater<ChannelSegment> cleanedAndPointersUpdater = AtomicIntegerFieldUpdater.newUpdater(ChannelSegment.class, "cleanedAndPointers");
}
