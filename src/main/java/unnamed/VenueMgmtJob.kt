package unnamed

import android.content.Context
import android.os.PersistableBundle
import com.pelvatix.mips.services.venuemanagement.model.VenueManagementDataBase
import com.pelvatix.mips.services.venuemanagement.network.VenueManagementUtility

/**
 * The venue jobs' work. The sync backstop (5903) asks the venue server for the events (its answer
 * comes back as VENUE_EVENTS_UPDATED, job 5901); every job then checks the event state: the events
 * of the venue table (eventDetail) that are on now or start within the look-ahead get geofences,
 * ended ones lose them, and the next check is set for the next start or end.
 */
object VenueMgmtJob {
    private const val TAG = "VenueMgmtJob"
    const val JOB_EVENT_UPDATE = 5901
    const val JOB_CHECK_EVENT_STATE = 5902
    const val JOB_SYNC_BACKSTOP = 5903
    const val JOB_TIME_CHANGE = 5904
    const val JOB_LOCATION_CHANGE = 5905

    /** Events starting within this time are fenced already. */
    const val LOOK_AHEAD_MS = 2 * 60 * 60 * 1000L

    fun runJob(context: Context, jobId: Int, extras: PersistableBundle?): JobResult? {
        val trigger = extras?.getString(VenueJobScheduler.EXTRA_TRIGGER) ?: TriggerType.Unknown.name
        Logger.info(TAG, "runJob - job $jobId (trigger:$trigger)")
        if (jobId == JOB_SYNC_BACKSTOP) {
            VenueManagementUtility.Companion().getInstance().requestEventDetails(context, false, 0)
        }
        return checkEventState(context)
    }

    private fun checkEventState(context: Context): JobResult {
        val now = System.currentTimeMillis()
        val venues = ArrayList<GeofenceManager.Venue>()
        var nextBoundary: Long? = null
        VenueManagementDataBase.instanceHolder.getInstance(context).eventDao().all.use { cursor ->
            while (cursor.moveToNext()) {
                val start = cursor.getLong(cursor.getColumnIndexOrThrow("eventStartTime"))
                val end = cursor.getLong(cursor.getColumnIndexOrThrow("eventEndTime"))
                if (end <= now) {
                    continue
                }
                if (start - LOOK_AHEAD_MS <= now) {
                    venues.add(GeofenceManager.Venue(
                        cursor.getLong(cursor.getColumnIndexOrThrow("eventId")).toString(),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("venueLat")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("venueLong")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("eventRadius")).toFloat(),
                        end))
                }
                for (boundary in listOf(start - LOOK_AHEAD_MS, end)) {
                    if (boundary > now && (nextBoundary == null || boundary < nextBoundary!!)) {
                        nextBoundary = boundary
                    }
                }
            }
        }
        GeofenceManager.register(context, venues)
        Logger.info(TAG, "checkEventState - ${venues.size} event(s) fenced, next check at $nextBoundary")
        return JobResult(context, nextBoundary?.let { it - now })
    }
}
