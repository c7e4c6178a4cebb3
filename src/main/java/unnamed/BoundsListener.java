/*
 * Callback that receives the new rectangle each time bounds change.
 */
package unnamed;

import android.graphics.Rect;

public interface BoundsListener {
  void onBoundsChanged(Rect newBounds);
}
