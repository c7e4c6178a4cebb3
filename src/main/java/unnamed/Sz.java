/*
 * Inflates the message-dialog layout without attaching it to a parent, and keeps its root and its
 * tvMsg text view, which the constructor finds once by id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/** Views of layout nnl_mfac_message_dialog (c = inflate, b = root). */
public class Sz {
    public final View root;
    public final TextView tvMsg;

    public Sz(View root) {
        this.root = root;
        this.tvMsg = root.findViewById(R.id.tvMsg);
    }

    public static Sz c(LayoutInflater inflater) {
        return new Sz(inflater.inflate(R.layout.nnl_mfac_message_dialog, null, false));
    }

    public View b() {
        return root;
    }
}
