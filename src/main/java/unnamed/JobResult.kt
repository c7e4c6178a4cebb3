package unnamed

import android.content.Context

/**
 * What a venue job leaves to do once the JobService has finished it: the next event-state check,
 * at the next start or end of an event (none when no event is ahead).
 */
class JobResult(private val context: Context, private val nextCheckInMs: Long?) {
    fun finish() {
        val delay = nextCheckInMs ?: return
        VenueJobScheduler.scheduleJob(context, VenueMgmtJob.JOB_CHECK_EVENT_STATE, delay, TriggerType.Unknown, false)
    }
}
