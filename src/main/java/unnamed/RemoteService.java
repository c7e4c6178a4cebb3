/*
 * Binder interface reporting a version and logging named events with a Bundle and timestamp.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface RemoteService extends IInterface {
  int getVersion();

  void logEvent(String origin, String name, Bundle bundle, long timestamp);
}
