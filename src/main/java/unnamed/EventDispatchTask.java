/*
 * Captures an event's name, origin, timestamp, params, three flags and tag at construction, so
 * that a Runnable can later pass them unchanged, in that order, to target.dispatchEvent.
 */
package unnamed;

import android.os.Bundle;

public final class EventDispatchTask implements Runnable {

    public final Controller target;

    public final String name;

    public final String origin;

    public final long timestamp;

    public final Bundle params;

    public final boolean flagOne;

    public final boolean flagTwo;

    public final boolean flagThree;

    public final String tag;

    public EventDispatchTask(Controller target, String name, String origin, long timestamp, Bundle params, boolean flagOne, boolean flagTwo, boolean flagThree, String tag) {
        this.name = name;
        this.origin = origin;
        this.timestamp = timestamp;
        this.params = params;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.tag = tag;
        this.target = target;
    }


    /**
     * Each call to run repeats the same dispatch with the same captured values. params is the
     * Bundle reference that was passed in, not a copy.
     */
    @Override
    public final void run() {
        target.dispatchEvent(name, origin, timestamp, params, flagOne, flagTwo, flagThree, tag);
    }
}
