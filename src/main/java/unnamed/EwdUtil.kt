package unnamed

import android.content.Intent

/** Helpers of the EWD receivers. */
object EwdUtil {
    private const val TAG = "EwdUtil"

    /** The action and extras of an intent, for the log. */
    fun dump(intent: Intent): String {
        val extras = intent.extras
        val values = extras?.keySet()?.joinToString(", ") { "$it=${extras.get(it)}" } ?: ""
        return "${intent.action} {$values}"
    }

    /**
     * After a boot or an update no receiver registered at run time is left, so the in-progress
     * state held in memory is dropped; the session that follows registers again.
     */
    fun onBootOrAppUpdate() {
        Logger.info(TAG, "onBootOrAppUpdate - clearing the active-event registration")
        EwdSession.activeReceiver = null
    }
}
