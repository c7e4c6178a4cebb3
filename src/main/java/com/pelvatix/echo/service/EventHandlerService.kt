/*
 * Queues events delivered by intent, asks the user about each one, pairs each with a measurement,
 * and publishes the events that have both. `start` puts an event into an intent, and
 * `onStartCommand` passes it to `handleIntent`, which queues it, asks the user, starts measurement
 * collection and arms the idle timer. The two callbacks attach measurements and user responses to
 * queued events in timestamp order, then hand over to `assembleAndEnqueuePublisher`. That method
 * removes finished events from the front, publishes them on the IO scope, and schedules
 * `PublisherWorker`. All of these steps share `eventQueue`.
 */
package com.pelvatix.echo.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pelvatix.echo.domain.UserInteractionManager
import com.pelvatix.echo.domain.worker.PublisherWorker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityResponse as ActivityResult
import kotlinx.coroutines.Dispatchers
import unnamed.EventInputData
import unnamed.EventPublisher
import unnamed.EventReason
import unnamed.IdleTimer
import unnamed.EchoLog as Logger
import unnamed.Measurement
import unnamed.MeasurementCollector
import unnamed.QueuedEvent
import unnamed.QueuedEventMapper

/**
 * Service responsible for:
 * - collecting input data (events, measurements)
 * - asking user confirmation
 * - publishing the assembled events
 */
class EventHandlerService : Service() {
    private val measurementCollector = MeasurementCollector()
    /**
     * Events stay in arrival order, and finished entries are removed from the front by
     * `assembleAndEnqueuePublisher`.
     */
    private val eventQueue = mutableListOf<QueuedEvent>()

    /**
     * Armed for 45000 ms on each new event. It is cancelled when a measurement arrives, or when a
     * non-completed user result empties the queue.
     */
    private val idleTimer = IdleTimer("EventHandlerService") {
        stopSelf()
    }

    private val publisher by lazy {
        EventPublisher()
    }

    /**
     * Publishing in `assembleAndEnqueuePublisher` runs in this scope.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.IO)
    }
    override fun onCreate() {
        super.onCreate()
        Logger.info(
            "EventHandlerService",
            "onCreate"
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops measurement collection so callbacks no longer feed a destroyed service.
        measurementCollector.stop()

        logQueueState("onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        handleIntent(intent)

        // START_STICKY lets the system restart the service with a null intent, which
        // `handleIntent` ignores.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun handleIntent(intent: Intent?) {
        if (intent == null) return

        // Uses the same key as `start`. A missing extra or another type leaves the queue
        // untouched.
        val event = intent.extras?.get("event_input_data_key") as? EventInputData

        if (event != null) {
            eventQueue.add(QueuedEvent(event))

            // Each input type maps to its own EventReason for the user prompt.
            when (event) {
                is EventInputData.CallDrop -> {
                    Logger.debug(
                        "EventHandlerService",
                        "onStartCommand: $event"
                    )

                    askUser(
                        EventReason.CALL_DROP,
                        event.timestamp()
                    )
                }

                is EventInputData.FrequentRatChanges -> {
                    Logger.debug(
                        "EventHandlerService",
                        "onStartCommand: $event"
                    )

                    askUser(
                        EventReason.FREQUENT_RAT_CHANGES,
                        event.timestamp()
                    )
                }

            }

            // Called for every queued event. Measurements come back through
            // `measurementsContainerCallback`.
            measurementCollector.start(
                applicationContext,
                measurementsContainerCallback
            )

            idleTimer.start(
                45000L
            )

            logQueueState("handledInputData")
        }
    }

    /**
     * Starts at the first event without a measurement and attaches this measurement to each
     * following event whose timestamp is at or before the measurement's. It stops at the first
     * later event by setting index to Int.MAX_VALUE. For example, with unmeasured events at 10, 20
     * and 30 and a measurement at 25, the first two get it and the third waits.
     */
    private var measurementsContainerCallback: (Measurement) -> Unit = { measurement ->
        indexOfFirstWithoutMeasurements()?.let { startIndex ->
            var index = startIndex
            while (index < eventQueue.size) {
                eventQueue.getOrNull(index)?.inputData()?.let { eventInputData ->
                    if (eventInputData.timestamp() <= measurement.timestamp()) {
                        // The post-increment attaches to the current entry, then advances.
                        eventQueue.getOrNull(index++)?.attachMeasurement(measurement)
                    } else {
                        /* Stop adding */
                        index = Int.MAX_VALUE
                    }
                } ?: measurementsContainerCallback(measurement)
            }
        }

        idleTimer.cancel()

        logQueueState("after measurementsContainerCallback: $measurement")

        assembleAndEnqueuePublisher()
    }

    /**
     * For a Completed result, attaches the response by the same timestamp rule as measurements.
     * For any other result, drops every event from the first unanswered one onward.
     */
    private var activityResultCallback: (ActivityResult) -> Unit = { activityResult ->
        if (activityResult is ActivityResult.Completed) {
            indexOfFirstWithoutUi()?.let { startIndex ->
                var index = startIndex
                while (index < eventQueue.size) {
                    eventQueue.getOrNull(index)?.inputData()?.let { dynamicEventData ->
                        if (dynamicEventData.timestamp() <= activityResult.timestamp()) {
                            eventQueue.getOrNull(index++)?.attachUserResponse(activityResult)
                        } else {
                            /* Stop adding */
                            index = Int.MAX_VALUE
                        }
                    } ?: activityResultCallback(activityResult)
                }
            }

            logQueueState("after activityResultCallback: $activityResult")

            assembleAndEnqueuePublisher()

        } else {
            indexOfFirstWithoutUi()?.let { index ->
                repeat(eventQueue.size - index) {
                    eventQueue.removeAt(index)
                }
            } ?: run {
                // Runs only when every event already has a response, so the whole queue is
                // dropped.
                eventQueue.clear()
            }

            if (eventQueue.isEmpty()) {
                idleTimer.cancel()

                stopSelf()
            }
        }
    }

    /**
     * Removes as many entries from the front as passed the filter. Both attach callbacks fill from
     * the first unfilled entry onward, so filled entries lead the queue.
     */
    private fun assembleAndEnqueuePublisher() {
        val assembledInput = eventQueue.filter {
            it.isComplete()
        }

        if (assembledInput.isEmpty()) return

        logQueueState("assembleAndEnqueuePublisher, assembled: ${assembledInput.size}")

        repeat(assembledInput.size) {
            eventQueue.removeAt(0)
        }

        // The events and their measurements are mapped to records separately, and mapNotNull drops
        // entries the mapper returns null for.
        scope.launch {
            publisher
                .publish(
                    applicationContext,
                    assembledInput.mapNotNull {
                        QueuedEventMapper.toEventRecord(it)
                    },
                    assembledInput.mapNotNull {
                        QueuedEventMapper.toMeasurementRecord(it)
                    }
                )

            // Scheduled after publish returns.
            enqueuePublisher()

            // The queue is read and stopSelf is called back on the Dispatchers.Main context, not on the
            // scope's own context.
            withContext(Dispatchers.Main) {
                if (eventQueue.isEmpty()) {
                    Logger.info(
                        "EventHandlerService",
                        "eventQueue is empty after assembling -> stopSelf()"
                    )

                    stopSelf()
                }
            }
        }
    }

    /**
     * Returns the position of the first event without a user response, or null when all have one
     * or the queue is empty.
     */
    private fun indexOfFirstWithoutUi(): Int? {
        eventQueue.forEachIndexed { index, queuedEvent ->
            if (queuedEvent.userResponse() == null) return index
        }
        return null
    }

    /**
     * Returns the position of the first event without a measurement, or null when all have one or
     * the queue is empty.
     */
    private fun indexOfFirstWithoutMeasurements(): Int? {
        eventQueue.forEachIndexed { index, queuedEvent ->
            if (queuedEvent.measurement() == null) return index
        }
        return null
    }

    private fun askUser(reason: EventReason, timestamp: Long) {
        // The user's answer comes back through `activityResultCallback`.
        UserInteractionManager.askUser(
            applicationContext,
            reason,
            timestamp,
            activityResultCallback
        )
    }

    private fun enqueuePublisher() {
        logQueueState("enqueuePublisher")

        // Runs at the earliest 2000 ms after being enqueued.
        val workRequest = OneTimeWorkRequest.Builder(PublisherWorker::class.java)
            .setInitialDelay(
                2000L, TimeUnit.MILLISECONDS
            ).build()

        // REPLACE on this unique name drops any pending request, so a burst of publishes leads to
        // a single run about 2 s after the last one.
        WorkManager.getInstance(this).enqueueUniqueWork(
            "PublisherWorker",
            ExistingWorkPolicy.REPLACE,
            workRequest
        )
    }

    /**
     * Logs one line per queued event with its type, formatted timestamp, and "+" or "-" for
     * whether a user response and a measurement are attached. An empty queue logs a single info
     * line instead.
     */
    private fun logQueueState(message: String) {
        var updatedLog = "$message, EventQueue State:"
        if (eventQueue.isEmpty()) {
            Logger.info("EventHandlerService", "$updatedLog is empty")

            return
        } else {
            val nullMarkHolder = { value: Any? -> if (value == null) "-" else "+" }
            val eventTimestampFormat = { timestamp: Long ->
                SimpleDateFormat("MM/dd h:mm:ss:SSSa")
                    .format(Date(timestamp))
            }

            eventQueue.forEach { queuedEvent: QueuedEvent ->
                updatedLog += "\n"

                // The when has no else branch, so a new EventInputData subtype must be added here
                // too.
                updatedLog += when (queuedEvent.inputData()) {
                    is EventInputData.CallDrop -> " CallDrop"
                    is EventInputData.FrequentRatChanges -> " FRC"
                }

                updatedLog += "(${eventTimestampFormat(queuedEvent.inputData().timestamp())}) "
                updatedLog += "ui: ${nullMarkHolder(queuedEvent.userResponse())}, "
                updatedLog += "measurements: ${nullMarkHolder(queuedEvent.measurement())}"
            }
        }

        Logger.debug("EventHandlerService", updatedLog)
    }

    companion object {
        /**
         * Stores the event under the key `handleIntent` reads, then starts the service, which
         * queues the event.
         */
        fun start(context: Context, event: EventInputData) {
            val intent = Intent(context, EventHandlerService::class.java)
            intent.putExtra("event_input_data_key", event)

            context.startService(intent)
        }
    }
}
