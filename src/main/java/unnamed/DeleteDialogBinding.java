/*
 * Holds typed references to the delete dialog's root layout, name text and two buttons. inflate
 * builds the layout and passes it to bind, which looks up each child by id and throws for a layout
 * that lacks any of them, so bind never returns a binding with a missing child.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrotro.android.client.appsdk_plus.R;

/**
 * View binding of nnl_appsdk_delete_dialog.xml: the delete-one-registration dialog.
 */
public final class DeleteDialogBinding {
    public final LinearLayout root;
    public final TextView nameText;
    public final Button deleteButton;
    public final Button cancelButton;

    public DeleteDialogBinding(LinearLayout root, TextView nameText, Button deleteButton, Button cancelButton) {
        this.root = root;
        this.nameText = nameText;
        this.deleteButton = deleteButton;
        this.cancelButton = cancelButton;
    }

    public LinearLayout getRootView() {
        return root;
    }

    public static DeleteDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DeleteDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false and adds the view itself, so the returned view is the
        // layout root; parent must be non-null when attachToParent is true.
        View view = inflater.inflate(R.layout.nnl_appsdk_delete_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static DeleteDialogBinding bind(View view) {
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout root = (LinearLayout) view;
        TextView nameText = (TextView) root.findViewById(R.id.delete_name_text);
        Button deleteButton = (Button) root.findViewById(R.id.delete_button);
        Button cancelButton = (Button) root.findViewById(R.id.delete_cancel_button);
        if (nameText == null || deleteButton == null || cancelButton == null) {
            throw new NullPointerException("Missing required view in nnl_appsdk_delete_dialog");
        }
        return new DeleteDialogBinding(root, nameText, deleteButton, cancelButton);
    }
}
