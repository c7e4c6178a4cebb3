/*
 * Holds typed references to the views of one inflated row layout. Both inflate overloads create
 * the view and then defer to bind, which finds the icon, name, switch and button by id and builds
 * the binding. bind casts the given view to LinearLayout, so a root of any other type throws
 * ClassCastException, and a missing child throws NullPointerException naming the layout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorrotro.android.client.appsdk_plus.R;

/**
 * View binding of nnl_appsdk_item_row.xml: one authenticator row of the registration screen.
 */
public final class ItemRowBinding {
    public final LinearLayout root;
    public final ImageView iconImage;
    public final TextView nameText;
    public final Switch enableSwitch;
    public final Button actionButton;

    public ItemRowBinding(LinearLayout root, ImageView iconImage, TextView nameText, Switch enableSwitch, Button actionButton) {
        this.root = root;
        this.iconImage = iconImage;
        this.nameText = nameText;
        this.enableSwitch = enableSwitch;
        this.actionButton = actionButton;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ItemRowBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's XML layout params are not resolved against any container.
        return inflate(inflater, null, false);
    }

    public static ItemRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and then adding the view by hand lets the parent resolve the
        // layout params while the row itself goes to bind. If attachToParent is true and parent is
        // null, addView throws NullPointerException.
        View view = inflater.inflate(R.layout.nnl_appsdk_item_row, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ItemRowBinding bind(View view) {
        LinearLayout root = (LinearLayout) view;
        ImageView iconImage = (ImageView) root.findViewById(R.id.item_icon);
        TextView nameText = (TextView) root.findViewById(R.id.item_name);
        Switch enableSwitch = (Switch) root.findViewById(R.id.item_enable_switch);
        Button actionButton = (Button) root.findViewById(R.id.item_action_button);
        // All four lookups are checked together, so the error does not say which id is missing.
        if (iconImage == null || nameText == null || enableSwitch == null || actionButton == null) {
            throw new NullPointerException("Missing required view in nnl_appsdk_item_row");
        }
        return new ItemRowBinding(root, iconImage, nameText, enableSwitch, actionButton);
    }
}
