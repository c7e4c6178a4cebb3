/*
 * Runs a deferred query for its owner Processor. call first makes the owner's service ready, then
 * returns the result of the storage query for the three strings fixed at construction.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class DeferredCallTask implements Callable {
    public final String firstArg;
    public final String secondArg;
    public final String thirdArg;
    public final Processor owner;

    public DeferredCallTask(Processor owner, String firstArg, String secondArg, String thirdArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.owner = owner;
    }

    @Override
    public final Object call() {
        Processor.getService(this.owner).ensureReady();
        return Processor.getService(this.owner).getStorage().query(this.firstArg, this.secondArg, this.thirdArg);
    }
}
