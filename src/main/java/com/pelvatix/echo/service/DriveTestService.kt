/*
 * Runs a timed network sampling session as a started service. The session data stays in memory,
 * events arriving as intents are appended to it, and the finished data goes to storage and an
 * upload job. Sampling rounds are chained through the main-thread handler, each scheduled after
 * the previous measurement arrives. State and progress live in the companion, where
 * startWithAction and sendAction read them to decide whether to send an intent at all. Each state
 * change is broadcast to every widget class.
 */
package com.pelvatix.echo.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pelvatix.echo.data.model.DriveTestData
import com.pelvatix.echo.data.model.DriveTestRecord
import com.pelvatix.echo.domain.worker.DriveTestReportUploadWorker
import com.pelvatix.echo.ui.widget.WidgetRegistry
import unnamed.CallDrop
import unnamed.CallDropRecord
import unnamed.DriveTestState
import unnamed.EchoLog
import unnamed.EchoPreferences
import unnamed.Imei
import unnamed.MeasurementCollector
import unnamed.Rat
import unnamed.RatChange
import unnamed.ReportStorage

/**
 * The drive test: samples the network every few seconds for the set duration
 * (drive_test_duration_hours/minutes), adds the call drops and RAT changes that happen meanwhile,
 * writes the report file and has DriveTestReportUploadWorker upload it. The widgets follow its
 * state and progress.
 */
class DriveTestService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private val collector = MeasurementCollector()
    /**
     * Non-null only while a test collects; finishTest clears it first, so late callbacks and
     * events are dropped.
     */
    private var data: DriveTestData? = null
    /**
     * Measured with elapsedRealtime, so deep sleep counts toward the duration.
     */
    private var startedAt = 0L
    private var durationMillis = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        EchoLog.debug(TAG, "onStartCommand: ${intent?.action}")
        when (intent?.action) {
            // START while collecting and STOP while idle are ignored, so a repeated intent neither
            // restarts nor re-finishes a test.
            ACTION_START -> if (state != DriveTestState.COLLECTING) startTest()
            ACTION_STOP -> if (state == DriveTestState.COLLECTING) finishTest()
            ACTION_CALL_DROP -> intent.getStringExtra(EXTRA_DATA)?.let {
                val record = CallDropRecord.deserialize(it)
                // The list is replaced by a copy plus the new entry; a null list counts as empty.
                data?.let { d -> d.callDrops = (d.callDrops ?: emptyList()) + CallDrop(record.reason, record.timestamp) }
            }

            ACTION_RAT_CHANGE -> intent.extras?.let { extras ->
                val from = if (extras.containsKey("from_rat")) Rat.values()[extras.getInt("from_rat")].name else null
                // The extras hold Rat ordinals. from_rat is optional, while a missing rat reads as
                // 0, the first Rat constant.
                val change = RatChange(from, Rat.values()[extras.getInt("rat")].name, extras.getLong("timestamp"))
                data?.let { d -> d.ratChanges = (d.ratChanges ?: emptyList()) + change }
            }
        }
        // Any intent handled while no test collects ends the service; START_NOT_STICKY keeps the
        // system from recreating it after a kill.
        if (state != DriveTestState.COLLECTING) stopSelf()
        return START_NOT_STICKY
    }

    private fun startTest() {
        val hours = EchoPreferences.getInt(this, "drive_test_duration_hours", 0)
        val minutes = EchoPreferences.getInt(this, "drive_test_duration_minutes", DEFAULT_DURATION_MINUTES)
        // With the defaults of 0 h and 30 min this gives 1,800,000 ms; 1 h 15 min gives 4,500,000
        // ms. A zero duration ends the test at the first measurement.
        durationMillis = (hours * 60L + minutes) * 60_000L
        startedAt = SystemClock.elapsedRealtime()
        data = DriveTestData(mdn = Imei.getDeviceId(this))
        update(DriveTestState.COLLECTING, 0f)
        sample()
    }

    private fun sample() {
        // Each call starts one collection round. Its callback records every network measurement
        // with the round's location, then either finishes or schedules the next round
        // SAMPLE_INTERVAL_MILLIS later.
        collector.start(this) { measurement ->
            val d = data ?: return@start
            measurement.networkMeasurements.forEach {
                d.driveTestRecords.add(DriveTestRecord(it.timestamp, it.rat, it.rsrp, measurement.location))
            }
            val elapsed = SystemClock.elapsedRealtime() - startedAt
            if (elapsed >= durationMillis) {
                finishTest()
            } else {
                // Progress is the elapsed fraction: 900,000 of 1,800,000 ms gives 0.5.
                update(DriveTestState.COLLECTING, elapsed.toFloat() / durationMillis)
                handler.postDelayed({ sample() }, SAMPLE_INTERVAL_MILLIS)
            }
        }
    }

    private fun finishTest() {
        // Pending rounds are cancelled and collection stops before the data is taken; the null
        // check makes a second call do nothing.
        handler.removeCallbacksAndMessages(null)
        collector.stop()
        val d = data ?: return
        data = null
        d.endTimestamp = System.currentTimeMillis()
        update(DriveTestState.SENDING, 1f)
        ReportStorage.save(this, d)
        WorkManager.getInstance(this)
            .enqueue(OneTimeWorkRequest.Builder(DriveTestReportUploadWorker::class.java).build())
        EchoPreferences.putLong(this, "last_drive_test_timestamp", d.endTimestamp)
        // Widgets receive SENDING, COMPLETED and IDLE in this order, and the state ends as IDLE.
        update(DriveTestState.COMPLETED, 1f)
        update(DriveTestState.IDLE, 0f)
        stopSelf()
    }

    private fun update(newState: DriveTestState, newProgress: Float) {
        state = newState
        progress = newProgress
        // Each widget class gets an explicit broadcast carrying the state only; progress is not
        // included.
        WidgetRegistry.widgetClasses().forEach {
            sendBroadcast(Intent(this, it).setAction(ACTION_STATE).putExtra("drive_test_state", newState))
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        collector.stop()
        // A destroy during collection resets the state to IDLE, and the collected data is not
        // saved.
        if (state == DriveTestState.COLLECTING) update(DriveTestState.IDLE, 0f)
        super.onDestroy()
    }

    companion object {
        private const val TAG = "DriveTestService"
        const val ACTION_START = "com.pelvatix.echo.action.START_DRIVE_TEST"
        const val ACTION_STOP = "com.pelvatix.echo.action.STOP_DRIVE_TEST"
        const val ACTION_CALL_DROP = "com.pelvatix.echo.action.CALL_DROP"
        const val ACTION_RAT_CHANGE = "com.pelvatix.echo.action.RAT_CHANGE"
        const val ACTION_STATE = "com.pelvatix.echo.action.DRIVE_TEST_STATE"
        const val EXTRA_DATA = "data"
        const val DEFAULT_DURATION_MINUTES = 30
        const val SAMPLE_INTERVAL_MILLIS = 5000L

        @JvmStatic
        @Volatile
        var state: DriveTestState = DriveTestState.IDLE
            private set

        @JvmStatic
        @Volatile
        var progress: Float = 0f
            private set

        /** Starts the test or stops it; events (call drops) reach only a running test. */
        @JvmStatic
        fun startWithAction(context: Context, action: String, data: String?) {
            // Event actions are dropped unless a test collects. START and STOP always reach the
            // service, which applies its own checks.
            if (action != ACTION_START && action != ACTION_STOP && state != DriveTestState.COLLECTING) return
            context.startService(Intent(context, DriveTestService::class.java).setAction(action).putExtra(EXTRA_DATA, data))
        }

        @JvmStatic
        fun sendAction(context: Context, action: String, extras: Bundle) {
            // Every action, START included, is dropped unless a test collects.
            if (state != DriveTestState.COLLECTING) return
            context.startService(Intent(context, DriveTestService::class.java).setAction(action).putExtras(extras))
        }
    }
}
