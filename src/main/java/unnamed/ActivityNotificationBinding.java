/*
 * Inflates the activity_notification layout without a parent and holds its root together with the
 * version text, size text and open button found in it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * View binding of layout activity_notification (the com.cybemex.ecid promotion page).
 */
public final class ActivityNotificationBinding {
    private final View root;
    public final TextView versionText;
    public final TextView sizeText;
    public final Button openButton;

    private ActivityNotificationBinding(View root) {
        this.root = root;
        this.versionText = root.findViewById(R.id.versionText);
        this.sizeText = root.findViewById(R.id.sizeText);
        this.openButton = root.findViewById(R.id.openButton);
    }

    public static ActivityNotificationBinding inflate(LayoutInflater inflater) {
        // With no parent, the view comes back unattached, and the caller places it, for example
        // with setContentView(getRoot()).
        return new ActivityNotificationBinding(inflater.inflate(R.layout.activity_notification, null, false));
    }

    public View getRoot() {
        return root;
    }
}
