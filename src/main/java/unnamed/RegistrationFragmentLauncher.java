package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Builds the registration screen; the app that has one installs its launcher with setInstance.
 */
public abstract class RegistrationFragmentLauncher {
    public static RegistrationFragmentLauncher instance;

    public abstract Fragment createFragment(RegistrationFragmentRequest request);

    public static RegistrationFragmentLauncher getInstance() {
        return instance;
    }

    public static void setInstance(RegistrationFragmentLauncher launcher) {
        instance = launcher;
    }
}
