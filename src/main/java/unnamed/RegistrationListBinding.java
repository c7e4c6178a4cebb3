/*
 * Binds the manage-registrations screen, giving typed access to its RecyclerView of registrations
 * and its delete-all button. inflate creates the layout's view and bind resolves both children by
 * id, throwing when either is absent, so a returned binding never holds a null view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrotro.android.client.appsdk_plus.R;

/**
 * View binding of nnl_appsdk_registration_list.xml: manage-registrations screen: the list and the delete-all button.
 */
public final class RegistrationListBinding {
    public final LinearLayout root;
    public final RecyclerView registrationList;
    public final Button deleteAllButton;

    public RegistrationListBinding(LinearLayout root, RecyclerView registrationList, Button deleteAllButton) {
        this.root = root;
        this.registrationList = registrationList;
        this.deleteAllButton = deleteAllButton;
    }

    public LinearLayout getRootView() {
        return root;
    }

    public static RegistrationListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RegistrationListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params; attachment happens below and only on request, so
        // a null parent works with attachToParent false.
        View view = inflater.inflate(R.layout.nnl_appsdk_registration_list, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static RegistrationListBinding bind(View view) {
        LinearLayout root = (LinearLayout) view;
        RecyclerView registrationList = (RecyclerView) root.findViewById(R.id.registration_list);
        Button deleteAllButton = (Button) root.findViewById(R.id.delete_all_button);
        // Both views are required; checking here gives one clear failure instead of a crash when
        // the list or button is first touched.
        if (registrationList == null || deleteAllButton == null) {
            throw new NullPointerException("Missing required view in nnl_appsdk_registration_list");
        }
        return new RegistrationListBinding(root, registrationList, deleteAllButton);
    }
}
