/*
 * Linear layout manager whose N1 builds a scroller object for one adapter position, with v
 * overridden so its value depends only on screen density, passes the position through p and hands
 * the scroller to O1.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void N1(RecyclerView recyclerView, RecyclerView.B state, final int position) {
        RecyclerView.A smoothScroller = new androidx.recyclerview.widget.g(recyclerView.getContext()) {
            @Override
            public float v(DisplayMetrics displayMetrics) {
                // Float division by density; at 400 dpi this returns 0.25, at 160 dpi 0.625.
                return 100.0F / (float) displayMetrics.densityDpi;
            }
        };
        smoothScroller.p(position);
        this.O1(smoothScroller);
    }
}
