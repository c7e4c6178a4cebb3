package unnamed;

/**
 * Room DAO of the notifications table (implemented by NotificationDao).
 */
public interface NotificationDaoContract {
    NamedTimestamp getNotification(long id);

    long insertNotification(NamedTimestamp notification);

    void deleteNotification(NamedTimestamp notification);
}
