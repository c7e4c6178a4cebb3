/*
 * Serves as the lifecycle, saved-state and view-model-store owner on behalf of a Fragment, and
 * builds its registries lazily. ensureRegistry creates the LifecycleRegistry and the ML controller
 * only once, and getLifecycle, getSavedStateRegistry and getViewModelStore each call it first.
 * handleLifecycleEvent, setCurrentState, performRestore and performSave don't call it, so they
 * throw NullPointerException unless ensureRegistry ran earlier. The default view-model factory is
 * the fragment's own unless that factory equals fragment.f0, in which case a
 * SavedStateViewModelFactory is built once and cached.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.savedstate.SavedStateRegistry;

public class FragmentStateOwner implements HasDefaultViewModelProviderFactory, NL, YX {

    public LifecycleRegistry lifecycleRegistry = null;
    public ViewModelProvider.Factory defaultFactory;
    public ML savedStateController = null;
    public final Fragment fragment;
    public final XX viewModelStore;

    public FragmentStateOwner(Fragment fragment, XX viewModelStore) {
        this.fragment = fragment;
        this.viewModelStore = viewModelStore;
    }

    public void handleLifecycleEvent(Lifecycle.Event event) {
        lifecycleRegistry.handleLifecycleEvent(event);
    }

    public void ensureRegistry() {
        if (lifecycleRegistry == null) {
            // lifecycleRegistry and savedStateController are both set before
            // enableSavedStateHandles runs. That call reads getLifecycle and getSavedStateRegistry
            // on this owner, which then find the registry non-null and don't re-enter this block.
            lifecycleRegistry = new LifecycleRegistry(this);
            savedStateController = ML.a(this);
            savedStateController.c();
            SavedStateHandleSupport.enableSavedStateHandles(this);
        }
    }

    public boolean isRegistryCreated() {
        return lifecycleRegistry != null;
    }

    public void performRestore(Bundle savedState) {
        savedStateController.d(savedState);
    }

    public void performSave(Bundle outBundle) {
        savedStateController.e(outBundle);
    }

    public void setCurrentState(Lifecycle.State state) {
        lifecycleRegistry.setCurrentState(state);
    }

    @Override
    public Pd getDefaultViewModelCreationExtras() {
        Application application = null;
        Context appContext = fragment.requireContext().getApplicationContext();
        // Unwraps ContextWrappers until an Application is found; if the chain ends first,
        // application stays null and APPLICATION_KEY is left out.
        while (appContext instanceof ContextWrapper) {
            if (appContext instanceof Application) {
                application = (Application) appContext;
                break;
            }
            appContext = ((ContextWrapper) appContext).getBaseContext();
        }
        yy extras = new yy();
        if (application != null) {
            extras.c(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, application);
        }
        // This object is passed as both the saved-state registry owner and the view-model-store
        // owner.
        extras.c(SavedStateHandleSupport.SAVED_STATE_REGISTRY_OWNER_KEY, this);
        extras.c(SavedStateHandleSupport.VIEW_MODEL_STORE_OWNER_KEY, this);
        if (fragment.getArguments() != null) {
            extras.c(SavedStateHandleSupport.DEFAULT_ARGS_KEY, fragment.getArguments());
        }
        return extras;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultFactory = fragment.getDefaultViewModelProviderFactory();
        // A factory other than fragment.f0 is returned directly, and it also overwrites the cached
        // one.
        if (!defaultFactory.equals(fragment.f0)) {
            this.defaultFactory = defaultFactory;
            return defaultFactory;
        }
        // Built only when first needed; application may be null if the context chain holds no
        // Application.
        if (this.defaultFactory == null) {
            Application application = null;
            Context appContext = fragment.requireContext().getApplicationContext();
            while (appContext instanceof ContextWrapper) {
                if (appContext instanceof Application) {
                    application = (Application) appContext;
                    break;
                }
                appContext = ((ContextWrapper) appContext).getBaseContext();
            }
            this.defaultFactory =
                    new SavedStateViewModelFactory(
                            application,
                            this,
                            fragment.getArguments());
        }
        return this.defaultFactory;
    }

    @Override
    public Lifecycle getLifecycle() {
        ensureRegistry();
        return lifecycleRegistry;
    }

    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        ensureRegistry();
        return savedStateController.b();
    }

    @Override
    public XX getViewModelStore() {
        ensureRegistry();
        return viewModelStore;
    }
}
