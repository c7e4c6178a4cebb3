/*
 * A popup that can be shown, dismissed and checked, and that exposes its ListView.
 */
package unnamed;

import android.widget.ListView;

public interface ListPopup {
    boolean isShowing();
    void show();
    void dismiss();
    ListView getListView();
}
