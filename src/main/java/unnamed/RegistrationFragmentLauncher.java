package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Builds the registration screen; the first getInstance call installs the default
 * (RenameKeyFragment with a KeyListController) if setInstance was never called.
 */
public abstract class RegistrationFragmentLauncher {
    public static RegistrationFragmentLauncher instance;

    public abstract Fragment createFragment(RegistrationFragmentRequest request);

    public static RegistrationFragmentLauncher getInstance() {
        if (instance == null) {
            setInstance(new RegistrationFragmentLauncher() {
                @Override
                public Fragment createFragment(RegistrationFragmentRequest request) {
                    return new RenameKeyFragment(new KeyListController(request));
                }
            });
        }
        return instance;
    }

    public static void setInstance(RegistrationFragmentLauncher launcher) {
        instance = launcher;
    }
}
