/*
 * Reacts to the location mode change broadcast by scheduling a venue job with trigger type
 * LocationSvcsChange. The scheduling runs in goAsync on Dispatchers.IO, and exceptions are logged.
 * Any other action is logged and ignored.
 */
package com.pelvatix.mips.venuemgmt

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager

import kotlinx.coroutines.Dispatchers
import unnamed.Logger
import unnamed.TriggerType
import unnamed.VenueJobScheduler
import unnamed.goAsync

internal class InProgressEventReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "InProgEventRcvr"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast with no action returns without logging, unlike an unknown action, which is
        // logged below.
        if (intent.action == null) {
            return
        }
        when (intent.action) {
            LocationManager.MODE_CHANGED_ACTION -> {
                goAsync(Dispatchers.IO) {
                    try {
                        handleLocationModeChange(context, intent, TriggerType.LocationSvcsChange)
                    } catch (e: Exception) {
                        Logger.exception(TAG, "onReceive exception processing broadcast", e)
                    }
                }
            }

            else -> Logger.warn(TAG, "onReceive - ignoring unexpected broadcast action ${intent.action}")
        }
    }

    /**
     * Schedules a check of the event state after a location mode change.
     */
    private fun handleLocationModeChange(context: Context, intent: Intent, eventType: TriggerType) {
        Logger.info(TAG, "checking EventState for LocationServices change broadcast: ${intent.action}")
        // This schedules job ID 5905 with a 5000 ms delay and interactive set to false. The intent
        // is used only in the log line above.
        VenueJobScheduler.scheduleJob(
            context,
            5905,
            5000L,
            eventType,
            false
        )
    }
}
