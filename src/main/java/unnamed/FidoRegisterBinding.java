/*
 * Holds typed references to the views of the fido register layout: the root ScrollView, the
 * register button and the list LinearLayout. inflate builds the layout and passes it to bind. bind
 * looks up both child views and throws if either is missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorrotro.android.client.appsdk_plus.R;

/**
 * ViewBinding class for fragment_fido_register.xml layout
 */
public final class FidoRegisterBinding {
    public final ScrollView scrollView;
    public final Button registerButton;
    public final LinearLayout listLayout;

    public FidoRegisterBinding(ScrollView scrollView, Button button, LinearLayout linearLayout) {
        this.scrollView = scrollView;
        this.registerButton = button;
        this.listLayout = linearLayout;
    }


    public ScrollView getRoot() {
        return scrollView;
    }
    public static FidoRegisterBinding bind(View view) {
        int id = R.id.btn_generic_register;
        // id always holds the ID looked up last, so the exception names the view that was not
        // found.
        Button button = (Button) ViewFinder.findById(view, id);
        if (button != null) {
            id = R.id.ll_list;
            LinearLayout linearLayout = (LinearLayout) ViewFinder.findById(view, id);
            if (linearLayout != null) {
                // The view passed to bind is cast to ScrollView, so it must be the layout's root.
                return new FidoRegisterBinding((ScrollView) view, button, linearLayout);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FidoRegisterBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The layout is inflated with attachToRoot false and added by hand, so root only supplies
        // layout parameters here. It must not be null when attachToRoot is true.
        View view = inflater.inflate(R.layout.fragment_fido_register, root, false);
        if (attachToRoot) {
            root.addView(view);
        }
        return bind(view);
    }
}
