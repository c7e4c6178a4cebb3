package unnamed;

import android.os.IBinder;

/** Maps from a binder to a binder interface */
public interface BinderConverter {
  /**
   * Returns Object, so callers cast the result to the interface they expect.
   */
  Object fromBinder(IBinder binder);
}
