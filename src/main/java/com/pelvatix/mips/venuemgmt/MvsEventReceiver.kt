/*
 * Reacts to the venue events updated broadcast by scheduling an event sync job through
 * VenueJobScheduler. The job has ID 5901, a 5 s delay and trigger type MvsEventUpdate. The work
 * runs in goAsync on Dispatchers.IO with exceptions logged, and other actions are logged and
 * ignored.
 */
package com.pelvatix.mips.venuemgmt

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zaltavo.verizon.loginclient.util.formatDuration

import kotlinx.coroutines.Dispatchers
import unnamed.Logger
import unnamed.TriggerType
import unnamed.VenueJobScheduler
import unnamed.goAsync

internal class MvsEventReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "MvsEventRcvr"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null)
            return

        // Null context, intent or action each return silently, before anything is logged.
        val action = intent.action ?: return
        Logger.info(TAG, "onReceive - processing broadcast '$action'")

        when (action) {
            "com.pelvatix.mips.services.VENUE_EVENTS_UPDATED" -> {
                goAsync(Dispatchers.IO) {
                    try {
                        triggerEventSync(context, action)
                    } catch (e: Exception) {
                        Logger.exception(TAG, "onReceive - exception processing broadcast action '$action'", e)
                    }
                }
            }

            else -> Logger.warn(TAG, "onReceive - ignoring unexpected action '$action'")
        }
    }

    /**
     * Schedules an event sync job after a venue events update broadcast.
     */
    private fun triggerEventSync(context: Context, action: String) {
        // The job ID and delay in this message are hard-coded, so they must be changed together
        // with the scheduleJob arguments below to keep the log accurate.
        Logger.info(
            TAG, "triggerEventSync - scheduling event sync job (jobId:5901, " +
                "delay:${5000L.formatDuration()})"
        )
        // Of the scheduleJob calls in these receivers, this is the only one that passes
        // interactive as true. The others in this package pass false.
        VenueJobScheduler.scheduleJob(
            context,
            5901,
            5000L,
            TriggerType.MvsEventUpdate,
            true,
        )
    }
}
