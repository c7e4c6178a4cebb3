package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows which of the app's activities is in front while a session runs, so that the capture can
 * tell a FLAG_SECURE window; and the switch that replaces every frame with the placeholder.
 */
public abstract class RemoteViewManager {
    private static volatile Activity currentActivity;
    private static volatile boolean secureDummyImageEnabled;
    private static volatile boolean wasInApp;
    private static Application application;

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            wasInApp = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    static synchronized void track(Application app) {
        if (application == null) {
            application = app;
            app.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    static synchronized void untrack() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
            application = null;
        }
        currentActivity = null;
        wasInApp = false;
    }

    /** One of the app's activities was in front since the session started. */
    static boolean wasInApp() {
        return wasInApp;
    }

    /** The app's activity in front, or null when none is (the user is elsewhere). */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isSecureDummyImageEnabled() {
        return secureDummyImageEnabled;
    }

    public static void setSecureDummyImageEnabled(boolean enabled) {
        secureDummyImageEnabled = enabled;
    }
}
