/*
 * Wraps one inflated registration row, holding typed references to its header, name and last-used
 * texts, expand arrow, rename and remove buttons and the container below. inflate builds the view
 * from the layout and hands it to bind, which looks up each child by id and fails fast when any is
 * absent, so every field of a built binding is non-null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrotro.android.client.appsdk_plus.R;

/**
 * View binding of nnl_appsdk_registration_item.xml: one registration row of the manage-registrations list.
 */
public final class RegistrationItemBinding {
    public final LinearLayout root;
    public final LinearLayout header;
    public final TextView nameText;
    public final TextView lastUsedText;
    public final ImageView expandArrow;
    public final ImageView renameButton;
    public final ImageView removeButton;
    public final LinearLayout dpkContainer;

    public RegistrationItemBinding(LinearLayout root, LinearLayout header, TextView nameText, TextView lastUsedText, ImageView expandArrow, ImageView renameButton, ImageView removeButton, LinearLayout dpkContainer) {
        this.root = root;
        this.header = header;
        this.nameText = nameText;
        this.lastUsedText = lastUsedText;
        this.expandArrow = expandArrow;
        this.renameButton = renameButton;
        this.removeButton = removeButton;
        this.dpkContainer = dpkContainer;
    }

    public LinearLayout getRootView() {
        return root;
    }

    public static RegistrationItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RegistrationItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still applies the parent's layout params, while
        // attachment is done by hand just below when asked.
        View view = inflater.inflate(R.layout.nnl_appsdk_registration_item, parent, false);
        if (attachToParent) {
            // With attachToParent true a null parent throws here, which is why the one-argument
            // inflate always passes false.
            parent.addView(view);
        }
        return bind(view);
    }

    public static RegistrationItemBinding bind(View view) {
        // This cast throws ClassCastException unless the layout's root is a LinearLayout.
        LinearLayout root = (LinearLayout) view;
        LinearLayout header = (LinearLayout) root.findViewById(R.id.registration_header);
        TextView nameText = (TextView) root.findViewById(R.id.registration_name);
        TextView lastUsedText = (TextView) root.findViewById(R.id.registration_last_used);
        ImageView expandArrow = (ImageView) root.findViewById(R.id.registration_expand_arrow);
        ImageView renameButton = (ImageView) root.findViewById(R.id.registration_rename_button);
        ImageView removeButton = (ImageView) root.findViewById(R.id.registration_remove_button);
        LinearLayout dpkContainer = (LinearLayout) root.findViewById(R.id.registration_dpk_container);
        // A single missing id, such as a layout variant without the remove button, ends binding
        // with a NullPointerException naming the layout instead of a later crash at first use.
        if (header == null || nameText == null || lastUsedText == null || expandArrow == null || renameButton == null || removeButton == null || dpkContainer == null) {
            throw new NullPointerException("Missing required view in nnl_appsdk_registration_item");
        }
        return new RegistrationItemBinding(root, header, nameText, lastUsedText, expandArrow, renameButton, removeButton, dpkContainer);
    }
}
