package unnamed

import android.content.Context

/** Keeps when (elapsed real time) the clock or the time zone was last changed. */
object TimeChangeTracker {
    private const val PREFS = "venue_mgmt"
    const val KEY_TIME_CHANGED_AT = "timeChangedAt"

    fun recordTimeChangeForeground(context: Context, elapsedRealtime: Long) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putLong(KEY_TIME_CHANGED_AT, elapsedRealtime).apply()
    }
}
