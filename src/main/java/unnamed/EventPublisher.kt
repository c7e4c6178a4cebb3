package unnamed

import android.content.Context

/**
 * Stores assembled events (each with its measurement) in the event store for PublisherWorker.
 */
class EventPublisher {
    suspend fun publish(context: Context, events: List<EchoEventRecord>, measurements: List<Measurement>) {
        val callDrops = mutableListOf<CallDropEvent>()
        val frcEvents = mutableListOf<FrcEvent>()
        events.zip(measurements).forEach { (event, measurement) ->
            when (val input = event.input) {
                is EventInputData.CallDrop -> callDrops += CallDropEvent(
                    input.reason, measurement.networkMeasurements, event.response.takeIf {
                        it is ActivityResponse.Completed && it.response.isNotEmpty()
                    }?.let { (it as ActivityResponse.Completed).response },
                    measurement.location, input.timeMillis
                )

                is EventInputData.FrequentRatChanges -> frcEvents += FrcEvent(
                    input.changes.map { RatChange(it.fromRat?.name, it.rat.name, it.timestamp) },
                    measurement.networkMeasurements, measurement.location, input.timeMillis
                )
            }
        }
        EchoLog.debug("EventPublisher", "store ${callDrops.size} call drops, ${frcEvents.size} FRC events")
        context.eventStore.updateData { current ->
            current.copy(
                events = current.events.copy(
                    callDrops = current.events.callDrops + callDrops,
                    frcEvents = current.events.frcEvents + frcEvents,
                )
            )
        }
    }
}
