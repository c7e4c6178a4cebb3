/*
 * Maps each job type to a JobServiceBase that names the type's scheduled job service and its
 * companion service and adjusts its JobInfo.Builder. The map is filled once in the static
 * initializer. getService throws for a type without an entry, so of the seven JobType values only
 * AUTHENTICATION, REGISTRATION, NOTIFICATION and ACKNOWLEDGEMENT can be looked up. isJobActive
 * turns a job id back into its type through JobIdHelper, then looks for either class among the
 * running services.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.content.Context;

import com.ixtanex.messaging.services.authentication.AuthenticationJobService;
import com.ixtanex.messaging.services.message.AckIntentService;
import com.ixtanex.messaging.services.message.AckJobService;
import com.ixtanex.messaging.services.notification.NotificationIntentService;
import com.ixtanex.messaging.services.notification.NotificationJobService;
import com.ixtanex.messaging.services.registration.RegistrationIntentService;
import com.ixtanex.messaging.services.registration.RegistrationJobService;

import java.util.EnumMap;
import java.util.Map;

/**
 * The job service (and its instant companion) of each job type; the server calls need a network.
 */
public abstract class JobRegistry {
    /**
     * Written only in the static block; after class initialization it is only read.
     */
    private static final Map<JobType, JobServiceBase> services = new EnumMap<>(JobType.class);

    static {
        services.put(JobType.AUTHENTICATION, new AuthenticationJobInfoFactory());
        services.put(JobType.REGISTRATION, new NetworkJob(RegistrationJobService.class, RegistrationIntentService.class));
        // This anonymous subclass replaces NetworkJob's network requirement: a zero override
        // deadline lets the job run at once, and it is still persisted across reboots.
        services.put(JobType.NOTIFICATION, new NetworkJob(NotificationJobService.class, NotificationIntentService.class) {
            @Override
            public JobInfo.Builder configureBuilder(JobInfo.Builder builder) {
                // Showing a stored notification needs no network.
                return builder.setOverrideDeadline(0).setPersisted(true);
            }
        });
        services.put(JobType.ACKNOWLEDGEMENT, new NetworkJob(AckJobService.class, AckIntentService.class));
    }

    public static JobServiceBase getService(JobType type) {
        JobServiceBase service = services.get(type);
        if (service == null) {
            throw new IllegalArgumentException("No job service for " + type);
        }
        return service;
    }

    /** True while a service of the job (instant or scheduled) is running in this process. */
    public static boolean isJobActive(Context context, int jobId) {
        // An id that JobIdHelper cannot map gives a null type, and a type with no entry gives a
        // null service; both return false.
        JobType type = JobIdHelper.getJobType(jobId);
        JobServiceBase service = type != null ? services.get(type) : null;
        if (service == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list. Each entry is matched by fully qualified
        // class name against the scheduled service and, when it is set, the companion.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            String name = info.service.getClassName();
            if (name.equals(service.serviceClass.getName()) || (service.companionClass != null && name.equals(service.companionClass.getName()))) {
                return true;
            }
        }
        return false;
    }

    static class NetworkJob extends JobServiceBase {
        NetworkJob(Class serviceClass, Class companionClass) {
            super(serviceClass, companionClass);
        }

        @Override
        public JobInfo.Builder configureBuilder(JobInfo.Builder builder) {
            // NETWORK_TYPE_ANY holds the job until some network is connected, and setPersisted
            // keeps it scheduled across device reboots.
            return builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true);
        }
    }
}
