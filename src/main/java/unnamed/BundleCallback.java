/*
 * Callback interface taking an intent, a key, a Bundle value and a timestamp.
 */
package unnamed;

import android.os.Bundle;

public interface BundleCallback {
  void onCallback(final String intent, final String key, final Bundle value, final long timestamp);
}
