/*
 * An event source that also accepts StatusListener registrations.
 */
package unnamed;

public interface CallbackRegistrar extends EventSource {
    void register(StatusListener listener);
}
