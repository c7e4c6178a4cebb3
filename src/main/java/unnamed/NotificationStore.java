package unnamed;

import android.content.Context;

import com.ixtanex.messaging.persistence.db.AppDatabase;

/**
 * Keeps notification messages (their JSON) until the notification job shows them.
 */
public class NotificationStore {
    private final Context context;

    public NotificationStore(Context context) {
        this.context = context;
    }

    public long insert(String notificationJson) {
        return AppDatabase.getInstance(context).getNotificationDao().insertNotification(new NamedTimestamp(notificationJson));
    }
}
