/*
 * Passes AuthenticationJobService and AuthenticationIntentService to JobServiceBase and adds the
 * job's scheduling constraints.
 */
package unnamed;

import android.app.job.JobInfo;

import com.ixtanex.messaging.services.authentication.AuthenticationIntentService;
import com.ixtanex.messaging.services.authentication.AuthenticationJobService;

/**
 * This class sets up shared job properties for the Authentication job service.
 *
 */
public class AuthenticationJobInfoFactory extends JobServiceBase {

    public AuthenticationJobInfoFactory() {
        super(AuthenticationJobService.class, AuthenticationIntentService.class);
    }

    @Override
    public JobInfo.Builder configureBuilder(JobInfo.Builder builder) {
        // Any connected network satisfies the job, and persisting keeps it scheduled across device
        // reboots.
        return builder
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true);
    }


}
