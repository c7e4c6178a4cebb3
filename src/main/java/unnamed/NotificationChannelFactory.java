package unnamed;

import android.app.NotificationChannel;

/**
 * class to help create NotificationChannel as needed
 */
public abstract class NotificationChannelFactory {

    /**
     * Creates a new notification channel
     *
     * @param channelId notification channel id
     * @param name notification channel name
     * @param importance notification channel importance
     * @return a new instance of {@link NotificationChannel}
     */
    public static NotificationChannel create(String channelId, CharSequence name, int importance) {
        // NotificationChannel exists only from API level 26, so callers must check the SDK version
        // before calling.
        return new NotificationChannel(channelId, name, importance);
    }

}
