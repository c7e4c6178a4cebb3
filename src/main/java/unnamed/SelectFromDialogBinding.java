/*
 * Holds the root, title and list views of the nnl_select_from_dialog layout, each looked up once
 * by id in the constructor.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Views of layout nnl_select_from_dialog.
 */
public class SelectFromDialogBinding {
    public final View root;
    public final TextView title;
    public final ListView list;

    public SelectFromDialogBinding(View root) {
        this.root = root;
        this.title = root.findViewById(R.id.title);
        this.list = root.findViewById(R.id.list);
    }

    public static SelectFromDialogBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false leaves the view detached and unattached to any
        // container.
        return new SelectFromDialogBinding(inflater.inflate(R.layout.nnl_select_from_dialog, null, false));
    }

    public View getRoot() {
        return root;
    }
}
