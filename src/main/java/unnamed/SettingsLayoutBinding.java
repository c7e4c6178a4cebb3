/*
 * Inflates the settings layout with no parent and keeps its root and container frame, so callers
 * reach both without looking them up again.
 */
package unnamed;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * View binding of layout echolib_settings_layout: the root and the fragment container.
 */
public final class SettingsLayoutBinding {
    private final FrameLayout rootView;
    public final FrameLayout container;

    private SettingsLayoutBinding(FrameLayout rootView, FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static SettingsLayoutBinding inflate(LayoutInflater inflater) {
        // The casts need the layout's root and the container view to be FrameLayouts; anything
        // else throws when inflate runs.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.echolib_settings_layout, null, false);
        return new SettingsLayoutBinding(root, (FrameLayout) root.findViewById(R.id.container));
    }
}
