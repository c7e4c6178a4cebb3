/*
 * Helpers for flows. stateOf builds a state flow, the NONE and PENDING markers are shared
 * singletons, and fuseChannel decides whether a producer needs channel fusing.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public abstract class FlowUtils {
    public static final FlowMarker NONE = new FlowMarker("NONE");
    public static final FlowMarker PENDING = new FlowMarker("PENDING");

    public static final StateFlow stateOf(Object value) {
        // null is stored as a marker object
        if (value == null) {
            // Null is replaced with a marker, so the state flow always holds a non-null value.
            value = NullMarker.NULL;
        }

        return new StateFlowImpl(value);
    }

    public static final FlowMarker NONE() {
        return NONE;
    }

    public static final FlowMarker PENDING() {
        return PENDING;
    }

    public static final Flow fuseChannel(FlowProducer flowProducer, CoroutineContext coroutineContext2, int capacity, BufferOverflow bufferOverflow) {
        // Returns the producer unchanged only for DROP_OLDEST with a capacity of 0, 1 or -2. For
        // example, DROP_OLDEST with capacity 1 returns the producer as is, while capacity 5 goes
        // through ChannelFlows.fuse.
        return bufferOverflow == BufferOverflow.DROP_OLDEST && (capacity >= 0 && capacity < 2 || capacity == -2) ? flowProducer :
                ChannelFlows.fuse(flowProducer, coroutineContext2, capacity, bufferOverflow);
    }
}
