package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base of the manage-registrations screen: holds the request it serves and the view model that
 * outlives a rotation.
 */
public abstract class BaseFragment extends Fragment {
    public final ManageRegistrationsRequest request;
    public RegistrationsViewModel viewModel;

    public BaseFragment(ManageRegistrationsRequest request) {
        this.request = request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(RegistrationsViewModel.class);
    }
}
