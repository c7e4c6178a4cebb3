/*
 * Holds a name, a timeout in milliseconds, a tagged logger and a lock object for subclasses to
 * share; it has no behaviour of its own.
 */
package unnamed;

public abstract class IntegrityDialogBase {
    public final String name;

    public final long timeoutMillis;

    public final TaggedLogger log = new TaggedLogger("IntegrityDialogWrapper");

    public final Object lock = new Object();

    public IntegrityDialogBase(String name, long timeoutMillis) {
        this.name = name;
        this.timeoutMillis = timeoutMillis;
    }
}
