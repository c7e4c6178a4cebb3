/*
 * Creates a WindowInsets.Builder pre-filled from an existing WindowInsets.
 */
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsBuilders {
  public static WindowInsets.Builder newBuilder(WindowInsets source) {
    return new WindowInsets.Builder(source);
  }
}
