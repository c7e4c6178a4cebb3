/*
 * Names its ServiceThread "thread-NotificationIntentService" and implements waitFor by passing
 * this service and the timeout to NotificationWaiter, returning its result unchanged.
 */
package com.ixtanex.messaging.services.notification;

import unnamed.ServiceThread;
import unnamed.NotificationWaiter;

public class NotificationIntentService extends ServiceThread {

    @Override
    public boolean waitFor(long timeout) {
        return NotificationWaiter.waitFor(this, timeout);
    }

    public NotificationIntentService() {
        super("thread-NotificationIntentService");
    }

}
