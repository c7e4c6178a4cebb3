/*
 * Typed holder for the views of one list row from the nnl_appsdk_dpk_list_item_row layout. Either
 * inflate the layout and bind it in one call, or call bind on an existing row view whose root is a
 * LinearLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrotro.android.client.appsdk_plus.R;

public final class DpkListItemBinding {
    public final LinearLayout root;
    public final View delimiter;
    public final TextView itemName;
    public final ImageView removeButton;
    public final ImageView renameButton;
    public final TextView tvLastUsed;

    /**
     * Only stores views that bind has already located; it does no lookup or checking itself.
     */
    public DpkListItemBinding(LinearLayout linearLayout, View view, TextView textView, ImageView imageView, ImageView imageView2, TextView textView2) {
        this.root = linearLayout;
        this.delimiter = view;
        this.itemName = textView;
        this.removeButton = imageView;
        this.renameButton = imageView2;
        this.tvLastUsed = textView2;
    }

    /**
     * Looks up each required child in a fixed order and stops at the first one that is absent. i
     * always holds the ID of the last lookup, so the exception names exactly that missing view.
     * The root itself is cast to LinearLayout, so a row with another root type fails with a
     * ClassCastException.
     */
    public static DpkListItemBinding bind(View view) {
        int i = R.id.list_dpk_item_delimiter;
        View delimiterView = ViewFinder.findChildViewById(view, i);
        if (delimiterView != null) {
            i = R.id.list_item_name;
            TextView textView = (TextView) ViewFinder.findChildViewById(view, i);
            if (textView != null) {
                i = R.id.list_item_remove_button;
                ImageView imageView = (ImageView) ViewFinder.findChildViewById(view, i);
                if (imageView != null) {
                    i = R.id.list_item_rename_button;
                    ImageView imageView2 = (ImageView) ViewFinder.findChildViewById(view, i);
                    if (imageView2 != null) {
                        i = R.id.tv_last_used;
                        TextView textView2 = (TextView) ViewFinder.findChildViewById(view, i);
                        if (textView2 != null) {
                            return new DpkListItemBinding((LinearLayout) view, delimiterView, textView, imageView, imageView2, textView2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    /**
     * Inflates with no parent and attaches the row nowhere.
     */
    public static DpkListItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so the parent only supplies layout parameters, then adds
     * the row to the parent by hand when z is true, and finally binds it.
     */
    public static DpkListItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.nnl_appsdk_dpk_list_item_row, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.root;
    }
}
