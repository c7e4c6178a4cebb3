/*
 * Declares one callback that receives a child view, its index, coordinates, offsets and a state
 * array.
 */
package unnamed;

import android.view.View;

public interface ViewLayoutCallback extends BaseLayoutCallback {
    void onLayoutChild(View child, int childIndex, int x, int y, int xofs, int yofs, int state[]);
}
