/*
 * Decides how an event that may need user confirmation is answered: askUser either calls the
 * caller's callback at once or shows an alarm screen and keeps the callback until
 * setActivityResponse passes it the user's answer. The stored callback is single shared state, so
 * each askUser that shows the alarm replaces any earlier pending callback. Emergency detection
 * reads recent usage events and skips the alarm when the last resumed activity's name contains an
 * emergency keyword.
 */
package com.pelvatix.echo.domain

import android.Manifest
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager

import com.pelvatix.echo.ui.activity.AlarmActivity

import unnamed.ActivityResponse
import unnamed.AlarmHelper
import unnamed.AlarmPresenter
import unnamed.AlarmRequest
import unnamed.EmergencyModeCheck
import unnamed.EventReason as EventType
import unnamed.EchoLog as Logger
import unnamed.EchoPreferences as Preferences

object UserInteractionManager {
    private const val TAG = "UserInteractionManager"
    // 2-minutes
    private const val USAGE_STATS_QUERY_PERIOD = 1000 * 60 * 2
    /**
     * Starts as a no-op, so setActivityResponse does nothing before an alarm has been shown.
     */
    private var callback: (ActivityResponse) -> Unit = {}
    private val emergencyKeywords = arrayOf(
        "emergency", "Emergency",
    )

    private fun hasGetUsageStatsPermission(context: Context): Boolean {
        val appOpsManager =
            context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOpsManager.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            android.os.Process.myUid(), context.packageName
        )
        // MODE_DEFAULT leaves the decision to the manifest permission, so only then is the
        // PACKAGE_USAGE_STATS grant checked; any other mode counts only when it is MODE_ALLOWED.
        return (if (mode == AppOpsManager.MODE_DEFAULT) context.checkCallingOrSelfPermission(
            Manifest.permission.PACKAGE_USAGE_STATS
        ) == PackageManager.PERMISSION_GRANTED
        else (mode == AppOpsManager.MODE_ALLOWED))
    }

    private fun isInEmergencyMode(context: Context): Boolean {
        // Checks whether the most recently resumed activity looks like an emergency screen
        if (EmergencyModeCheck.isEnabled()) {
            if (hasGetUsageStatsPermission(context)) {
                val currentTime = System.currentTimeMillis()
                val usageStatsManager =
                    context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val usageEvents = usageStatsManager.queryEvents(
                    currentTime - USAGE_STATS_QUERY_PERIOD, currentTime)
                var latestEvent: UsageEvents.Event? = null
                while (usageEvents.hasNextEvent()) {
                    // A fresh Event on each pass, because getNextEvent fills the given object and
                    // reusing one would overwrite the event held in latestEvent.
                    val event = UsageEvents.Event()
                    usageEvents.getNextEvent(event)
                    if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                        if (latestEvent == null) {
                            latestEvent = event
                        }
                        // The strict comparison keeps the first of several events with equal
                        // timestamps.
                        if (event.timeStamp > latestEvent.timeStamp) {
                            latestEvent = event
                        }
                    }
                }
                latestEvent?.let {
                    // For example, a resumed "com.x.dialer/com.x.EmergencyDialer" contains
                    // "Emergency", so the method returns true.
                    val appClass = "${it.packageName}/${it.className}"
                    emergencyKeywords.forEach { key ->
                        if (appClass.contains(key)) {
                            return true
                        }
                    }
                }
            } else {
                Logger.warn(TAG, "no PACKAGE_USAGE_STATS permission")
            }
        }
        return false
    }

    fun askUser(context: Context, eventType: EventType, timeMillis: Long, callback: (ActivityResponse) -> Unit) {
        // While the alarm screen is already up, the call is dropped and this callback is never
        // invoked.
        if (!AlarmActivity.isRunning()) {
            if (needToAskUser(context)) {
                // In emergency mode, respond right away without showing the alarm
                if (!isInEmergencyMode(context)) {
                    // Stored before the alarm is shown, so the answer routed through
                    // setActivityResponse reaches this caller.
                    this.callback = callback
                    AlarmPresenter.show(context, AlarmHelper.create(context, eventType))
                    AlarmHelper.send(context, AlarmRequest(timeMillis, eventType))
                } else {
                    callback(ActivityResponse.EmergencyMode(timeMillis))
                }
            } else {
                // With silent sending, NoPrompt gets an empty string and timeMillis for both time
                // values.
                callback(ActivityResponse.NoPrompt("", timeMillis, timeMillis))
            }
        } else {
            Logger.debug(TAG, "AlarmActivity is running already")
        }
    }

    // Returns false when events are set to be sent silently (the default)
    internal fun needToAskUser(context: Context) : Boolean {
        return !(Preferences.getBoolean(context, "send_event_silently", true))
    }

    fun setActivityResponse(activityResponse: ActivityResponse) {
        callback(activityResponse)
    }
}
