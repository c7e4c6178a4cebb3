/*
 * Records in the private preferences file "mba_policy" whether the notification was shown, as the
 * boolean "notification_shown", which reads false until setNotificationShown stores true.
 */
package unnamed;

import android.content.Context;

/**
 * Whether the com.cybemex.ecid promotion notification was already shown (it is shown once).
 */
public final class NotificationStatus {
    public static final Companion companion = new Companion();
    static final String FILE = "mba_policy";

    public static final class Companion {
        public boolean isNotificationAlreadyShown(Context context) {
            return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("notification_shown", false);
        }

        public void setNotificationShown(Context context) {
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("notification_shown", true).apply();
        }
    }
}
