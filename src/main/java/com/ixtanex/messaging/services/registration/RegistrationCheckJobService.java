/*
 * Each runWork call runs RegistrationChecker.check on this job, then returns false whatever the
 * check did.
 */
package com.ixtanex.messaging.services.registration;

import unnamed.RegistrationChecker;
import unnamed.ScheduledJobService2;

public class RegistrationCheckJobService extends ScheduledJobService2 {

    @Override
    public boolean runWork(long timeout) {
        RegistrationChecker.check(this);
        return false;
    }

}
