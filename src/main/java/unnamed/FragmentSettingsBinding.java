/*
 * Inflates the settings layout and keeps typed handles to its root, its list and its close button,
 * so callers look each view up only once.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View binding of layout echolib_fragment_settings: the settings list and the close button.
 */
public final class FragmentSettingsBinding {
    private final View rootView;
    public final RecyclerView recyclerView;
    public final ImageButton closeButton;

    private FragmentSettingsBinding(View rootView, RecyclerView recyclerView, ImageButton closeButton) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.closeButton = closeButton;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * With attachToParent true the inflater returns the parent, so both lookups search the
     * parent's whole tree; an id found on another view type makes the cast throw.
     */
    public static FragmentSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.echolib_fragment_settings, parent, attachToParent);
        return new FragmentSettingsBinding(root, (RecyclerView) root.findViewById(R.id.recyclerView),
                (ImageButton) root.findViewById(R.id.closeButton));
    }
}
