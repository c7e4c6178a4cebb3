/*
 * Turns system broadcasts into scheduled venue jobs. Boot completed, package replaced and default
 * data subscription changed each schedule two jobs: an immediate check-event-state job with ID
 * 5902, then a backstop sync with ID 5903 30 s later. Boot and package replacement first call
 * VenueJobScheduler.registerReceivers. Time zone and clock changes record the current elapsed
 * realtime with TimeChangeTracker, then schedule job 5904 30 s out. toEventType maps each action
 * to the TriggerType passed to the jobs, and all work runs in goAsync on Dispatchers.IO with
 * exceptions logged.
 */
package com.pelvatix.mips.venuemgmt

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock

import kotlinx.coroutines.Dispatchers
import unnamed.Logger
import unnamed.TimeChangeTracker
import unnamed.TriggerType
import unnamed.VenueJobScheduler
import unnamed.goAsync

internal class SystemEventReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "SysEventRcvr"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null)
            return

        // A missing action returns without a log.
        val action = intent.action ?: return

        when (action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED",
            -> {
                goAsync(Dispatchers.IO) {
                    try {
                        // Both jobs share one try block, so if this call throws, the backstop job
                        // below is not scheduled.
                        scheduleCheckEventState(
                            context,
                            action,
                            eventType = toEventType(action),
                        )
                        // toEventType is evaluated again here and gives the same TriggerType as
                        // above, because the action is the same.
                        scheduleEventSyncBackstop(
                            context,
                            action,
                            eventType = toEventType(action),
                        )
                    } catch (e: Exception) {
                        Logger.exception(TAG, "onReceive - exception processing broadcast", e)
                    }
                }
            }

            // Both time actions take the same path, and only the trigger type from toEventType
            // tells them apart.
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            -> {
                goAsync(Dispatchers.IO) {
                    try {
                        scheduleTimeChange(
                            context,
                            intent,
                            eventType = toEventType(action),
                        )
                    } catch (e: Exception) {
                        Logger.exception(TAG, "onReceive - exception processing broadcast", e)
                    }
                }
            }

            else -> Logger.warn(TAG, "onReceive - ignoring unexpected action '$action'")
        }
    }

    /**
     * Map the systemBroadcast intent.action to a TriggerType
     */
    private fun toEventType(action: String): TriggerType {
        // onReceive calls this only with the five actions listed, so Unknown is returned only for
        // other callers.
        return when (action) {
            Intent.ACTION_BOOT_COMPLETED -> TriggerType.BootComplete
            Intent.ACTION_MY_PACKAGE_REPLACED -> TriggerType.AppUpdate
            "android.intent.action.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED" -> TriggerType.DataSimChange
            Intent.ACTION_TIME_CHANGED -> TriggerType.TimeChange
            Intent.ACTION_TIMEZONE_CHANGED -> TriggerType.TimeZoneChanged
            else -> TriggerType.Unknown
        }
    }

    /**
     * Schedules an immediate checkEventState job; on boot complete or app update the receivers are
     * registered first.
     */
    private fun scheduleCheckEventState(context: Context, action: String, eventType: TriggerType) {
        Logger.info(TAG, "onReceive - processing broadcast '$action'")
        // A data subscription change skips this step and only schedules the jobs.
        if (action == Intent.ACTION_BOOT_COMPLETED || action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            VenueJobScheduler.registerReceivers()
        }

        Logger.verbose(
            TAG,
            "scheduleCheckEventStateJob - scheduling immediate checkEventState job based on $eventType (action: $action)"
        )

        // A delay of 0 makes this job immediate. For example, ACTION_BOOT_COMPLETED maps to
        // BootComplete and runs job 5902 at once.
        VenueJobScheduler.scheduleJob(
            context,
            5902,
            0L,
            triggerType = eventType,
            interactive = false
        )
    }

    /**
     * Schedules a backstop venue sync job 30s out.
     */
    private fun scheduleEventSyncBackstop(context: Context, action: String, eventType: TriggerType) {
        Logger.verbose(
            TAG,
            "scheduleEventSyncBackstopJob - scheduling venue sync job based on $eventType (action: $action)"
        )
        // With a delay of 30000 ms, a boot broadcast at time t schedules job 5902 at t and this
        // job, 5903, at t plus 30 s.
        VenueJobScheduler.scheduleJob(
            context,
            5903,
            30000L,
            eventType,
            false
        )
    }

    /**
     * Records the time change, then schedules a job 30s out.
     */
    private suspend fun scheduleTimeChange(context: Context, intent: Intent, eventType: TriggerType) {
        Logger.verbose(
            TAG,
            "scheduleTimeChangeJob - scheduling time change from $eventType (action: ${intent.action})"
        )
        // elapsedRealtime counts from boot and does not move when the wall clock or time zone
        // changes, so it stays a usable reference right after those changes.
        val currentRealTime = SystemClock.elapsedRealtime()
        TimeChangeTracker.recordTimeChangeForeground(context, currentRealTime)
        
        // The time change is recorded before job 5904 is scheduled, so it is stored by the time
        // the job is queued.
        VenueJobScheduler.scheduleJob(
            context,
            5904,
            30000L,
            eventType,
            false
        )
    }
}
