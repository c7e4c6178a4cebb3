/*
 * Inflates the authenticator-selection layout without a parent, and keeps its root, the list view
 * b and the cancel button d, each found once by id in the constructor.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

/** Views of layout nnl_mfac_select_authenticator (c = inflate, b() = root, b = list, d = cancel). */
public class Tz {
    public final View root;
    public final ListView b;
    public final Button d;

    public Tz(View root) {
        this.root = root;
        this.b = root.findViewById(R.id.list);
        this.d = root.findViewById(R.id.cancel);
    }

    public static Tz c(LayoutInflater inflater) {
        return new Tz(inflater.inflate(R.layout.nnl_mfac_select_authenticator, null, false));
    }

    public View b() {
        return root;
    }
}
