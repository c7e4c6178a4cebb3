/*
 * Handles geofence broadcasts from Google Play services location APIs and reports which geofences
 * fired. onReceive drops null input, then hands the work to goAsync on Dispatchers.IO.
 * handleGeofenceBroadcast parses the event and collects the request IDs of the triggering
 * geofences into a set. It passes the set to GeofenceManager: enter and dwell go to entered, and
 * exit goes to exited. Unparsable intents, error events, empty trigger lists and other transitions
 * are logged and dropped, and exceptions during processing are logged instead of rethrown.
 */
package com.pelvatix.mips.venuemgmt

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent

import kotlinx.coroutines.Dispatchers
import unnamed.GeofenceManager
import unnamed.Logger
import unnamed.goAsync

class GeofenceReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "GeofenceRcvr"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.debug(TAG, "onReceive - w/ intent $intent")
        if(context == null || intent == null)
            return

        // The try/catch sits inside the async block, so an exception from parsing or from
        // GeofenceManager is logged there and does not propagate out of the block.
        goAsync(Dispatchers.IO) {
            try {
                handleGeofenceBroadcast(context, intent)
            } catch(e: Exception) {
                Logger.exception(TAG, "onReceive - exception processing broadcast", e)
            }
        }
    }

    /**
     * Process a geofence broadcast - get the geoFences that triggered the event and pass their IDs to
     * entered() or exited() depending on the transition.
     */
    private fun handleGeofenceBroadcast(context: Context, intent: Intent) {
        // fromIntent yields null when the intent carries no geofencing event, so that case is
        // handled before any field is read.
        val geofenceEvent = GeofencingEvent.fromIntent(intent)
        if(geofenceEvent == null) {
            /* Not good, but log and ignore it */
            Logger.warn(TAG, "handleGeofenceBroadcast - ignoring non-parsable intent $intent")
            return
        }
        // errorCode holds a GeofenceStatusCodes value, and getStatusCodeString turns it into a
        // readable name for the log.
        if(geofenceEvent.hasError()) {
            val errorMessage = GeofenceStatusCodes.getStatusCodeString(geofenceEvent.errorCode)

            Logger.error(TAG, "handleGeofenceBroadcast - error detected: ${geofenceEvent.errorCode} -> $errorMessage")
            return
        }

        /* Convert the triggering geoFence objects into geoFence IDs */
        val triggeringGeoFenceIds = geofenceEvent.triggeringGeofences.orEmpty()
            .map { geoFence -> geoFence.requestId }
            .toSet()

        // A null triggeringGeofences list becomes empty through orEmpty, so both null and empty
        // lists stop here. Duplicate request IDs collapse into one entry in the set.
        if(triggeringGeoFenceIds.isEmpty()) {
            Logger.warn(TAG, "handleGeofenceBroadcast - no triggering geofences found!")
            return
        }

        // Dwell is treated like enter, so a dwell that follows an enter calls entered again with
        // the same IDs.
        when(geofenceEvent.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER,
            Geofence.GEOFENCE_TRANSITION_DWELL -> {
                GeofenceManager.entered(context, triggeringGeoFenceIds)
            }

            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                GeofenceManager.exited(context, triggeringGeoFenceIds)
            }

            else -> {
                // Any other transition value is only logged, and neither GeofenceManager method is
                // called.
                Logger.warn(TAG, "handleGeofenceBroadcast - unexpected geofence transition event: ${geofenceEvent.geofenceTransition}.")
            }
        }
    }
}
