/*
 * Runnable that calls prepare and then process with its stored event on the target obtained from
 * its processor.
 */
package unnamed;

public final class OwnerTask implements Runnable {
    public final Event payload;
    public final Processor owner;

    public OwnerTask(Processor owner, Event payload) {
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final void run() {
        Processor.getTarget(this.owner).prepare();
        Processor.getTarget(this.owner).process(this.payload);
    }
}
