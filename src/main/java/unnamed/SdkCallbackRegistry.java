package unnamed;

/**
 * Exposes an androidx Lifecycle so callers can observe its state.
 */
public interface SdkCallbackRegistry {
    androidx.lifecycle.Lifecycle getLifecycle();
}
