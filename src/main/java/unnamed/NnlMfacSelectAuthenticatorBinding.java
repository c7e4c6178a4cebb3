package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

/** Views of layout nnl_mfac_select_authenticator: a hand-written stand-in for its generated view binding. */
public class NnlMfacSelectAuthenticatorBinding {
    public final View root;
    public final ListView list;
    public final Button cancel;

    public NnlMfacSelectAuthenticatorBinding(View root) {
        this.root = root;
        this.list = root.findViewById(R.id.list);
        this.cancel = root.findViewById(R.id.cancel);
    }

    public static NnlMfacSelectAuthenticatorBinding inflate(LayoutInflater inflater) {
        return new NnlMfacSelectAuthenticatorBinding(inflater.inflate(R.layout.nnl_mfac_select_authenticator, null, false));
    }

    public View getRoot() {
        return root;
    }
}
