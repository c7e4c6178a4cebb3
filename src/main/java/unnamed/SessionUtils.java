package unnamed;

import android.content.Context;

/** The remote-view session's state as the screens see it. */
public abstract class SessionUtils {
    /** Sent (to this package) once an accepted session is connected. */
    public static final String SESSION_ACTION = "com.pelvatix.remote.SESSION_ACTIVE";

    public static boolean isSessionActive(Context context) {
        return RemoteSessionManager.getInstance().isSessionActive();
    }
}
