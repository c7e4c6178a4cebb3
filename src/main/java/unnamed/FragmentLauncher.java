package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Builds the manage-registrations screen; the app that has one installs its launcher with
 * setInstance.
 */
public abstract class FragmentLauncher {
    public static FragmentLauncher instance;

    public abstract Fragment createFragment(ManageRegistrationsRequest request);

    public static FragmentLauncher getInstance() {
        return instance;
    }

    public static void setInstance(FragmentLauncher launcher) {
        instance = launcher;
    }
}
