package unnamed

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.os.PersistableBundle
import com.pelvatix.mips.venuemgmt.InProgressEventReceiver
import com.pelvatix.mips.venuemgmt.VenueMgmtJobService

/**
 * Schedules the venue jobs (5901 event update, 5902 event-state check, 5903 sync backstop, 5904
 * time change, 5905 location-services change) for VenueMgmtJobService, and registers the receiver
 * for location-mode changes, which reach only receivers registered at run time.
 */
object VenueJobScheduler {
    private const val TAG = "VenueJobSched"
    const val EXTRA_TRIGGER = "triggerType"
    const val EXTRA_INTERACTIVE = "interactive"

    /** Jobs that sync with the venue server need a network. */
    private val networkJobs = setOf(5901, 5903)

    @Volatile
    private var receiversWanted = false
    private var inProgressReceiver: InProgressEventReceiver? = null
    private var registeredWith: Context? = null

    /** The receivers are registered with the context of the next scheduled job (after boot or update). */
    fun registerReceivers() {
        receiversWanted = true
    }

    fun scheduleJob(context: Context, jobId: Int, delayMs: Long, triggerType: TriggerType, interactive: Boolean) {
        if (receiversWanted) {
            register(context.applicationContext)
        }
        val extras = PersistableBundle().apply {
            putString(EXTRA_TRIGGER, triggerType.name)
            putBoolean(EXTRA_INTERACTIVE, interactive)
        }
        val builder = JobInfo.Builder(jobId, ComponentName(context, VenueMgmtJobService::class.java))
            .setMinimumLatency(delayMs)
            .setExtras(extras)
        if (jobId in networkJobs) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        }
        // an interactive job (the user's venue update) runs ahead of the app's other jobs
        if (interactive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setPriority(JobInfo.PRIORITY_HIGH)
        }
        val result = context.getSystemService(JobScheduler::class.java).schedule(builder.build())
        Logger.info(TAG, "scheduleJob - job $jobId in ${delayMs}ms for $triggerType (result:$result)")
    }

    @Synchronized
    private fun register(appContext: Context) {
        receiversWanted = false
        if (inProgressReceiver != null && registeredWith === appContext) {
            return
        }
        val receiver = InProgressEventReceiver()
        val filter = IntentFilter(LocationManager.MODE_CHANGED_ACTION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            appContext.registerReceiver(receiver, filter)
        }
        inProgressReceiver = receiver
        registeredWith = appContext
        Logger.info(TAG, "registerReceivers - location mode receiver registered")
    }
}
