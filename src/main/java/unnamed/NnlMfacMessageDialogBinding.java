package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/** Views of layout nnl_mfac_message_dialog: a hand-written stand-in for its generated view binding. */
public class NnlMfacMessageDialogBinding {
    public final View root;
    public final TextView tvMsg;

    public NnlMfacMessageDialogBinding(View root) {
        this.root = root;
        this.tvMsg = root.findViewById(R.id.tvMsg);
    }

    public static NnlMfacMessageDialogBinding inflate(LayoutInflater inflater) {
        return new NnlMfacMessageDialogBinding(inflater.inflate(R.layout.nnl_mfac_message_dialog, null, false));
    }

    public View getRoot() {
        return root;
    }
}
