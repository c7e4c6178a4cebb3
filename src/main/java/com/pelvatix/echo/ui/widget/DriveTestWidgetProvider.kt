/*
 * Fills a home-screen drive test widget by overriding WidgetRegistry hooks that write a
 * RemoteViews from the current DriveTestState and a 0..1 progress value. updateProgressViews sets
 * the bar and status text, updateIdleViews shows the last test age and network mode only when
 * idle, and updateControls toggles layouts and click intents. onReceive handles a network-mode
 * broadcast, stores the mode under the preference key updateIdleViews reads, then calls refresh
 * for every instance with DriveTestService's current state and progress.
 */
package com.pelvatix.echo.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.pelvatix.echo.R
import com.pelvatix.echo.service.DriveTestService
import com.pelvatix.echo.ui.activity.SettingsActivity
import unnamed.DeviceVersion
import unnamed.DriveTestState
import unnamed.EchoPreferences as Prefs
import unnamed.Rat

class DriveTestWidgetProvider : WidgetRegistry() {
    override fun getLayoutId(): Int = R.layout.echolib_drive_test_widget
    override fun getWidgetName(): String = "DriveTestWidget"
    override fun getWidgetClass(): Class<*> = DriveTestWidgetProvider::class.java

    override fun updateProgressViews(
        context: Context,
        remoteViews: RemoteViews,
        progress: Float,
        driveTestState: DriveTestState,
        rsrp: Float
    ) {
        // progress is a fraction scaled to the bar's 0..100 range and truncated, so 0.4567 fills
        // 45.
        remoteViews.setProgressBar(R.id.widget_progress_bar, 100, (progress * 100).toInt(), false)
        remoteViews.setTextViewText(
            R.id.widget_progress_text, when (driveTestState) {
                // While collecting, zero progress leaves the text blank; otherwise it shows two
                // decimals, so 0.4567 reads as the collecting label then 45.67%.
                DriveTestState.COLLECTING ->
                    if (progress == 0f)
                        ""
                    else
                        "${context.getString(R.string.echolib_drive_test_state_collecting)} ${
                            String.format(
                                "%.2f",
                                progress * 100
                            )
                        }%"

                DriveTestState.SENDING -> context.getString(R.string.echolib_drive_test_state_sending_data)
                DriveTestState.COMPLETED -> context.getString(R.string.echolib_drive_test_state_completed)
                else -> ""
            }
        )
    }

    override fun updateIdleViews(
        context: Context,
        remoteViews: RemoteViews,
        driveTestState: DriveTestState
    ) {
        // Fields are written only when idle; other states leave them unchanged.
        if (driveTestState == DriveTestState.IDLE) {
            remoteViews.setTextViewText(R.id.test_time, formatLastTestTime(context))
            val ratMode = Prefs.getString(context, "widget_last_rat_mode", "-")
            // "-" is the default when nothing is saved, so network_status is overwritten only
            // after saveRatMode has stored a mode.
            if (ratMode != "-") {
                remoteViews.setTextViewText(R.id.network_status, ratMode)
            }
        }
    }

    override fun updateControls(
        context: Context,
        remoteViews: RemoteViews,
        progress: Float,
        driveTestState: DriveTestState,
        rsrp: Float
    ) {
        // initial_layout and start_session_layout get opposite visibilities, so exactly one is
        // shown in any state.
        remoteViews.setInt(
            R.id.initial_layout,
            "setVisibility",
            if (driveTestState == DriveTestState.IDLE) View.VISIBLE else View.GONE
        )
        remoteViews.setInt(
            R.id.start_session_layout,
            "setVisibility",
            if (driveTestState == DriveTestState.IDLE) View.GONE else View.VISIBLE
        )
        // The stop button shows only while collecting and hides once progress is exactly 1f.
        remoteViews.setInt(
            R.id.widget_stop_button,
            "setVisibility",
            if (driveTestState == DriveTestState.COLLECTING && progress != 1f) View.VISIBLE else View.GONE
        )

        // IDLE wires the test button and COLLECTING the stop button, each to WidgetRegistry.build
        // with a different flag; other states clear the test button's click.
        when (driveTestState) {
            DriveTestState.IDLE -> remoteViews.setOnClickPendingIntent(
                R.id.test_network_button,
                WidgetRegistry.build(context, false)
            )

            DriveTestState.COLLECTING -> remoteViews.setOnClickPendingIntent(
                R.id.widget_stop_button,
                WidgetRegistry.build(context, true)
            )

            else -> remoteViews.setOnClickPendingIntent(R.id.test_network_button, null)
        }

        // The logo opens SettingsActivity in every state, with an immutable intent and request
        // code 0.
        val openAppPendingIntent = PendingIntent.getActivity(
            context, 0, Intent(context, SettingsActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        remoteViews.setOnClickPendingIntent(R.id.logo, openAppPendingIntent)
    }

    /**
     * Returns the age of the stored test timestamp in whole days, hours or minutes by integer
     * division, or "never" if none is stored; 3000 minutes gives 2 days, 90 gives 1 hour, and
     * exactly 60 stays in minutes.
     */
    fun formatLastTestTime(context: Context): String {
        val lastTestTimestamp =
            Prefs.getLong(context, "last_drive_test_timestamp", -1)
        if (lastTestTimestamp == -1L)
            return "never"
        val minutes = ((System.currentTimeMillis() - lastTestTimestamp) / 60000).toInt()
        return when {
            minutes > 1440 -> context.resources.getQuantityString(
                R.plurals.echolib_days,
                minutes / 1440,
                minutes / 1440
            )

            minutes > 60 -> context.resources.getQuantityString(
                R.plurals.echolib_hours,
                minutes / 60,
                minutes / 60
            )

            else -> context.resources.getQuantityString(
                R.plurals.echolib_minutes,
                minutes,
                minutes
            )
        }
    }

    /**
     * Null arguments are ignored; otherwise the mode is stored in the form updateIdleViews later
     * displays.
     */
    fun saveRatMode(context: Context?, mode: Rat?) {
        if (context != null && mode != null) {
            Prefs.putString(context, "widget_last_rat_mode", Rat.toPrefValue(mode))
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        if (context == null || intent == null)
            return

        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Ids of every placed instance of this provider, so refresh updates all of them.
        val appWidgetIds = appWidgetManager.getAppWidgetIds(
            ComponentName(context, getWidgetClass())
        )

        when (intent.action) {
            "com.pelvatix.echo.action.ACTION_WIDGET_RAT_CHANGED" -> {
                // On T and later the typed overload is used; older versions use the deprecated
                // call with a cast.
                val mode: Rat? =
                    if (DeviceVersion.isAtLeastT()) {
                        intent.getSerializableExtra(
                            "widget_rat_mode",
                            Rat::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getSerializableExtra("widget_rat_mode") as Rat
                    }

                saveRatMode(context, mode)
                // Redraws with the service's current state and progress; no rsrp value is passed
                // here.
                refresh(
                    context,
                    appWidgetManager,
                    appWidgetIds,
                    driveTestState = DriveTestService.state,
                    progress = DriveTestService.progress
                )
            }
        }
    }
}
