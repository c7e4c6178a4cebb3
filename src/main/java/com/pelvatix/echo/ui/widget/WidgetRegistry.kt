/*
 * Draws every instance of a subclass's widget from the drive-test state and progress, and routes
 * the widget's button broadcasts to DriveTestService. Subclasses supply the layout, the widget
 * class and three view hooks. On each refresh, refresh calls the hooks in a fixed order on one
 * shared RemoteViews, then pushes it to all given widget ids. State broadcasts redraw all
 * instances of getWidgetClass. A button broadcast stops the test, opens StartDtDialogActivity or
 * starts the test directly, depending on the stop extra and the is_dt_dialog_allowed preference.
 */
package com.pelvatix.echo.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.pelvatix.echo.service.DriveTestService
import com.pelvatix.echo.ui.activity.StartDtDialogActivity
import unnamed.DriveTestState
import unnamed.EchoLog
import unnamed.EchoPreferences

/**
 * Base of EchoLib's home-screen widgets: draws the drive-test state and progress, and turns the
 * widget's start/stop buttons into DriveTestService actions. Before the first start the user is
 * asked through StartDtDialogActivity (pref is_dt_dialog_allowed).
 */
abstract class WidgetRegistry : AppWidgetProvider() {
    abstract fun getLayoutId(): Int
    abstract fun getWidgetName(): String
    abstract fun getWidgetClass(): Class<*>

    abstract fun updateProgressViews(
        context: Context, remoteViews: RemoteViews, progress: Float, driveTestState: DriveTestState, rsrp: Float
    )

    abstract fun updateIdleViews(context: Context, remoteViews: RemoteViews, driveTestState: DriveTestState)

    abstract fun updateControls(
        context: Context, remoteViews: RemoteViews, progress: Float, driveTestState: DriveTestState, rsrp: Float
    )

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The system's periodic update draws from DriveTestService's current state and progress,
        // and rsrp stays at its default of 0.
        refresh(context, appWidgetManager, appWidgetIds, DriveTestService.state, DriveTestService.progress)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The superclass call keeps AppWidgetProvider's own dispatch of standard widget actions,
        // such as the update that reaches onUpdate.
        super.onReceive(context, intent)
        if (context == null || intent == null) return
        when (intent.action) {
            DriveTestService.ACTION_STATE -> {
                // A missing extra, or one that is not a DriveTestState, drops the broadcast
                // without a redraw.
                val state = intent.getSerializableExtra("drive_test_state") as? DriveTestState ?: return
                val manager = AppWidgetManager.getInstance(context)
                // On this path an IDLE state is drawn with zero progress, so a finished test does
                // not leave its last progress on screen.
                refresh(
                    context, manager, manager.getAppWidgetIds(ComponentName(context, getWidgetClass())),
                    state, if (state == DriveTestState.IDLE) 0f else DriveTestService.progress
                )
            }

            ACTION_BUTTON -> {
                EchoLog.debug(getWidgetName(), "button, stop: ${intent.getBooleanExtra(EXTRA_STOP, false)}")
                when {
                    // Stop takes precedence. Otherwise a start goes through the dialog while
                    // is_dt_dialog_allowed is true, which is also its default, and goes straight
                    // to the service once it is false.
                    intent.getBooleanExtra(EXTRA_STOP, false) ->
                        DriveTestService.startWithAction(context, DriveTestService.ACTION_STOP, null)

                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                    // activity.
                    EchoPreferences.getBoolean(context, "is_dt_dialog_allowed", true) ->
                        context.startActivity(
                            Intent(context, StartDtDialogActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )

                    else -> DriveTestService.startWithAction(context, DriveTestService.ACTION_START, null)
                }
            }
        }
    }

    fun refresh(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        driveTestState: DriveTestState,
        progress: Float,
        rsrp: Float = 0f,
    ) {
        // A new RemoteViews is built on each call and handed to updateAppWidget, so each hook must
        // set every view it is responsible for.
        val remoteViews = RemoteViews(context.packageName, getLayoutId())
        updateProgressViews(context, remoteViews, progress, driveTestState, rsrp)
        updateIdleViews(context, remoteViews, driveTestState)
        updateControls(context, remoteViews, progress, driveTestState, rsrp)
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews)
    }

    companion object WidgetUpdate {
        const val ACTION_BUTTON = "com.pelvatix.echo.action.DRIVE_TEST_BUTTON"
        private const val EXTRA_STOP = "stop"

        /**
         * Only DriveTestWidgetProvider is listed, and build addresses the first entry, so button
         * intents reach that provider.
         */
        private val classes: List<Class<*>> = listOf(DriveTestWidgetProvider::class.java)

        @JvmStatic
        fun widgetClasses(): List<Class<*>> = classes

        @JvmStatic
        fun getWidgetClasses(): List<Class<*>> = classes

        /** The start (or, with [stop], the stop) button's broadcast to the widget. */
        @JvmStatic
        fun build(context: Context, stop: Boolean): PendingIntent = PendingIntent.getBroadcast(
            context, if (stop) 1 else 0,
            Intent(context, classes.first()).setAction(ACTION_BUTTON).putExtra(EXTRA_STOP, stop),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        /**
         * Delegates to build. Request codes 0 and 1 keep the start and stop PendingIntents apart:
         * both share the action and component, so with one code FLAG_UPDATE_CURRENT would let the
         * second overwrite the first's stop extra.
         */
        fun getUpdateIntent(context: Context, stop: Boolean): PendingIntent = build(context, stop)
    }
}
