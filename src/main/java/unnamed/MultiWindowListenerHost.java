/*
 * Lets callers register and unregister listeners for multi-window mode changes.
 */
package unnamed;

public interface MultiWindowListenerHost {
   void addOnMultiWindowModeChangedListener(MultiWindowListener listener);

   void removeOnMultiWindowModeChangedListener(MultiWindowListener listener);
}
