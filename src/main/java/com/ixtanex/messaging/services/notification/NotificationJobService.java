/*
 * Implements runWork by passing this job and the timeout to NotificationWaiter.waitFor and
 * returning its result.
 */
package com.ixtanex.messaging.services.notification;

import unnamed.NotificationWaiter;
import unnamed.ScheduledJobService2;

public class NotificationJobService extends ScheduledJobService2 {

    @Override
    public boolean runWork(long timeout) {
        return NotificationWaiter.waitFor(this, timeout);
    }

}
