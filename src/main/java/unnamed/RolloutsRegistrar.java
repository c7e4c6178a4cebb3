/*
 * Registers a rollouts listener built from a metadata store, with dispatch deferred until the
 * component is available. A null store only logs a warning and registers nothing.
 */
package unnamed;

public class RolloutsRegistrar {
    /**
     * Set once in the constructor; register hands it the callback that receives the provider.
     */
    public final DeferredComponent registry;

    public RolloutsRegistrar(DeferredComponent deferredComponent) {
        this.registry = deferredComponent;
    }

    public static void dispatchRolloutState(RolloutsListener listener, ComponentProvider provider) {
        NullCheck.check(provider.get());
        throw null;
    }

    public void register(MetadataStore metadataStore) {
        if (metadataStore == null) {
            AppLogger.getLogger().warn("Didn't successfully register with UserMetadata for rollouts listener");
        } else {
            RolloutsListener listener = new RolloutsListener(metadataStore);
            this.registry.whenAvailable(provider -> dispatchRolloutState(listener, provider));
        }
    }

}
