package unnamed;

import android.app.Notification;

/**
 * Used to provide meta data about processing work in the form of a {@link Notification}.
 *
 */
public final class ForegroundInfo {

    /** The identifier for the notification. */
    public final int notificationId;
    /** The Foreground Service notification. */
    public final Notification notification;

    /**
     * Passed through unchanged; no range check is made here.
     */
    public final int foregroundServiceType;

    public ForegroundInfo(
            int notificationId,
            Notification notification,
            int foregroundServiceType) {
        this.notificationId = notificationId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }

    /**
     * Returns the foreground service type.
     *
     * <p>The foreground service type describes why the application needs to run in the foreground.
     */
    public int getForegroundServiceType() {
        return foregroundServiceType;
    }

    public Notification getNotification() {
        return notification;
    }

    public int getNotificationId() {
        return notificationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ForegroundInfo that = (ForegroundInfo) o;

        if (notificationId != that.notificationId) return false;
        if (foregroundServiceType != that.foregroundServiceType) return false;
        // Assumes notification is non-null; a null one throws here and in hashCode, as the
        // constructor accepts null.
        return notification.equals(that.notification);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike. For id 1, type 2:
        // 31*(31*1+2) plus the notification hash.
        int result = notificationId;
        result = 31 * result + foregroundServiceType;
        result = 31 * result + notification.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The labels keep the m prefix although the fields have none.
        return "ForegroundInfo{"
                + "mNotificationId="
                + notificationId
                + ", mForegroundServiceType="
                + foregroundServiceType
                + ", mNotification="
                + notification
                + '}';
    }
}
