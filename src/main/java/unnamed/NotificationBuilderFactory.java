package unnamed;

import android.app.Notification;
import android.content.Context;

/**
 * Creates platform notification builders bound to a channel.
 */
public abstract class NotificationBuilderFactory {

    /**
     * A new {@link Notification.Builder} for the channel; channels exist from API level 26, so
     * callers check the SDK version first.
     */
    public static Notification.Builder create(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
