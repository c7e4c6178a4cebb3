package unnamed;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Whether the user lets this app post notifications (the push setting MMG registers). */
public class PushSettings {
    private final Context context;

    private PushSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushSettings getInstance(Context context) {
        return new PushSettings(context);
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
