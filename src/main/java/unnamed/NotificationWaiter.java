/*
 * Loads the stored notification row by id, parses its text as a Notification DTO, posts it on the
 * "messaging" channel and deletes the row. Text that is not valid JSON, or that parses to null, is
 * passed whole to the DTO's constructor instead.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixtanex.messaging.persistence.db.AppDatabase;
import com.ixtanex.messaging.web.dto.Notification;

/**
 * Shows a stored notification message (dto Notification as JSON; plain text is its short text)
 * and removes it from the store.
 */
public abstract class NotificationWaiter {
    static final String CHANNEL = "messaging";

    public static boolean waitFor(Context context, long dataId) {
        NotificationDaoContract dao = AppDatabase.getInstance(context).getNotificationDao();
        NamedTimestamp stored = dao.getNotification(dataId);
        if (stored == null) {
            FcmLogger.warn("NotificationWaiter", "no notification, dataId = " + dataId);
            // A missing row still returns true, as the posting path does, so the caller sees it as
            // handled.
            return true;
        }
        Notification notification;
        try {
            notification = new Gson().fromJson(stored.getName(), Notification.class);
        } catch (JsonSyntaxException e) {
            notification = new Notification(stored.getName());
        }
        // Gson returns null rather than throwing for empty input, so this covers a case the catch
        // does not.
        if (notification == null) {
            notification = new Notification(stored.getName());
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second channel, so this can
        // run on each call.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        android.app.Notification.Builder builder = new android.app.Notification.Builder(context, CHANNEL)
                .setSmallIcon(DrawableIds2.ic_stat_4udi3l)
                .setContentTitle(notification.getHeader())
                .setContentText(notification.getShortText())
                .setAutoCancel(true);
        if (notification.getLongText() != null) {
            builder.setStyle(new android.app.Notification.BigTextStyle().bigText(notification.getLongText()));
        }
        // The row id, narrowed to int, doubles as the notification id, so posting the same id
        // again replaces the earlier notification.
        manager.notify((int) dataId, builder.build());
        dao.deleteNotification(stored);
        return true;
    }
}
