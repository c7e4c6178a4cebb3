/*
 * Keeps the device's geofences in step with a list of venues and records which of them the device
 * is in. register removes the fences of ids no longer listed, adds one enter/exit fence per venue
 * when fine location is granted, and saves the ids asked for. entered and exited add ids to and
 * remove ids from the inside set. Both sets live in one private SharedPreferences file, and
 * register drops from the inside set every id it no longer registers.
 */
package unnamed

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.pelvatix.mips.venuemgmt.GeofenceReceiver

/**
 * The geofences of the venues of current and coming events (Play services geofencing, answered
 * to GeofenceReceiver), and which of them the device is inside. The ids are the event ids. What
 * was asked for and what was entered are kept in SharedPreferences "venue_geofences".
 */
object GeofenceManager {
    private const val TAG = "GeofenceMgr"
    const val PREFS = "venue_geofences"
    const val KEY_REGISTERED = "registered"
    const val KEY_INSIDE = "inside"

    /**
     * endTime is an absolute time in milliseconds, compared with System.currentTimeMillis to get
     * each fence's expiry.
     */
    data class Venue(val id: String, val latitude: Double, val longitude: Double, val radius: Float, val endTime: Long)

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * getStringSet's result must not be changed, so both readers copy it with toSet; the !! holds
     * because a non-null default is passed.
     */
    fun registered(context: Context): Set<String> = prefs(context).getStringSet(KEY_REGISTERED, emptySet())!!.toSet()

    fun inside(context: Context): Set<String> = prefs(context).getStringSet(KEY_INSIDE, emptySet())!!.toSet()

    /**
     * Request code 0 and the same explicit intent give the same PendingIntent on each call;
     * FLAG_MUTABLE lets Play services add the transition extras before delivery.
     */
    private fun pendingIntent(context: Context): PendingIntent =
        PendingIntent.getBroadcast(context, 0, Intent(context, GeofenceReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)

    /** Replaces the geofences by those of the venues given; none when location may not be used. */
    fun register(context: Context, venues: List<Venue>) {
        /**
         * Without a client no fence is removed or added, yet the preferences below are still
         * rewritten as if they were.
         */
        val client = try {
            LocationServices.getGeofencingClient(context)
        } catch (e: RuntimeException) {
            Logger.warn(TAG, "register - no geofencing: ${e.message}")
            null
        }
        /**
         * Ids saved by the last call but absent now, e.g. saved {a, b} and venues {b, c} remove
         * only a.
         */
        val stale = registered(context) - venues.map { it.id }.toSet()
        if (stale.isNotEmpty()) {
            try {
                client?.removeGeofences(stale.toList())
            } catch (e: RuntimeException) {
                Logger.warn(TAG, "register - removing geofences failed: ${e.message}")
            }
        }
        val allowed = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        /**
         * Without the permission nothing is added and both saved sets end empty, while the stale
         * fences above are removed regardless.
         */
        val wanted = if (allowed) venues else emptyList()
        if (wanted.isNotEmpty() && client != null) {
            // now is read once, so every expiry is endTime - now, but at least 1 ms: an event that
            // ended 5 s ago gets 1 ms instead of -5000.
            val now = System.currentTimeMillis()
            val request = GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(wanted.map {
                    Geofence.Builder()
                        .setRequestId(it.id)
                        .setCircularRegion(it.latitude, it.longitude, it.radius)
                        .setExpirationDuration(maxOf(1L, it.endTime - now))
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build()
                })
                .build()
            try {
                // The task reports its failure later, so the listener only logs, and the ids saved
                // below are those asked for whether or not they were accepted.
                client.addGeofences(request, pendingIntent(context))
                    .addOnFailureListener { Logger.warn(TAG, "register - Play services refused the geofences: ${it.message}") }
            } catch (e: SecurityException) {
                Logger.warn(TAG, "register - no location permission: ${e.message}")
            } catch (e: RuntimeException) {
                Logger.warn(TAG, "register - adding geofences failed: ${e.message}")
            }
        }
        val ids = wanted.map { it.id }.toSet()
        prefs(context).edit()
            .putStringSet(KEY_REGISTERED, ids)
            .putStringSet(KEY_INSIDE, inside(context).intersect(ids))
            .apply()
        Logger.info(TAG, "register - geofences for events $ids (location allowed:$allowed)")
    }

    fun entered(context: Context, ids: Set<String>) {
        Logger.info(TAG, "entered - $ids")
        // Adding an id already inside changes nothing, since the set holds each id once.
        prefs(context).edit().putStringSet(KEY_INSIDE, inside(context) + ids).apply()
    }

    fun exited(context: Context, ids: Set<String>) {
        Logger.info(TAG, "exited - $ids")
        prefs(context).edit().putStringSet(KEY_INSIDE, inside(context) - ids).apply()
    }
}
