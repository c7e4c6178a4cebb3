/*
 * Holds the views of the rename dialog: its title, the name input, the done button and the close
 * icon. inflate creates the dialog layout and bind looks up each child by id, throwing when any is
 * absent, so a built binding always has every view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrotro.android.client.appsdk_plus.R;

/**
 * View binding of nnl_appsdk_rename_dialog.xml: the rename-key dialog of the registration screen.
 */
public final class RenameDialogBinding {
    public final LinearLayout root;
    public final TextView titleText;
    public final EditText nameInput;
    public final Button doneButton;
    public final ImageView closeButton;

    public RenameDialogBinding(LinearLayout root, TextView titleText, EditText nameInput, Button doneButton, ImageView closeButton) {
        this.root = root;
        this.titleText = titleText;
        this.nameInput = nameInput;
        this.doneButton = doneButton;
        this.closeButton = closeButton;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static RenameDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RenameDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the parent's layout params apply; attaching is done
        // below only on request, and then needs a non-null parent.
        View view = inflater.inflate(R.layout.nnl_appsdk_rename_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static RenameDialogBinding bind(View view) {
        // The dialog layout's root must be a LinearLayout, or this cast throws ClassCastException.
        LinearLayout root = (LinearLayout) view;
        TextView titleText = (TextView) root.findViewById(R.id.rename_title);
        EditText nameInput = (EditText) root.findViewById(R.id.rename_name_input);
        Button doneButton = (Button) root.findViewById(R.id.rename_done_button);
        ImageView closeButton = (ImageView) root.findViewById(R.id.rename_close_button);
        // Checking all four views up front turns a layout missing the close icon, say, into one
        // NullPointerException here rather than at first use.
        if (titleText == null || nameInput == null || doneButton == null || closeButton == null) {
            throw new NullPointerException("Missing required view in nnl_appsdk_rename_dialog");
        }
        return new RenameDialogBinding(root, titleText, nameInput, doneButton, closeButton);
    }
}
