package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Where the user is while a session runs: inside the app (one of its activities in front) or gone
 * to another app; and the views whose content is drawn by the app itself instead of captured.
 */
public abstract class AppStateUtils {
    private static final ArrayList<View> sensitiveViews = new ArrayList<>();

    public static boolean isInsideApp(Activity activity) {
        return RemoteViewManager.getCurrentActivity() != null;
    }

    /**
     * The user was in the app during the session and went to another app: none of the app's
     * activities is in front any more.
     */
    public static boolean hasLeftApp(Context context) {
        return RemoteSessionManager.getInstance().isSessionActive()
                && RemoteViewManager.wasInApp()
                && RemoteViewManager.getCurrentActivity() == null;
    }

    public static ArrayList<View> getSensitiveViews() {
        synchronized (sensitiveViews) {
            return new ArrayList<>(sensitiveViews);
        }
    }
}
