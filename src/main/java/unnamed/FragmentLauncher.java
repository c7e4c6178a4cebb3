package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Builds the manage-registrations screen; the first getInstance call installs the default
 * (TokenDeregistrationFragment) if setInstance was never called.
 */
public abstract class FragmentLauncher {
    public static FragmentLauncher instance;

    public abstract Fragment createFragment(ManageRegistrationsRequest request);

    public static FragmentLauncher getInstance() {
        if (instance == null) {
            setInstance(new FragmentLauncher() {
                @Override
                public Fragment createFragment(ManageRegistrationsRequest request) {
                    return new TokenDeregistrationFragment(request);
                }
            });
        }
        return instance;
    }

    public static void setInstance(FragmentLauncher launcher) {
        instance = launcher;
    }
}
