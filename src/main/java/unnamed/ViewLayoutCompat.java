package unnamed;

import android.view.View;

/**
 * Lays out views through the hidden setLeftTopRightBottom method. Once that method is found to be
 * missing, further attempts are skipped.
 */
public abstract class ViewLayoutCompat extends ViewLayoutBase {
    /**
     * Shared by all instances. After the first NoSuchMethodError, every later call does nothing
     * for the life of the process.
     */
    public static boolean useNativeLayout = true;

    /**
     * When the hidden method is unavailable the view is left unlaid, with no fallback.
     */
    @Override
    public void layoutView(final View view,
                           final int left, final int top, final int right, final int bottom) {
        if (useNativeLayout) {
            try {
                LayoutBoundsApi.applyBounds(view, left, top, right, bottom);
            } catch (final NoSuchMethodError e) {
                useNativeLayout = false;
            }
        }
    }

    public static abstract class LayoutBoundsApi {
        public static void applyBounds(final View view,
                                       final int left, final int top, final int right, final int bottom) {
            view.setLeftTopRightBottom(left, top, right, bottom);
        }
    }
}
