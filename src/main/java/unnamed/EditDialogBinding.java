/*
 * Wraps the rename dialog layout and its three required child views. inflate builds the layout and
 * hands it to bind, which looks up the name field and the save and cancel buttons and fails when
 * any of them is absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorrotro.android.client.appsdk_plus.R;

/**
 * View binding of nnl_appsdk_edit_dialog.xml: the rename dialog of the manage-registrations screen.
 */
public final class EditDialogBinding {
    public final LinearLayout root;
    public final EditText nameInput;
    public final Button saveButton;
    public final Button cancelButton;

    public EditDialogBinding(LinearLayout root, EditText nameInput, Button saveButton, Button cancelButton) {
        this.root = root;
        this.nameInput = nameInput;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
    }

    public LinearLayout getRootView() {
        return root;
    }

    public static EditDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EditDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so the parent only supplies layout params. Attaching
        // is done explicitly below, so parent must be non-null when attachToParent is true.
        View view = inflater.inflate(R.layout.nnl_appsdk_edit_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static EditDialogBinding bind(View view) {
        // The layout root must be a LinearLayout, otherwise this cast throws ClassCastException.
        LinearLayout root = (LinearLayout) view;
        EditText nameInput = (EditText) root.findViewById(R.id.edit_name_input);
        Button saveButton = (Button) root.findViewById(R.id.edit_save_button);
        Button cancelButton = (Button) root.findViewById(R.id.edit_cancel_button);
        // All three views are required. Any missing one throws NullPointerException naming the
        // layout.
        if (nameInput == null || saveButton == null || cancelButton == null) {
            throw new NullPointerException("Missing required view in nnl_appsdk_edit_dialog");
        }
        return new EditDialogBinding(root, nameInput, saveButton, cancelButton);
    }
}
