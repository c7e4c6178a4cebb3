/*
 * Static entry points that forward each call, with the same arguments in the same order, to a
 * static method of a helper class and return that method's result as is. The helpers are grouped
 * by kind of operation: buffering, channel-backed builders, transforms, mapping, de-duplication,
 * per-item side effects, list collection and terminal collection. Methods that take a Continuation
 * follow the Kotlin suspend-call convention, so their Object result may be the suspension marker
 * instead of a finished value. No state is kept here, so the calls can be made in any order.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

public abstract class FlowBuilderKt {
    public static final SuspendHandler withBuffer(SuspendHandler suspendHandler, int i, w7 mode) {
        return BufferFlows.withBuffer(suspendHandler, i, mode);
    }

    /**
     * The trailing int and Object are passed through exactly as received. BufferFlows, not this
     * class, decides how they pick default values for the other arguments.
     */
    public static SuspendHandler withBufferDefaults(SuspendHandler suspendHandler, int i, w7 mode, int i2, Object obj) {
        return BufferFlows.withBufferDefaults(suspendHandler, i, mode, i2, obj);
    }

    public static final SuspendHandler fromBlock(Function2 function2) {
        return ChannelFlows.fromBlock(function2);
    }

    public static final SuspendHandler transformEach(SuspendHandler suspendHandler, Function3 function3) {
        return TransformFlows.transformEach(suspendHandler, function3);
    }

    public static final Object collectTransformed(SuspendHandler suspendHandler, Vm collector, Continuation continuation) {
        return TransformFlows.collectTransformed(suspendHandler, collector, continuation);
    }

    public static final Object collectAll(SuspendHandler suspendHandler, Continuation continuation) {
        return TerminalFlows.collectAll(suspendHandler, continuation);
    }

    public static final SuspendHandler withDefaultBuffer(SuspendHandler suspendHandler) {
        return BufferFlows.withDefaultBuffer(suspendHandler);
    }

    public static final SuspendHandler distinct(SuspendHandler suspendHandler) {
        return DistinctFlows.distinct(suspendHandler);
    }

    public static final SuspendHandler mapEach(SuspendHandler suspendHandler, Function2 function2) {
        return MapFlows.mapEach(suspendHandler, function2);
    }

    /**
     * Takes the collector first and the source second, which is the reverse of the other terminal
     * calls. This matches the argument order of TerminalFlows.emitAllFrom.
     */
    public static final Object emitAllFrom(Vm collector, SuspendHandler suspendHandler, Continuation continuation) {
        return TerminalFlows.emitAllFrom(collector, suspendHandler, continuation);
    }

    public static final Object emitAllFromChannel(Vm collector, ChannelHandle channelHandle, Continuation continuation) {
        return ChannelSends.emitAllFromChannel(collector, channelHandle, continuation);
    }

    /**
     * Has no return value, so the outcome of the check can reach the caller only through an
     * exception or a side effect of FlowOperators.checkCollector.
     */
    public static final void checkCollector(Vm collector) {
        FlowOperators.checkCollector(collector);
    }

    public static final Object collectToList(SuspendHandler suspendHandler, Continuation continuation) {
        return ListFlows.collectToList(suspendHandler, continuation);
    }

    public static final SuspendHandler fromChannelBlock(Function2 function2) {
        return ChannelFlows.fromChannelBlock(function2);
    }

    /**
     * The only entry point that takes a scope. It has no Continuation, so it returns the pt value
     * from TerminalFlows.launchCollect directly instead of suspending.
     */
    public static final pt launchCollect(SuspendHandler suspendHandler, Hc scope) {
        return TerminalFlows.launchCollect(suspendHandler, scope);
    }

    public static final SuspendHandler handleWith(SuspendHandler suspendHandler, Function3 function3) {
        return FlowOperators.handleWith(suspendHandler, function3);
    }

    public static final SuspendHandler onEachItem(SuspendHandler suspendHandler, Function2 function2) {
        return OnEachFlows.onEachItem(suspendHandler, function2);
    }

    public static final SuspendHandler operateWith(SuspendHandler suspendHandler, Function2 function2) {
        return FlowOperators.operateWith(suspendHandler, function2);
    }

    public static final SuspendHandler transformWithState(SuspendHandler suspendHandler, Function4 function4) {
        return TransformFlows.transformWithState(suspendHandler, function4);
    }

    public static final SuspendHandler filterMapEach(SuspendHandler suspendHandler, Function2 function2) {
        return MapFlows.filterMapEach(suspendHandler, function2);
    }
}
