/*
 * Binds the confirm dialog layout: inflate builds the view tree, bind finds the confirm and cancel
 * buttons, and the constructor keeps the root and both buttons so callers reach them without
 * further lookups.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrotro.android.client.appsdk_plus.R;

/**
 * View binding of nnl_appsdk_confirm_dialog.xml: the delete-all confirmation dialog.
 */
public final class ConfirmDialogBinding {
    public final LinearLayout root;
    public final Button confirmButton;
    public final Button cancelButton;

    public ConfirmDialogBinding(LinearLayout root, Button confirmButton, Button cancelButton) {
        this.root = root;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
    }

    public LinearLayout getRootView() {
        return root;
    }

    public static ConfirmDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToParent false and adds the view itself, so the layout's own root, not
     * the parent, reaches bind's cast; attachToParent true with a null parent throws at addView.
     */
    public static ConfirmDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.nnl_appsdk_confirm_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ConfirmDialogBinding bind(View view) {
        LinearLayout root = (LinearLayout) view;
        Button confirmButton = (Button) root.findViewById(R.id.confirm_delete_all_button);
        Button cancelButton = (Button) root.findViewById(R.id.confirm_cancel_button);
        // Both buttons are required, so a layout missing either id fails here rather than at first
        // use.
        if (confirmButton == null || cancelButton == null) {
            throw new NullPointerException("Missing required view in nnl_appsdk_confirm_dialog");
        }
        return new ConfirmDialogBinding(root, confirmButton, cancelButton);
    }
}
