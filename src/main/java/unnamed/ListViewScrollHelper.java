/*
 * Scroll helper that drives a ListView. canScroll decides from the visible children whether
 * content lies beyond the top or the bottom edge. scrollBy hands the distance to scrollListBy.
 * isScrollable always answers false.
 */
package unnamed;

import android.widget.ListView;

/**
 * A {@link ScrollHelper} for scrolling a {@link ListView}.
 */
public class ListViewScrollHelper extends ScrollHelper {

    public final ListView listView;

    public ListViewScrollHelper(ListView v) {
        super(v);
        listView = v;
    }

    @Override
    public boolean isScrollable(int direction) {
        return false;
    }

    @Override
    public boolean canScroll(int direction) {
        ListView listView = this.listView;
        int cnt = listView.getCount();
        // An empty list cannot scroll either way, and returning here avoids reading child views
        // that do not exist.
        if (cnt == 0) return false;

        int childcount = listView.getChildCount();
        int firstposition = listView.getFirstVisiblePosition();
        int lastposition = firstposition + childcount;

        // Scrolling down is blocked only when the last item is visible and its bottom fits inside
        // the view. Scrolling up is blocked only when the first item is visible at top 0 or lower.
        // A direction of 0 returns false.
        if (direction > 0) {
            return !(lastposition >= cnt
                    && listView.getChildAt(childcount - 1).getBottom()
                    <= listView.getHeight());
        } else if (direction < 0) {
            return !(firstposition <= 0
                    && listView.getChildAt(0).getTop() >= 0);
        }
        return false;
    }

    @Override
    public void scrollBy(int direction, int distance) {
        listView.scrollListBy(distance);
    }
}
