package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base of the registration screen: holds its controller and the view model that outlives a
 * rotation.
 */
public abstract class KeyListBaseFragment extends Fragment {
    public final KeyListController controller;
    public KeyListViewModel viewModel;

    public KeyListBaseFragment(KeyListController controller) {
        this.controller = controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(KeyListViewModel.class);
    }
}
