/*
 * Lifecycle owner interface that redeclares getLifecycle and adds no members.
 */
package unnamed;

public interface SdkCallbackRegistry extends androidx.lifecycle.LifecycleOwner {
    androidx.lifecycle.Lifecycle getLifecycle();
}
