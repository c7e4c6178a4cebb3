/*
 * Inflates the start_dt_dialog_layout layout and exposes its root FrameLayout both as the root
 * view and as container.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * View binding of layout start_dt_dialog_layout.
 */
public final class StartDtDialogLayoutBinding {
    private final FrameLayout rootView;
    public final FrameLayout container;

    private StartDtDialogLayoutBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.container = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static StartDtDialogLayoutBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false, so the caller attaches getRoot() itself;
        // the cast requires the layout's root to be a FrameLayout.
        return new StartDtDialogLayoutBinding((FrameLayout) inflater.inflate(R.layout.start_dt_dialog_layout, null, false));
    }
}
