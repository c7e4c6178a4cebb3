/*
 * Draws a non-empty list of views into one bitmap the size of the first view's root, placing each
 * view at its screen offset from that root.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

/** Draws views into one bitmap, each at its place on the screen. */
public abstract class ViewRenderer {
    public static Bitmap renderViews(ArrayList<View> views) {
        View root = views.get(0).getRootView();
        // Each side is at least 1, because createBitmap rejects a zero size, as it would get from
        // a root not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        for (View view : views) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            canvas.save();
            // With the root at (0, 80) and a view at (100, 300), the view is drawn at (100, 220);
            // restore undoes the shift before the next view.
            canvas.translate(at[0] - origin[0], at[1] - origin[1]);
            view.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
